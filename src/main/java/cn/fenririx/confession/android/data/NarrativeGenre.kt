/*
 * Fixed set of narrative genre categories, declared in alphabetical order.
 */
package cn.fenririx.confession.android.data

enum class NarrativeGenre {
    Adventure,
    Care,
    Creative,
    Daily,
    Food,
    Romance,
    Teaching,
    Work,
}
