/*
 * Enumerates the six social graph event types; ordinals follow declaration order.
 */
package cn.fenririx.confession.android.data

enum class SocialGraphEventType {
    Agreement,
    Banter,
    Support,
    Friction,
    Rivalry,
    Ambiguity
}
