/*
 * Three persona modes, each carrying a lowercase raw string value.
 */
package cn.fenririx.confession.android.data

enum class PersonaRuntimeMode(val rawValue: String) {
    Neutral("neutral"),
    Guarded("guarded"),
    Withdrawn("withdrawn")
}
