package cn.fenririx.confession.android.data

/**
 * A null or blank backup value becomes null, so the caller's default applies.
 */
internal fun nullableBackupString(value: String?): String? = value?.takeIf { it.isNotBlank() }
