/*
 * Splits the day into four slots, each with a localized label.
 */
package cn.fenririx.confession.android.data

enum class LifeTimeSlot {
    Morning,
    Day,
    Evening,
    LateNight;

    /**
     * Chinese labels are used only when the normalized code equals "zh"; every other code gets
     * English.
     */
    fun displayName(languageCode: String): String {
        return if (normalizeAppLanguageCode(languageCode) == "zh") {
            when (this) {
                Morning -> "早上"
                Day -> "白天"
                Evening -> "傍晚"
                LateNight -> "深夜"
            }
        } else {
            when (this) {
                Morning -> "morning"
                Day -> "daytime"
                Evening -> "evening"
                LateNight -> "late night"
            }
        }
    }
}
