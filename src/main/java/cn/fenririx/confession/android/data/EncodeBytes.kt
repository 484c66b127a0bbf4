package cn.fenririx.confession.android.data

import android.util.Base64

/**
 * Base64 on one line, without line breaks, as decodeBackupImageBytes reads it back.
 */
internal fun ByteArray.encodeBytes(): String = Base64.encodeToString(this, Base64.NO_WRAP)
