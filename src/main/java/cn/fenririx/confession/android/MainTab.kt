/*
 * Lists four main tabs, each holding a string key for its label.
 */
package cn.fenririx.confession.android

internal enum class MainTab(val labelKey: String) {
    Chats("friends"),
    Moments("moments"),
    Explore("explore"),
    Settings("settings")
}
