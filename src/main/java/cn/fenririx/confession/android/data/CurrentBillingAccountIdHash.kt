package cn.fenririx.confession.android.data

import java.security.MessageDigest

/**
 * SHA-256 of the current account key in lowercase hex, the obfuscated account id Google Play keeps
 * with a purchase; without a session it is the hash of the empty key.
 */
internal fun ConfessionRepository.currentBillingAccountIdHash(): String =
    MessageDigest.getInstance("SHA-256")
        .digest(_sessionState.value?.profile?.accountKey.orEmpty().toByteArray())
        .joinToString("", transform = ByteHexFormatter)
