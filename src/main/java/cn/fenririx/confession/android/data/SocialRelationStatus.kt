/*
 * Four relationship status categories, each paired with a Chinese display label.
 */
package cn.fenririx.confession.android.data

enum class SocialRelationStatus(val labelZh: String) {
    Close("关系密切"),
    SameGroup("同组熟人"),
    GroupOnly("群聊同伴"),
    Evolving("正在互动"),
}
