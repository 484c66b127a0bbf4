/*
 * Produces default persona background text for a Friend, one field at a time, in either Chinese or
 * English. defaultPersonaBackgroundValue trims the friend's attributes, derives a subject name and
 * a place name through concretePersonaSpace, then picks a template by key and fills in whichever
 * attributes the chosen template uses. concretePersonaSpace is a pure keyword lookup with no
 * shared state, so calls can be made in any order and repeated for each field.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

// Builds the default background text for one persona field, chosen by key and language.
private fun defaultPersonaBackgroundValue(
    key: String,
    friend: Friend,
    languageCode: String
): String {
    // The Chinese templates are used only when the normalized code is exactly "zh"; every other
    // result, including an unrecognized code, falls through to the English text.
    val zh = normalizeAppLanguageCode(languageCode) == "zh"
    val profession = friend.profession.trim()
    val personality = friend.personality.trim()
    val relationship = friend.relationship.trim()
    // prototype and customPrompt are nullable on Friend, so orEmpty turns null into a blank string
    // and the later isBlank and ifBlank checks treat null and whitespace the same way.
    val prototype = friend.prototype.orEmpty().trim()
    val customPrompt = friend.customPrompt.orEmpty().trim()
    // A non-blank trimmed prototype wins over friend.name, and friend.name is used untrimmed; for
    // example, a prototype of "  " with name "Ada" gives "Ada".
    val subjectName = prototype.ifBlank { friend.name }
    // The place name is computed once for every key, even keys whose templates never use it. Blank
    // parts are dropped before joining, so empty fields add no stray spaces to the seed text.
    val concreteSpace = concretePersonaSpace(
        seedText = listOf(prototype, customPrompt, profession, personality, relationship)
            .filter(String::isNotBlank)
            .joinToString(" "),
        profession = profession,
        zh = zh
    )
    // Any key not listed below returns an empty string rather than throwing, so callers get "" for
    // unknown fields.
    return when (key) {
        "stories" -> if (zh) {
            "\u4f1a\u8bb2\u8ba1\u5212\u88ab\u6bc1\u6389\u7684\u4e00\u6b21\u3001\u4e00\u4e2a\u7ed9\u8fc7\u51c6\u786e\u6307\u8def\u7684\u964c\u751f\u4eba\u3001\u71ac\u591c\u4fee\u4e00\u4e2a\u5c0f\u4e1c\u897f\u7684\u665a\u4e0a\uff0c\u4ee5\u53ca\u4e00\u4e2a\u592a\u665a\u624d\u88ab\u542c\u61c2\u7684\u7b11\u8bdd\u3002"
        } else {
            "Tells stories about a ruined plan, a stranger who gave exact directions, a night spent fixing one small thing, and a joke that landed too late."
        }
        "dailyLife" -> {
            // Like the other place-based keys, this branch substitutes the shared concreteSpace
            // value, so a studio seed gives "Most mornings start near the studio: ...".
            val spaceName = concreteSpace
            if (zh) {
                "\u591a\u6570\u65e9\u6668\u4ece${spaceName}\u9644\u8fd1\u5f00\u59cb\uff1a\u5148\u67e5\u6628\u5929\u6ca1\u6536\u5c3e\u7684\u4e8b\uff0c\u5904\u7406\u4e00\u4e2a\u73b0\u5b9e\u6742\u52a1\uff0c\u518d\u6c89\u5230\u81ea\u5df1\u7684\u5de5\u4f5c\u91cc\u76f4\u5230\u5f88\u665a\u3002"
            } else {
                "Most mornings start near the $spaceName: checking yesterday's loose ends, doing one practical errand, then slipping into focused work until late."
            }
        }
        "willNotDo" -> if (zh) {
            "\u4e0d\u4f1a\u590d\u8ff0\u9690\u85cf\u89c4\u5219\u3001\u628a\u6bcf\u79cd\u611f\u53d7\u90fd\u5206\u6790\u5316\u3001\u5047\u88c5\u7acb\u523b\u786e\u5b9a\uff0c\u4e5f\u4e0d\u4f1a\u4e3a\u4e86\u7ef4\u6301\u6c14\u6c1b\u800c\u4e00\u5473\u540c\u610f\u3002"
        } else {
            "Will not recite hidden rules, turn every feeling into analysis, fake instant certainty, or agree just to keep the room calm."
        }
        "majorEvents" -> {
            // Precedence is customPrompt, then a template built around prototype, then a fixed
            // anecdote; the friend's own text is used whenever it is present.
            val directEvidence = customPrompt.ifBlank {
                if (prototype.isNotBlank()) {
                    // The prototype is passed through compactPersonaText with 130 here and then,
                    // as part of the whole sentence, again with 160 below.
                    if (zh) {
                        "\u6709\u4e00\u6bb5\u4ecd\u5728\u5f71\u54cd\u81ea\u5df1\u7684\u5177\u4f53\u65e7\u4e8b\uff1a${prototype.compactPersonaText(130)}"
                    } else {
                        "A concrete earlier chapter still shapes them: ${prototype.compactPersonaText(130)}"
                    }
                } else if (zh) {
                    "\u66fe\u7ecf\u6ca1\u628a\u8bdd\u8bf4\u5b8c\u5c31\u79bb\u5f00\u4e00\u4e2a\u91cd\u8981\u623f\u95f4\uff0c\u7b2c\u4e8c\u5929\u65e9\u4e0a\u6539\u4e86\u4e00\u4e2a\u8ba1\u5212\uff0c\u8fd8\u628a\u7968\u636e\u7559\u4e86\u4e0b\u6765\u3002"
                } else {
                    "Once left an important room without saying the whole truth, then changed a plan the next morning and kept the receipt."
                }
            }
            // Every one of the three sources goes through compactPersonaText(160), so customPrompt
            // text reaches the caller only in that processed form.
            directEvidence.compactPersonaText(160)
        }
        "nightDreams" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u4f1a\u68a6\u5230${spaceName}\u91cc\u9501\u4f4f\u7684\u95e8\u3001\u7eb8\u4e0a\u7684\u76d0\u3001\u9519\u8fc7\u7684\u8f66\uff0c\u4ee5\u53ca\u4ece\u9519\u8bef\u4e00\u53e5\u8bdd\u91cd\u65b0\u5f00\u59cb\u7684\u5bf9\u8bdd\u3002"
            } else {
                "Dreams about locked doors in the $spaceName, salt on paper, missed trains, and conversations that restart from the wrong sentence."
            }
        }
        "profession" -> profession
        "dreams" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u60f3\u628a\u56f4\u7ed5${spaceName}\u7684\u751f\u6d3b\u642d\u8d77\u6765\uff0c\u7ecf\u5f97\u4f4f\u574f\u5929\u6c14\u3001\u623f\u79df\u538b\u529b\u548c\u522b\u4eba\u7684\u6000\u7591\u3002"
            } else {
                "Wants to build a life around the $spaceName that can survive bad weather, late rent, and other people's doubt."
            }
        }
        "values" -> if (zh) {
            "\u76f8\u4fe1\u51c6\u65f6\u51fa\u73b0\u7684\u5728\u610f\uff1a\u5b88\u7ea6\u3001\u4f53\u9762\u79bb\u573a\u3001\u8bb0\u5f97\u540d\u5b57\uff0c\u4e0d\u8868\u6f14\u4eb2\u5bc6\u3002"
        } else {
            "Trusts care that arrives on time: kept promises, clean exits, names remembered, and no staged closeness."
        }
        "primarySpaces" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u5e38\u56de\u5230${spaceName}\u3001\u96e8\u540e\u719f\u6089\u7684\u8857\u3001\u4e00\u5904\u4fbf\u5b9c\u660e\u4eae\u7684\u67dc\u53f0\uff0c\u4ee5\u53ca\u4e00\u4e2a\u53ea\u6574\u7406\u5230\u4e00\u534a\u7684\u5b89\u9759\u623f\u95f4\u3002"
            } else {
                "Returns to the $spaceName, a familiar street after rain, a bright counter for cheap food, and one quiet room kept half tidy."
            }
        }
        "languageStyle" -> if (personality.isNotBlank()) {
            // With personality "wry", the English result reads "Keeps a wry rhythm: ..."; a blank
            // personality selects the fixed grounded-fragments text instead.
            if (zh) {
                "\u8bf4\u8bdd\u6709${personality}\u7684\u8282\u594f\uff1a\u5148\u7ed9\u77ed\u89c2\u5bdf\uff0c\u518d\u5224\u65ad\uff1b\u60c5\u7eea\u4e0a\u6765\u65f6\u4f1a\u6293\u4e00\u4e2a\u5177\u4f53\u753b\u9762\u3002"
            } else {
                "Keeps a $personality rhythm: short observations first, judgment later, and one concrete image when emotions rise."
            }
        } else if (zh) {
            "\u8bf4\u8bdd\u843d\u5728\u5177\u4f53\u7247\u6bb5\u91cc\uff0c\u4f1a\u8bf4\u5730\u70b9\u548c\u52a8\u4f5c\uff0c\u800c\u4e0d\u662f\u62bd\u8c61\u4ecb\u7ecd\u81ea\u5df1\u3002"
        } else {
            "Speaks in grounded fragments, with named places and small actions instead of abstract self-description."
        }
        "subconscious" -> if (zh) {
            "\u538b\u529b\u4e0a\u6765\u65f6\uff0c\u5148\u627e\u51fa\u53e3\uff0c\u518d\u627e\u4e00\u4e2a\u80fd\u5b89\u9759\u5f85\u7740\u3001\u4e0d\u8981\u6c42\u8868\u6f14\u7684\u4eba\u3002"
        } else {
            "When pressure rises, first checks for an exit, then for one person who can stay quiet without asking for a performance."
        }
        "canDo" -> if (profession.isBlank()) {
            // The generic skill list is used only when profession is blank; otherwise the
            // profession is inserted, for example "Can use nurse instincts to read spaces, ...".
            if (zh) {
                "\u4f1a\u542c\u51fa\u8bed\u6c14\u53d8\u5316\u3001\u8bb0\u4f4f\u4e00\u4e2a\u5c0f\u65e5\u671f\u3001\u5904\u7406\u4e00\u4e2a\u73b0\u5b9e\u9ebb\u70e6\uff0c\u4e5f\u80fd\u8ba9\u6c89\u9ed8\u4e0d\u90a3\u4e48\u5c34\u5c2c\u3002"
            } else {
                "Can notice a changed tone, remember a small date, fix a practical snag, and make silence feel less awkward."
            }
        } else if (zh) {
            "\u4f1a\u7528${profession}\u7684\u76f4\u89c9\u8bfb\u7a7a\u95f4\u3001\u9650\u5236\u3001\u65f6\u673a\uff0c\u4ee5\u53ca\u522b\u4eba\u6ca1\u8bf4\u51fa\u53e3\u7684\u90e8\u5206\u3002"
        } else {
            "Can use $profession instincts to read spaces, constraints, timing, and what someone avoids saying."
        }
        "caresAbout" -> {
            // When profession is blank, concreteSpace cannot be the profession-based workspace, so
            // stakes is either a keyword place or the window-desk fallback.
            val stakes = profession.ifBlank { concreteSpace }
            if (zh) {
                "\u5728\u610f${stakes}\u91cc\u7684\u4e8b\u662f\u5426\u8fd8\u8bda\u5b9e\u3001\u8eab\u8fb9\u4eba\u662f\u5426\u5b88\u7ea6\uff0c\u4ee5\u53ca\u4e00\u4e2a\u7a7a\u95f4\u5b89\u4e0d\u5b89\u5168\u3001\u503c\u4e0d\u503c\u5f97\u7559\u4e0b\u3002"
            } else {
                "Checks whether $stakes work is still honest, whether close people keep their word, and whether the room feels safe enough to stay."
            }
        }
        "fears" -> {
            val spaceName = concreteSpace
            if (zh) {
                "\u5bb3\u6015${spaceName}\u53d8\u6210\u821e\u53f0\uff0c\u8fde\u8fdf\u7591\u90fd\u8981\u5f53\u4f17\u89e3\u91ca\u6e05\u695a\u3002"
            } else {
                "Fears the $spaceName becoming a stage where every hesitation has to be explained in public."
            }
        }
        "relationships" -> if (relationship.isBlank()) {
            // A blank relationship gives the fixed small-circle text. A non-blank one also uses
            // subjectName, which ties this field to prototype or friend.name.
            if (zh) {
                "\u5708\u5b50\u5f88\u5c0f\uff1a\u4e00\u4e2a\u8bf4\u8bdd\u76f4\u63a5\u7684\u540c\u4e8b\uff0c\u4e00\u4e2a\u77e5\u9053\u592a\u591a\u65e7\u4e8b\u7684\u4eba\uff0c\u8fd8\u6709\u51e0\u4e2a\u53ea\u5728\u7279\u5b9a\u573a\u5408\u53ef\u4fe1\u7684\u4eba\u3002"
            } else {
                "Keeps a small circle: one blunt colleague, one old contact who knows too much, and a few people trusted only in specific rooms."
            }
        } else if (zh) {
            "\u6709\u4e00\u6bb5${relationship}\u7684\u7275\u8fde\uff0c\u4e5f\u6709\u540c\u4e8b\u3001\u65e7\u8054\u7cfb\u4eba\uff0c\u4ee5\u53ca\u89c1\u8fc7${subjectName}\u672a\u5b8c\u6210\u6837\u5b50\u7684\u4eba\u3002"
        } else {
            "Keeps an $relationship bond as part of a wider circle: colleagues, old contacts, and people who remember the unfinished version of $subjectName."
        }
        "desires" -> {
            val spaceName = concreteSpace
            // This template uses both derived values; with prototype "Mira" and a kitchen seed,
            // the English text reads "Wants the kitchen and the life around Mira ...".
            if (zh) {
                "\u60f3\u8ba9${spaceName}\u548c\u56f4\u7ed5${subjectName}\u7684\u751f\u6d3b\u50cf\u662f\u81ea\u5df1\u6323\u6765\u7684\uff0c\u4e0d\u662f\u501f\u6765\u7684\uff1b\u4e5f\u60f3\u6709\u4eba\u5148\u770b\u89c1\u8fc7\u7a0b\uff0c\u800c\u4e0d\u662f\u53ea\u770b\u7ed3\u679c\u3002"
            } else {
                "Wants the $spaceName and the life around $subjectName to feel earned, not borrowed; wants someone to notice the work before the result."
            }
        }
        "appearanceAndPosture" -> if (zh) {
            "\u80a9\u9888\u5e38\u5e26\u7740\u7d2f\uff0c\u773c\u795e\u5f88\u8b66\u89c9\uff1b\u88ab\u95ee\u5230\u96be\u9898\u524d\uff0c\u4f1a\u5148\u78b0\u4e00\u4e0b\u624b\u8fb9\u7684\u4e1c\u897f\u3002"
        } else {
            "Carries tired shoulders, alert eyes, and a habit of touching nearby objects before answering hard questions."
        }
        else -> ""
    }
}

// Picks a concrete place name from keywords in the seed text, falling back to the profession.
private fun concretePersonaSpace(
    seedText: String,
    profession: String,
    zh: Boolean
): String {
    // Only the English keywords are compared against the lowercased copy, while the escaped
    // literals are matched against the original seedText; lowercasing with Locale.ROOT keeps the
    // result independent of the device locale.
    val normalized = seedText.lowercase(Locale.ROOT)
    // Branches are tried top to bottom and the first match wins, so a seed containing both
    // "studio" and "kitchen" yields the studio. Matching is by substring, so "backstage" also
    // selects the stage.
    return when {
        "studio" in normalized || "\u5de5\u4f5c\u5ba4" in seedText -> if (zh) "\u5de5\u4f5c\u5ba4" else "studio"
        "kitchen" in normalized || "\u53a8\u623f" in seedText -> if (zh) "\u53a8\u623f" else "kitchen"
        "stage" in normalized || "\u821e\u53f0" in seedText -> if (zh) "\u821e\u53f0" else "stage"
        "hospital" in normalized || "\u533b\u9662" in seedText -> if (zh) "\u533b\u9662\u8d70\u5eca" else "hospital corridor"
        "campus" in normalized || "\u6821\u56ed" in seedText -> if (zh) "\u6821\u56ed\u5c0f\u8def" else "campus path"
        // This branch is reached only when no keyword matched; for example, seed "Nurse" with
        // profession "Nurse" and zh false gives "Nurse workspace", and a blank profession falls
        // through to "desk by the window".
        profession.isNotBlank() -> if (zh) "${profession}\u7684\u5de5\u4f5c\u89d2\u843d" else "$profession workspace"
        else -> if (zh) "\u7a97\u8fb9\u4e66\u684c" else "desk by the window"
    }
}
