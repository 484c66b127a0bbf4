/*
 * Enumerates genders, each with an English rawValue, and parses stored text back into one.
 */
package cn.fenririx.confession.android.data

enum class Gender(val rawValue: String) {
    Male("male"),
    Female("female"),
    Other("other"),
    Unspecified("unspecified");

    companion object {
        /**
         * Accepts the English raw values and the Chinese labels; null or any other text, including
         * other casing, gives Unspecified.
         */
        fun fromRaw(raw: String?): Gender {
            return when (raw) {
                "male", "男" -> Male
                "female", "女" -> Female
                "other", "其他" -> Other
                else -> Unspecified
            }
        }
    }
}
