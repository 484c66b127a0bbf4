package cn.fenririx.confession.android.data

/**
 * code is the HTTP status, or 0 when no response was received; message is the text shown to the
 * user.
 */
class ApiException(
    val code: Int,
    message: String
) : Exception(message)
