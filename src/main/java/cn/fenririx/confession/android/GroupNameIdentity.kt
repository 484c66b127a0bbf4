/*
 * Returns the given group name unchanged, an identity mapping over strings.
 */
package cn.fenririx.confession.android

internal val groupNameIdentity: (String) -> String = { name -> name }
