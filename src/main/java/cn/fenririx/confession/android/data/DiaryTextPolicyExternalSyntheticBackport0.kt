/*
 * Declares an empty class with no fields or methods.
 */
package cn.fenririx.confession.android.data

class `DiaryTextPolicy$$ExternalSyntheticBackport0`
