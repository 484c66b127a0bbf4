/*
 * Formats a byte as two lowercase hex digits; -1 becomes "ff".
 */
package cn.fenririx.confession.android.data

internal val ByteHexFormatter: (Byte) -> CharSequence = { byte -> "%02x".format(byte) }
