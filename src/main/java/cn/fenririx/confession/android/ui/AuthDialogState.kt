/*
 * Immutable state of the sign-in/register dialog, covering visibility, mode, form fields, a
 * pending challenge, error text and a submitting flag.
 */
package cn.fenririx.confession.android.ui

import cn.fenririx.confession.android.data.AuthChallenge

data class AuthDialogState(
    val isVisible: Boolean = false,
    val isRegisterMode: Boolean = false,
    val pendingChallenge: AuthChallenge? = null,
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val nickname: String = "",
    val code: String = "",
    val errorMessage: String? = null,
    val isSubmitting: Boolean = false,
)
