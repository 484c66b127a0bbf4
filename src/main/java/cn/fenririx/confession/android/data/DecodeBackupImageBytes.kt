package cn.fenririx.confession.android.data

import android.util.Base64

/**
 * Backup images are stored as Base64 text; encodeBytes writes them.
 */
internal fun decodeBackupImageBytes(value: String): ByteArray = Base64.decode(value, Base64.DEFAULT)
