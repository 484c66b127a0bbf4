/*
 * Cleans, screens and composes short diary and agenda lines in Chinese or English. Raw text is
 * compacted, then screened for boilerplate agenda phrases and for ideographs that a display other
 * than Chinese or Japanese should not show. Subject and detail strings are trimmed, capped and
 * given fallbacks when nothing usable remains. A persona and its content are sorted into a
 * NarrativeGenre by ordered keyword lists, and the genre plus a phase picks one of five sentence
 * templates. The phase and any appended closing line come from a byte hash of a seed string, so
 * equal inputs give equal output, and the object keeps no mutable state.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

object DiaryTextPolicy {
    /**
     * Chinese fallback returned by cleanAgendaSubject when the cleaned subject is empty or still
     * boilerplate; polishMechanicalFallbackSentence rewrites this exact phrase, with or without
     * quotes, into softer wording.
     */
    private const val mechanicalAgendaFallbackZh = "今天没说完的一段小插曲"
    /**
     * English fallback returned by cleanAgendaSubject and by localizedEnglishAgendaPhrase for
     * ideograph text that matches no table key; polishMechanicalFallbackSentence rewrites this
     * exact phrase as well.
     */
    private const val mechanicalAgendaFallbackEn = "an unfinished moment from the day"

    /**
     * Returns true when the text contains any listed phrase. Matching is by plain substring, so an
     * entry also hits inside longer words, and the single-character entry 纸 flags every text
     * containing that character whatever surrounds it. Several cleaners use this as their last
     * gate and return null or a fallback when it is true.
     */
    fun containsMechanicalAgendaLeak(text: String): Boolean {
        // Collapsing whitespace first lets a phrase broken across a line or by double spaces, such
        // as "work  thread", still match "work thread"; list entries are lowercased at compare
        // time, so mixed-case entries match too.
        val normalized = text.compactWhitespace().lowercase()
        return listOf(
            "worked on",
            "work thread",
            "current work thread",
            "studio project",
            "coursework thread",
            "concrete piece",
            "does the most concrete",
            "finish one concrete piece of work",
            "make today feel like a real continuation rather than a mood",
            "usual workspace",
            "next pass",
            "next blocker",
            "next small follow-up",
            "next step",
            "move it forward",
            "continue tomorrow",
            "手头那件具体的事",
            "等下一次灵感回来时再继续",
            "下一步还要处理",
            "进度暂时卡在",
            "继续推进",
            "后面还牵着",
            "纸边",
            "纸面",
            "纸角",
            "纸页",
            "纸条",
            "纸",
            "便签",
            "杯盏",
            "桌角便签",
            "__ai_diary_source__",
            "ai_diary_source",
            "margin kept",
            "corner note",
            "lifted corner of a page",
        ).any { normalized.contains(it.lowercase()) }
    }

    /**
     * Chinese and Japanese displays accept any text. Every other normalized code accepts only text
     * with no character in the ideograph range that containsCjk tests, so kana or Hangul alone
     * still pass for English.
     */
    fun isDisplayCompatible(text: String, languageCode: String): Boolean {
        val normalizedLanguageCode = normalizeAppLanguageCode(languageCode)
        if (normalizedLanguageCode == "zh" || normalizedLanguageCode == "ja") {
            return true
        }
        return !text.containsCjk()
    }

    /**
     * Returns the compacted text for direct display, or null when it is blank, holds ideographs
     * the language cannot show, or contains a boilerplate agenda phrase. All checks run on the
     * compacted text, so a string of only spaces is rejected as blank.
     */
    fun rawDisplayEvent(text: String, languageCode: String): String? {
        val clean = text.compactWhitespace()
        if (clean.isBlank() || !isDisplayCompatible(clean, languageCode)) {
            return null
        }
        return clean.takeUnless { containsMechanicalAgendaLeak(it) }
    }

    /**
     * Only collapses whitespace runs and trims the ends; the result depends on the text alone.
     */
    fun polishedRawEvent(text: String, languageCode: String, dateMillis: Long): String {
        return text.compactWhitespace()
    }

    /**
     * Builds a one-line event summary from its parts. A null detail is dropped by listOfNotNull,
     * so the line then has two parts instead of three.
     */
    fun narrativeEvent(
        actor: String,
        subject: String,
        detail: String?,
        slotName: String?,
        dateMillis: Long,
        languageCode: String,
        seedKey: String,
        genre: NarrativeGenre = NarrativeGenre.Daily,
    ): String {
        // Only the normalized code zh takes the Chinese layout; ja and every other code go through
        // the English branch. Example: actor A, slot B, subject S and detail null in Chinese give
        // "A（B）：S", and with a blank slot "A：S".
        val zh = normalizeAppLanguageCode(languageCode) == "zh"
        return if (zh) {
            val slot = slotName.orEmpty()
            listOfNotNull(
                actor + (if (slot.isNotBlank()) "（$slot）" else ""),
                subject,
                detail,
            ).joinToString("：").compactWhitespace()
        } else {
            // Table keys are all ideograph text, so a subject without ideographs comes back null
            // and is kept as written, while a subject with ideographs gets its longest matching
            // entry or the generic fallback phrase.
            val englishSubject = localizedEnglishAgendaPhrase(subject)
                ?: if (subject.containsCjk()) "a personal moment" else subject
            // The detail takes the same route: ideograph text is translated or replaced by the
            // generic phrase, plain text is kept, and a null detail stays null and is left out of
            // the join.
            val englishDetail = detail?.let { value ->
                localizedEnglishAgendaPhrase(value) ?: value.takeUnless { it.containsCjk() }
            }
            // The slot is translated like an agenda phrase and appended after " during ". A null or
            // blank slot adds nothing.
            listOfNotNull(
                localizedEnglishActorName(actor) + slotName?.takeIf { it.isNotBlank() }?.let { " during ${localizedEnglishAgendaPhrase(it) ?: it}" }.orEmpty(),
                englishSubject,
                englishDetail,
            ).joinToString(": ").compactWhitespace()
        }
    }

    /**
     * Delegates to polishedRawEvent, so an entry is the event text with whitespace compacted.
     */
    fun personalDiaryEntryFromEvent(eventText: String, languageCode: String, dateMillis: Long): String {
        return polishedRawEvent(eventText, languageCode, dateMillis)
    }

    /**
     * Checks keyword groups in a fixed order and returns at the first hit, so earlier groups win:
     * Romance, Creative, Food, Care, Teaching, Work, Adventure, then Daily. Example: persona
     * "nurse" with content "music practice" hits the creative list before the care list is
     * consulted and returns Creative.
     */
    fun narrativeGenre(personaText: String, contentText: String): NarrativeGenre {
        val persona = personaText.compactWhitespace().lowercase()
        val content = contentText.compactWhitespace().lowercase()
        // Groups after Romance search persona and content together; the space stops the last word
        // of the persona and the first word of the content from joining into a match neither has
        // alone.
        val combined = "$persona $content"
        val romanceSignals = listOf(
            "暧昧", "恋人", "男友", "女友", "暗恋", "喜欢你", "喜欢他", "喜欢她", "心动",
            "有好感", "crush", "lover", "dating",
        )
        // Romance alone treats the inputs differently: the persona is tested against
        // romanceSignals and the content against this wider list, so words such as 约会 or "date"
        // flag Romance when they appear in the content but not when they appear only in the
        // persona.
        val strongRomanceSignals = listOf(
            "暧昧", "表白", "约会", "看展", "同桌", "没说完的消息", "喜欢你", "喜欢他", "喜欢她",
            "心动", "有好感", "靠近", "回应", "crush", "date",
        )
        if (persona.containsAny(romanceSignals) || content.containsAny(strongRomanceSignals)) {
            return NarrativeGenre.Romance
        }
        // containsAny is a case-insensitive substring test, so entries also hit inside longer
        // words, and single-character entries such as 画 or 诗 match any text that contains them.
        val creativeSignals = listOf("声音设计", "录音", "录音包", "音乐", "乐队", "排练", "旋律", "素材", "灵感", "写歌", "诗", "词人", "词稿", "宋词", "填词", "歌词", "文学", "画", "摄影", "小说", "创作", "sound designer", "recording", "music", "studio project", "artist", "writer", "poet", "poetry", "photographer")
        if (combined.containsAny(creativeSignals)) {
            return NarrativeGenre.Creative
        }
        val kitchenSignals = listOf(
            "厨", "食堂", "餐厅", "料理", "烘焙", "咖啡", "菜单", "一锅汤", "chef",
            "cook", "kitchen", "restaurant", "diner", "baker", "cafe", "food",
        )
        if (combined.containsAny(kitchenSignals)) {
            return NarrativeGenre.Food
        }
        val careSignals = listOf("医生", "护士", "病历", "医院", "值班", "病房", "病人", "诊所", "doctor", "nurse", "hospital", "clinic", "patient", "medical")
        if (combined.containsAny(careSignals)) {
            return NarrativeGenre.Care
        }
        val teachingSignals = listOf("老师", "教师", "课堂", "教室", "讲台", "黑板", "学生", "teacher", "professor", "classroom", "lesson", "student")
        if (combined.containsAny(teachingSignals)) {
            return NarrativeGenre.Teaching
        }
        // Work comes after Care and Teaching, so text naming both a client and a hospital is
        // classified as Care.
        val workSignals = listOf("建筑师", "修复", "模型", "栏杆", "底座", "承重", "方案", "客户", "交付", "进度", "工作室", "architect", "repair", "model", "client", "delivery")
        if (combined.containsAny(workSignals)) {
            return NarrativeGenre.Work
        }
        val adventureSignals = listOf("斗战", "齐天", "妖怪", "天庭", "传闻", "线索", "追查", "战斗", "冒险", "魔法", "破绽", "clue", "mystery", "battle", "quest", "adventure")
        if (combined.containsAny(adventureSignals)) {
            return NarrativeGenre.Adventure
        }
        // Daily is the default, including for empty persona and content.
        return NarrativeGenre.Daily
    }

    /**
     * Writes a first-person Chinese diary paragraph: the event text turned into first person, then
     * one of five genre templates picked by phase. Phases 0 to 3 select fixed templates and every
     * other value falls to the else branch; narrativePhase only yields 0 to 4.
     */
    private fun chinesePersonalDiary(
        eventText: String,
        subject: String,
        detail: String?,
        phase: Int,
        genre: NarrativeGenre,
    ): String {
        val firstPerson = firstPersonEventText(eventText, "zh")
        // With a detail this is a sentence that begins 我当时只想着; without one it is empty, templates
        // calling ifBlank put their own closing sentence in its place, and templates that embed it
        // directly, such as Work phase 0, end right after the opening.
        val detailSentence = detail?.let { "我当时只想着$it。" }.orEmpty()
        val raw = when (genre) {
            NarrativeGenre.Adventure -> when (phase) {
                0 -> "$firstPerson 我最记得对方把话吞回去那一下，热闹像忽然被按住。${detailSentence.ifBlank { "我没有立刻发作，因为太早掀开，反而看不见后面的人。" }}"
                1 -> "$firstPerson 我故意慢了一步，让那人以为自己已经脱身。${detailSentence.ifBlank { "有些破绽要在对方放松时才肯露出来。" }}"
                2 -> "$firstPerson 我嘴上像在开玩笑，心里其实已经把退路数了一遍。${detailSentence.ifBlank { "今天不算抓到结果，但我看见了尾巴。" }}"
                3 -> "$firstPerson 那一刻我差点笑出声，因为最会装无辜的人，往往最先怕我多问一句。"
                else -> "$firstPerson 我先让它留在暗处。${detailSentence.ifBlank { "等对方以为风过去了，再回头看才有意思。" }}"
            }
            NarrativeGenre.Care -> when (phase) {
                0 -> "$firstPerson 我后来一直想着那句没被听懂的话。${detailSentence.ifBlank { "病房里最怕的不是忙，是有人明明害怕却点头说懂了。" }}"
                1 -> "$firstPerson 我把语气放慢了一点，才发现对方真正等的不是答案，是有人愿意再解释一遍。"
                2 -> "$firstPerson 我今天没有把它当成普通值班里的插曲。${detailSentence.ifBlank { "那道迟疑的眼神比任何指标都让我停了一下。" }}"
                3 -> "$firstPerson 走廊恢复安静以后，我还记得那一声呼叫。它很轻，却把我从惯性里拽了回来。"
                else -> "$firstPerson 我知道自己能做的不多，但今天至少没有让那份不安被匆匆带过去。"
            }
            NarrativeGenre.Creative -> when (phase) {
                0 -> "$firstPerson 我喜欢它突然拐弯的那一下，好像一句话终于不再讨好热闹。${detailSentence.ifBlank { "那点感觉来得很短，我怕一分神就丢了。" }}"
                1 -> "$firstPerson 我本来想把它改得漂亮一点，后来发现最动人的地方反而是那个不太规整的停顿。"
                2 -> "$firstPerson 我把太直的意思收回去一点，留下的反而更真。${detailSentence.ifBlank { "好句子有时不是写出来的，是被我从热闹里捞出来的。" }}"
                3 -> "$firstPerson 那个别扭处今天没有消失，但它终于变得像人话。${detailSentence.ifBlank { "我没有再催它，只让它保留一点不肯服从的脾气。" }}"
                else -> "$firstPerson 我没有逼它立刻变好。今天能抓住一点活气，就已经值得记下来。"
            }
            NarrativeGenre.Food -> when (phase) {
                0 -> "$firstPerson 我端出去的时候其实有点紧张，怕自己猜错了那个人没说出口的胃口。"
                1 -> "$firstPerson 锅里那点味道差一点就走偏了。${detailSentence.ifBlank { "幸好我多等了一会儿，才闻出甜味后面还缺一点暖的东西。" }}"
                2 -> "$firstPerson 今天最有意思的是，对方明明没有点菜，却在第一口汤后终于肯抬头看我。"
                3 -> "$firstPerson 我没有追问原因。深夜坐到吧台前的人，有时候只是需要一碗不会逼他说话的东西。"
                else -> "$firstPerson 收摊时我还记得那点热气。它没解决谁的人生，但让今晚没那么冷。"
            }
            NarrativeGenre.Work -> when (phase) {
                0 -> "$firstPerson 我今天反复看，最麻烦的不是问题本身，而是它会让别人误会成另一件事。$detailSentence"
                1 -> "$firstPerson 我以为只要改掉最明显的地方就够了，结果真正卡住的是别人第一眼会怎么理解。"
                2 -> "$firstPerson 我没有急着解释，先把最容易被误读的地方改清楚。${detailSentence.ifBlank { "作品被看懂之前，辩解都显得太吵。" }}"
                3 -> "$firstPerson 到傍晚它终于顺了一点。不是大胜利，但至少我能看见它开始站稳。"
                else -> "$firstPerson 我今天没有把问题推给明天。能亲手改掉一个误会，心里就少了一点噪音。"
            }
            NarrativeGenre.Romance -> when (phase) {
                0 -> "$firstPerson 我今天慢了半拍，话到嘴边还是换成了玩笑。${detailSentence.ifBlank { "有些真心太轻，一出口就怕惊动别人。" }}"
                1 -> "$firstPerson 我装作没有多想，可那一点没接住的回应还是回来找我了。"
                2 -> "$firstPerson 我没有把它说满，只留了一点可以靠近的空位。${detailSentence.ifBlank { "也许我只是还不想承认自己在等。" }}"
                3 -> "$firstPerson 它给了我一点回应。${detailSentence.ifBlank { "我手指停了一下，假装那不是在意。" }}"
                else -> "$firstPerson 那个停顿很轻，却一直在。像我明明可以放下，却偏偏又回头看了一眼。"
            }
            NarrativeGenre.Teaching -> when (phase) {
                0 -> "$firstPerson 我后来想了很久，学生的安静不一定是懂了，也可能只是怕问出来显得笨。"
                1 -> "$firstPerson 我换了一个更笨、更生活的例子，后排终于有人笑了一下。那一笑比点头可靠。"
                2 -> "$firstPerson 今天最让我意外的不是讲清了什么，而是有人下课后多停了几秒。"
                3 -> "$firstPerson 我没有把那句没署名的话拿出去说。它很轻，但足够抵消一整天的嗓子疼。"
                else -> "$firstPerson 我关灯前又回头看了一眼教室。今天至少有一个人，是带着答案离开的。"
            }
            NarrativeGenre.Daily -> when (phase) {
                0 -> "$firstPerson ${detailSentence.ifBlank { "这只是很小的一件事，却把今天轻轻改了一个方向。" }}"
                1 -> "$firstPerson 它没有闹出什么动静，只是在我心里多放了一点重量。"
                2 -> "$firstPerson ${detailSentence.ifBlank { "我换了个角度看，才发现平常的小事也会突然变重。" }}"
                3 -> "$firstPerson 带来的回响很轻。${detailSentence.ifBlank { "我没有声张，只把那点变化记在这里。" }}"
                else -> "$firstPerson 日子还是原来的日子，可我知道今天多了一点痕迹。"
            }
        }
        // The seed joins event, subject and detail with "|", so a change in any of them can change
        // which closing variant ensurePersonalDiaryVoice appends when the text lacks a
        // first-person word.
        return ensurePersonalDiaryVoice(raw, "zh", "$eventText|$subject|${detail.orEmpty()}")
    }

    /**
     * English counterpart of chinesePersonalDiary with the same genre and phase selection; the
     * event text goes through the English pronoun rules of firstPersonEventText.
     */
    private fun englishPersonalDiary(
        eventText: String,
        subject: String,
        detail: String?,
        phase: Int,
        genre: NarrativeGenre,
    ): String {
        val firstPerson = firstPersonEventText(eventText, "en")
        // This sentence begins with a space and is placed after "$firstPerson " or ". ", leaving a
        // double space that ensurePersonalDiaryVoice compacts. A detail already ending in a period
        // gives ".." before the closing quote, which normalizedDiaryPunctuation reduces to one
        // period.
        val detailSentence = detail?.let { " What stayed with me was \"$it.\"" }.orEmpty()
        val raw = when (genre) {
            NarrativeGenre.Adventure -> when (phase) {
                0 -> "$firstPerson The wrongness stayed small, but it felt hard and cold in my palm."
                1 -> "$firstPerson I did not expose it too quickly. ${detailSentence.ifBlank { "The lighter the trace looked, the more deliberate it felt." }}"
                2 -> "$firstPerson I stayed quiet and let the trap keep its own shape."
                3 -> "$firstPerson Writing it down, I still remember the quiet after it, like a cold chess piece in my hand."
                else -> "$firstPerson Looking ordinary was the safest way not to give myself away."
            }
            NarrativeGenre.Care -> when (phase) {
                0 -> "$firstPerson I kept thinking about the sentence that had not really landed. ${detailSentence.ifBlank { "A nod can hide more fear than a question." }}"
                1 -> "$firstPerson I slowed my voice down and realized they were not waiting for a better answer, just for someone to explain it again."
                2 -> "$firstPerson I could not treat it as another small shift note. The hesitation in their eyes made me stop."
                3 -> "$firstPerson After the corridor went quiet, I still heard that call. It was soft, but it pulled me out of autopilot."
                else -> "$firstPerson I could not fix everything, but I did not let that worry get rushed out of the room."
            }
            NarrativeGenre.Creative -> when (phase) {
                0 -> "$firstPerson I liked the sudden turn in it, as if the line finally stopped pleasing the room. ${detailSentence.ifBlank { "The feeling was brief enough that I was afraid to lose it." }}"
                1 -> "$firstPerson I meant to make it prettier, then realized the crooked pause was the living part."
                2 -> "$firstPerson I pulled back the bluntest meaning, and what remained felt more honest."
                3 -> "$firstPerson The awkward part did not disappear today, but it finally began to sound human."
                else -> "$firstPerson I did not force it to become better. Catching one living detail was enough for today."
            }
            NarrativeGenre.Food -> when (phase) {
                0 -> "$firstPerson When I served it, I was nervous I had guessed the hunger wrong."
                1 -> "$firstPerson The flavor nearly leaned the wrong way. ${detailSentence.ifBlank { "Waiting one more breath helped me catch what was missing." }}"
                2 -> "$firstPerson The strange part was that they had ordered nothing, but the first sip finally made them look up."
                3 -> "$firstPerson I did not ask why. Some people sit at a late counter because they need something that will not force them to talk."
                else -> "$firstPerson I still remembered the steam after closing. It did not solve anyone's life, but it made the night less cold."
            }
            NarrativeGenre.Work -> when (phase) {
                0 -> "$firstPerson The hardest part was not the problem itself, but how easily it could be mistaken for something else."
                1 -> "$firstPerson I thought fixing the obvious flaw would be enough, then realized the real issue was what people understood first."
                2 -> "$firstPerson I stopped explaining and fixed the part most likely to be misread. ${detailSentence.ifBlank { "A defense is too noisy before the work can be understood." }}"
                3 -> "$firstPerson By evening it stood a little better. Not a victory, but I could see where it had started to hold."
                else -> "$firstPerson I did not push the problem into tomorrow. Fixing one misunderstanding by hand made the day quieter."
            }
            NarrativeGenre.Romance -> when (phase) {
                0 -> "$firstPerson I slowed for half a beat and traded the honest sentence for a joke. ${detailSentence.ifBlank { "Some feelings are so light that saying them out loud feels dangerous." }}"
                // This template opens with the subject and puts the event text mid-sentence;
                // detailSentence is inserted directly, so an empty detail leaves the event text
                // followed by the closing sentence.
                1 -> "$subject brought back the reply I missed yesterday. $firstPerson$detailSentence I looked longer than I meant to and acted calmer than I felt."
                2 -> "$firstPerson I left a little room for closeness and enough distance to deny it."
                3 -> "$firstPerson It answered in a small way. ${detailSentence.ifBlank { "My finger paused, and I pretended that was not care." }}"
                else -> "$firstPerson The pause was light, but it stayed. I could have let it go, and still I looked back."
            }
            NarrativeGenre.Teaching -> when (phase) {
                0 -> "$firstPerson I kept thinking that a quiet class does not always mean they understood. Sometimes it only means they were afraid to ask."
                1 -> "$firstPerson I used a clumsier, more ordinary example, and someone in the back finally laughed. That laugh told me more than a nod."
                2 -> "$firstPerson What surprised me was not that I explained it better, but that someone lingered after class for a few extra seconds."
                3 -> "$firstPerson I did not show anyone that unsigned thanks. It was small, but it paid back a whole day of a tired voice."
                else -> "$firstPerson Before turning off the lights, I looked back at the room. At least one person left with an answer today."
            }
            NarrativeGenre.Daily -> when (phase) {
                0 -> "$firstPerson It was small, but it shifted the direction of the day."
                1 -> "$firstPerson It made almost no noise, but it left a little weight in me."
                2 -> "$firstPerson I looked at it from another angle and found it heavier than it first seemed."
                3 -> "$firstPerson It left a very quiet echo. I did not announce it; I just kept the change here."
                else -> "$firstPerson The day went back to being itself, except for the mark it left."
            }
        }
        return ensurePersonalDiaryVoice(raw, "en", "$eventText|$subject|${detail.orEmpty()}")
    }

    /**
     * Compacts the text and removes doubled stops, then returns it unchanged when it already
     * speaks in first person. Otherwise one of three short first-person sentences, picked by
     * hashing seedKey, is appended, so the same seed always gets the same sentence; Chinese joins
     * with no separator, English with one space.
     */
    private fun ensurePersonalDiaryVoice(text: String, languageCode: String, seedKey: String): String {
        val clean = normalizedDiaryPunctuation(text.compactWhitespace())
        val zh = normalizeAppLanguageCode(languageCode) == "zh"
        val hasFirstPerson = if (zh) {
            clean.contains("我")
        } else {
            // Word boundaries keep words like "time" or "myth" from counting; with IGNORE_CASE a
            // lone lowercase "i" also counts as first person.
            clean.contains(Regex("\\b(I|my|me)\\b", RegexOption.IGNORE_CASE))
        }
        if (hasFirstPerson) {
            return clean
        }
        val variants = if (zh) {
            listOf(
                "我把这点变化先收在心里。",
                "我记下它时，心里还留着一点余温。",
                "我知道它很小，可它今天确实碰到我了。",
            )
        } else {
            listOf(
                "I kept that small change close.",
                "I wrote it down before the feeling thinned out.",
                "It was small, but it still reached me.",
            )
        }
        val separator = if (zh) "" else " "
        // The joined text is compacted and normalized again so this path meets the same whitespace
        // and punctuation rules as the early return.
        return normalizedDiaryPunctuation("$clean$separator${variants[stableIndex(seedKey, variants.size)]}".compactWhitespace())
    }

    /**
     * Collapses repeated Chinese full stops and repeated ASCII periods into single ones; an
     * English ellipsis "..." also ends up as one period.
     */
    private fun normalizedDiaryPunctuation(text: String): String {
        var result = text
        // A single replace pass leaves a pair behind for odd runs: "。。。" becomes "。。" after the
        // first pass and "。" after the second, which is why this loops until no pair remains.
        while (result.contains("。。")) {
            result = result.replace("。。", "。")
        }
        while (result.contains("..")) {
            result = result.replace("..", ".")
        }
        return result
    }

    /**
     * Writes a third-person Chinese narrative for an event. The slot is spliced right after the
     * actor with no separator, so any wording it needs must already be in the slot string, and an
     * empty slot leaves the sentence intact.
     */
    private fun chineseNarrativeEvent(
        actor: String,
        subject: String,
        detail: String?,
        slot: String,
        phase: Int,
        genre: NarrativeGenre,
    ): String {
        // The turn ends with a full-width comma and reads into the clause that follows it; a null
        // or blank detail gives an empty turn, so templates embedding ${turn} simply skip the
        // lead-in.
        val turn = detail.orEmpty().chineseStoryTurn(genre)
        return when (genre) {
            NarrativeGenre.Adventure -> when (phase) {
                0 -> "${actor}${slot}顺着${subject}追到背光处，正好听见对方把自己的名字说漏了半个字。${turn}他没有当场发作，只笑着把路堵住，让那人把刚才的话再说一遍。"
                1 -> "${subject}白天又冒出来，${actor}${slot}一路跟到人声最乱的地方，发现最可疑的人反而躲在看热闹的人群里。${turn}他故意放慢脚步，让对方以为自己已经甩掉了尾巴。"
                2 -> "${actor}${slot}把${subject}当成诱饵，没有急着拆穿。旁边有人开始往后退时，他才抬眼问了一句，周围忽然安静得过分。"
                3 -> "有人试图把${subject}说成巧合，${actor}${slot}偏偏听出了破绽。${turn}他嘴上还在开玩笑，脚下却已经换了方向。"
                else -> "${actor}${slot}没有让${subject}当场炸开，只顺手放走了那个最慌的人。等对方松口气时，他已经记住了去向。"
            }
            NarrativeGenre.Care -> when (phase) {
                0 -> "${actor}${slot}重看${subject}时，发现最重要的不是记录里那行字，而是家属听到一半时突然收住的表情。${turn}他把解释换成更慢的说法，对方这次终于没有只点头。"
                1 -> "${subject}在忙乱里被递到${actor}${slot}面前，他原本已经走过去，又因为一处小小的停顿折了回来。${turn}那几分钟没有改变结论，却让屋里的人少了一点慌。"
                2 -> "${actor}${slot}又翻到${subject}，没有把它当成普通值班里的插曲。门外那位老人正把手缩回被子里，像怕自己又添了麻烦。"
                3 -> "${subject}让${actor}${slot}在交班前多留了一会儿。${turn}他没有说什么漂亮话，只把最容易被误会的地方重新讲了一遍。"
                else -> "${actor}${slot}把${subject}从一堆琐事里单独拎出来。它不算惊险，却让他差点错过一个人真正害怕的地方。"
            }
            NarrativeGenre.Creative -> when (phase) {
                0 -> "${actor}${slot}本来只是盯着${subject}发呆，隔壁桌忽然笑错了一个字，他反倒抓住了句子的骨头。${turn}热闹还没散，他已经在心里把后半句换了三遍。"
                1 -> "${actor}${slot}听见${subject}被隔壁桌一阵笑声打断，没有急着补救。伞沿落水的节奏跟着敲进来，原来太直白的意思忽然拐成了一个更轻的弯。"
                // Here the closing sentence exists only with a turn, because it continues the turn
                // clause; without one the template ends after its first sentence.
                2 -> "${actor}${slot}把${subject}里最响的部分删掉，旁人以为${actor}少写了一句，${actor}却像终于听见了真正要留下的声音。" +
                    (if (turn.isBlank()) "" else "${turn}${actor}这才敢停手。")
                3 -> "${actor}${slot}为了${subject}和一个卖酒的人争了两句，争到最后自己先笑了。那句被他嫌弃了一早上的地方，偏偏在这场小吵里活了过来。"
                else -> "${actor}${slot}没有把${subject}修得更工整，而是留下了那个差点被他改掉的弯。旁边的人没看懂，他自己却知道那一下是活的。"
            }
            NarrativeGenre.Food -> when (phase) {
                0 -> "${actor}${slot}看见${subject}时，没有先问原因，只把火调小了一点。${turn}第一口汤递出去后，对方终于抬头，像被热气替他说了一句很难开口的话。"
                1 -> "${subject}差点被${actor}${slot}做得太甜，他尝到第二口才停住。${turn}后来他补了一点辛味，整锅味道才像深夜里能让人坐稳的东西。"
                2 -> "${actor}${slot}给${subject}留了一个靠里的座位。那人一直没点菜，只盯着灶火看，直到清汤放到面前，手指才慢慢松开。"
                3 -> "${subject}让${actor}${slot}多等了十分钟收摊。${turn}他没催，只把碗沿擦干净，像给一句迟迟说不出口的话留位置。"
                else -> "${actor}${slot}把${subject}从普通夜宵里救了回来。不是因为味道多惊人，而是有人喝完以后，终于愿意说一句“还想再坐会儿”。"
            }
            NarrativeGenre.Work -> when (phase) {
                0 -> "${actor}${slot}发现${subject}最危险的地方不是坏掉的部分，而是别人会误会它没问题。${turn}他先停掉了原来的方案，重新找最容易被看错的位置。"
                1 -> "${subject}在${actor}${slot}那里卡了半天，客户一句随口的疑问反而把问题照出来。${turn}他没有辩解，只把那处标记换成更直观的说法。"
                2 -> "${actor}${slot}没有急着解释${subject}，而是让旁边完全不懂的人先看一遍。对方指错的地方，正好就是他下午真正要改的地方。"
                3 -> "${subject}被${actor}${slot}重新调整后，原先最悬的地方终于能经得住一眼。${turn}他这才发现，问题不是复杂，而是一直没被说清。"
                else -> "${actor}${slot}把${subject}改到傍晚，最后没有加东西，反而拿掉了一处多余说明。整件事忽然清楚了不少。"
            }
            NarrativeGenre.Romance -> when (phase) {
                0 -> "${actor}${slot}在${subject}旁慢了半拍，话到嘴边又换成一句很轻的玩笑。${turn}对方没有立刻接话，那几秒反而比任何回答都明显。"
                1 -> "${subject}把那点没接住的回应又带回来，${actor}${slot}看了很久，最后只回了一个看似随意的字。偏偏就是那个字，让距离没有完全退回去。"
                2 -> "${actor}${slot}没有把${subject}说满，只把最直白的一句藏了起来。${turn}对方如果认真看，应该能看见那个空出来的位置。"
                3 -> "${subject}终于有了回应，${actor}${slot}装作没太在意，手指却在屏幕边停了一下。那一停太短，短到只有他自己知道。"
                else -> "${actor}${slot}把${subject}里的停顿保留下来，没有解释，也没有追问。暧昧有时候不是靠近，是谁都舍不得先退。"
            }
            NarrativeGenre.Teaching -> when (phase) {
                0 -> "${actor}${slot}讲到${subject}时，后排忽然安静得不太对。${turn}他临时换了一个笨拙但贴近日常的例子，才看见有人悄悄把头抬起来。"
                1 -> "${subject}让${actor}${slot}在下课后多留了几分钟。一个学生假装收书包，其实是在等其他人走光，才小声问出真正卡住的地方。"
                2 -> "${actor}${slot}没有把${subject}当作普通客气话，而是把今天的题倒过来问。教室里先是没人说话，后来最沉默的那排终于有人接了一句。"
                3 -> "${subject}原本只是课堂尾声的小插曲，${actor}${slot}却从那句没署名的道谢里看见了今天真正发生的事：那个总低头的学生终于敢承认自己听懂了。"
                else -> "${actor}${slot}关灯前又想起${subject}。白天那阵沉默没有完全消失，但至少不再像一堵墙。"
            }
            NarrativeGenre.Daily -> when (phase) {
                0 -> "${actor}${slot}原本只是路过${subject}，却正好撞见一个人把话说到一半又吞回去。${turn}那一瞬间很小，却让今天突然有了方向。"
                1 -> "${subject}白天又被${actor}${slot}遇见，这次它不是麻烦，更像有人从生活里轻轻敲了一下门。${turn}他没有声张，只多看了一眼。"
                2 -> "${actor}${slot}换了个角度看${subject}，才发现它不是单独发生的。前后两件小事连在一起，像有人把答案藏在很普通的动作里。"
                3 -> "${subject}带来一点轻微的回响，${actor}${slot}没有拿出去说。${turn}他只是把原本要做的事改了顺序，像在回应一个没人明说的提醒。"
                else -> "${actor}${slot}把${subject}放回平常日子里，表面什么也没变。可他经过同一个地方时，还是下意识慢了一步。"
            }
        }
    }

    /**
     * English counterpart of chineseNarrativeEvent. The slot is appended straight after the
     * subject or a clause, so it must carry its own leading space or preposition. Concatenations
     * of "$turn" with the next sentence rely on englishStoryTurn ending in ". ", which keeps
     * spacing correct whether the turn is present or empty.
     */
    private fun englishNarrativeEvent(
        actor: String,
        subject: String,
        detail: String?,
        slot: String,
        phase: Int,
        genre: NarrativeGenre,
    ): String {
        val turn = detail.orEmpty().englishStoryTurn(genre)
        return when (genre) {
            NarrativeGenre.Adventure -> when (phase) {
                0 -> "$actor followed $subject$slot until someone almost said their name and swallowed the rest. $turn" +
                    "They did not strike first; they smiled, blocked the way, and asked the person to repeat it."
                1 -> "$subject surfaced again$slot, and $actor traced it into the noisiest part of the street. The most suspicious person was pretending to watch with everyone else, so $actor slowed down and let them think they had escaped."
                2 -> "$actor used $subject as bait$slot and did not expose it too soon. When someone nearby began to step back, one quiet question made the whole place go still."
                3 -> "Someone tried to call $subject a coincidence$slot, but $actor heard the crack in it. $turn" +
                    "They kept joking, while their feet had already chosen a new direction."
                else -> "$actor did not let $subject explode in public$slot. They let the most nervous person leave, and by the time that person relaxed, $actor had memorized where they were going."
            }
            NarrativeGenre.Care -> when (phase) {
                0 -> "$actor looked back over $subject$slot and realized the important part was not the line in the record, but the family member's face when the explanation stopped landing. $turn" +
                    "They tried again, slower, and this time the nod looked real."
                1 -> "$subject reached $actor$slot in the middle of a busy shift. They had already walked past, then turned back because of one small hesitation. Those few minutes did not change the diagnosis, but the room became less afraid."
                2 -> "$actor heard $subject$slot and refused to let it become background noise. When they opened the door, the patient was pulling a hand back under the blanket, ashamed of needing help again."
                3 -> "$subject kept $actor$slot a few minutes past handoff. $turn" +
                    "They did not make a speech; they just explained the part most likely to be misunderstood one more time."
                else -> "$actor lifted $subject out of the usual pile of tasks$slot. It was not dramatic, but it almost hid the exact place where someone was scared."
            }
            NarrativeGenre.Creative -> when (phase) {
                0 -> "$actor was only staring at $subject$slot when someone nearby laughed at the wrong word. That mistake gave the line a spine. $turn" +
                    "Before the noise faded, they had already changed the ending three times in their head."
                1 -> "Rain scrambled $subject$slot, and $actor stopped trying to rescue it too quickly. The rhythm off the umbrella edge turned the plainest meaning into something lighter."
                2 -> "$actor removed the loudest part of $subject$slot. Someone else thought a line was missing; $actor felt as if the real sound had finally stepped forward. $turn"
                3 -> "$actor argued with a vendor over $subject$slot and laughed first by the end of it. The phrase they had disliked all morning came alive inside that small quarrel."
                else -> "$actor did not make $subject neater$slot. They kept the turn they had almost removed, because it was the one part that still felt alive."
            }
            NarrativeGenre.Food -> when (phase) {
                0 -> "$actor saw $subject$slot and did not ask why first; they lowered the heat. $turn" +
                    "After the first spoonful, the guest finally looked up, as if the steam had said the hard part for them."
                1 -> "$actor almost let $subject become too sweet$slot, then stopped on the second taste. $turn" +
                    "A little heat brought it back into the kind of flavor that lets someone stay seated at midnight."
                2 -> "$actor saved an inside seat for $subject$slot. The guest ordered nothing and watched the stove until the clear broth arrived; only then did their fingers loosen."
                3 -> "$subject made $actor keep the counter open ten minutes longer$slot. $turn" +
                    "They did not rush the guest, just wiped the rim of the bowl and left space for a sentence that had not arrived yet."
                else -> "$actor rescued $subject from becoming ordinary late-night food$slot. Not because it was impressive, but because someone finished it and finally said they wanted to sit a little longer."
            }
            NarrativeGenre.Work -> when (phase) {
                0 -> "$actor realized the danger in $subject$slot was not the broken part itself, but how easily others would miss it. $turn" +
                    "They paused the old plan and looked for the place most likely to be misunderstood."
                1 -> "$subject stalled with $actor$slot until a casual client question lit up the problem. $turn" +
                    "They did not defend it; they rewrote the mark so it could be understood at first glance."
                2 -> "$actor stopped explaining $subject$slot and asked someone with no context to look first. The place they misunderstood was exactly the place that needed the afternoon."
                3 -> "$subject held a little better after $actor changed it$slot. $turn" +
                    "They realized the problem had never been complexity; it had been the part no one had said clearly."
                else -> "$actor worked on $subject until evening$slot, then fixed it by removing one extra explanation instead of adding another. The whole thing suddenly became easier to see."
            }
            NarrativeGenre.Romance -> when (phase) {
                0 -> "$actor slowed near $subject$slot, traded the honest sentence for a light joke, and kept the rest hidden. $turn" +
                    "The other person did not answer right away, and those few seconds said too much."
                1 -> "$subject brought the missed reply back$slot, and $actor looked at it longer than planned. They sent one casual word in return, but that word kept the distance from closing completely."
                2 -> "$actor did not fill $subject all the way$slot. $turn" +
                    "If the other person looked carefully, they would notice the space left open for them."
                3 -> "$subject answered in a small way$slot. $actor acted casual, but their finger paused on the screen for a moment too brief for anyone else to catch."
                else -> "$actor left the pause inside $subject$slot without explaining or chasing it. Sometimes closeness is just two people refusing to step back first."
            }
            NarrativeGenre.Teaching -> when (phase) {
                0 -> "$actor reached $subject$slot, and the back row went quiet in the wrong way. $turn" +
                    "They switched to a clumsy everyday example and finally saw someone lift their head."
                1 -> "$subject kept $actor$slot after class for a few minutes. One student pretended to pack slowly until everyone else left, then asked the question that had really stopped them."
                2 -> "$actor did not explain $subject again$slot; they asked the problem backward. The room stayed quiet first, and then the most silent row finally answered."
                3 -> "$subject seemed like a small end-of-class moment$slot, but $actor recognized the real event inside it: someone had finally dared to admit they understood."
                else -> "$actor looked back at $subject before turning off the lights$slot. The day's silence had not vanished, but it no longer felt like a wall."
            }
            NarrativeGenre.Daily -> when (phase) {
                0 -> "$actor was only passing $subject$slot when someone swallowed the second half of a sentence. $turn" +
                    "The moment was small, but it gave the day a direction."
                1 -> "$actor ran into $subject$slot again, and this time it felt less like a problem than a quiet knock from ordinary life. $turn" +
                    "They did not announce it; they just looked once more."
                2 -> "$actor looked at $subject from another angle$slot and realized it was not happening alone. Two small things lined up, as if the answer had been hidden inside an ordinary gesture."
                3 -> "$subject left a quiet echo$slot, and $actor kept it private. $turn" +
                    "They only changed the order of what they had planned to do, as if answering a reminder no one had spoken."
                else -> "$actor let $subject return to the ordinary day$slot. Nothing looked different, but they still slowed down when passing the same place."
            }
        }
    }

    /**
     * Turns a detail into a genre-worded Chinese lead-in clause that ends with a full-width comma;
     * blank input gives an empty string. Example: detail X with Care gives 为了X，, with Daily
     * 原本只是想X，.
     */
    private fun String.chineseStoryTurn(genre: NarrativeGenre): String {
        if (isBlank()) return ""
        return when (genre) {
            NarrativeGenre.Adventure -> "原本只想$this，"
            NarrativeGenre.Care -> "为了$this，"
            NarrativeGenre.Creative -> "本来只是想$this，"
            NarrativeGenre.Food -> "原本只想$this，"
            NarrativeGenre.Work -> "为了$this，"
            NarrativeGenre.Romance -> "本来只想$this，"
            NarrativeGenre.Teaching -> "为了$this，"
            NarrativeGenre.Daily -> "原本只是想$this，"
        }
    }

    /**
     * Uses the detail as a verb phrase after "to" and ends with a period and a space, ready for
     * the next template sentence. Care, Work and Teaching say "They were trying to", the others
     * "They had only meant to"; blank input gives "".
     */
    private fun String.englishStoryTurn(genre: NarrativeGenre): String {
        if (isBlank()) return ""
        return when (genre) {
            NarrativeGenre.Adventure -> "They had only meant to $this. "
            NarrativeGenre.Care -> "They were trying to $this. "
            NarrativeGenre.Creative -> "They had only meant to $this. "
            NarrativeGenre.Food -> "They had only meant to $this. "
            NarrativeGenre.Work -> "They were trying to $this. "
            NarrativeGenre.Romance -> "They had only meant to $this. "
            NarrativeGenre.Teaching -> "They were trying to $this. "
            NarrativeGenre.Daily -> "They had only meant to $this. "
        }
    }

    /**
     * Finds the first quoted span in the compacted text, opened by a curly or straight quote and
     * closed by either closing quote. The inner text must be 2 to 80 characters with no closing
     * quote inside; no match, or a match blank after compaction, gives null. Example: 他说“明天见”。
     * yields 明天见.
     */
    private fun quotedDetail(text: String): String? {
        val clean = text.compactWhitespace()
        val closings = "”\""
        val quoted = Regex("[“\"]([^$closings]{2,80})[$closings]").find(clean)?.groupValues?.getOrNull(1)?.compactWhitespace()
        if (!quoted.isNullOrBlank()) return quoted
        return null
    }

    /**
     * Reduces free text to a short diary subject: keep the text up to the first clause break,
     * strip the listed names, strip first-person words and a few demonstrative phrases, trim
     * punctuation, then cap at 20 characters for Chinese or 60 otherwise. An empty or boilerplate
     * result falls back to a fixed phrase.
     */
    private fun cleanDiarySubject(text: String, languageCode: String): String {
        val zh = normalizeAppLanguageCode(languageCode) == "zh"
        val fallback = "the small turn I noticed today"
        // Output other than Chinese must not show ideographs, so such input skips all cleanup and
        // returns the English fallback at once.
        if (!zh && text.containsCjk()) {
            return fallback
        }
        val names = if (zh) {
            // In each list the full name comes before its shorter form, so the whole name is
            // removed first rather than the short form stripping only its start and leaving the
            // rest behind.
            listOf("迪奥·布兰度", "苏东坡", "李清照", "辛弃疾", "孙悟空", "白居易", "李白", "苏轼", "杜甫", "王维", "迪奥")
        } else {
            listOf("Dio Brando", "Su Dongpo", "Li Qingzhao", "Xin Qiji", "Sun Wukong", "Bai Juyi", "Li Bai", "Su Shi", "Du Fu", "Wang Wei", "Dio")
        }
        var result = text.compactWhitespace()
            .leadingDiaryPhrase(zh)
        names.forEach { name ->
            result = result.replace(name, "", ignoreCase = !zh)
        }
        // Longer demonstrative phrases are removed before the bare 这件 so none of their characters
        // linger. English first-person words are removed only as whole words, while 我 is removed
        // wherever it appears.
        result = result
            .replace("我", "")
            .replace(Regex("\\b(I|my|me)\\b", RegexOption.IGNORE_CASE), "")
            .replace("自己", "")
            .replace("这件关于", "")
            .replace("这件事", "")
            .replace("这件", "")
            .trim { it.isWhitespace() || it in ",.;:，。；：" }
            .compactWhitespace()
        // Example: Chinese input made only of names and punctuation trims to empty and returns
        // 今天撞见的那点小波折; surviving text is capped after the boilerplate check.
        return result.takeIf { it.isNotBlank() && !containsMechanicalAgendaLeak(it) }?.take(if (zh) 20 else 60) ?: if (zh) "今天撞见的那点小波折" else fallback
    }

    /**
     * Cleans an optional detail: compacts it, trims punctuation and quote marks from both ends,
     * and returns null when nothing remains, a boilerplate phrase is found, or a language other
     * than Chinese would receive ideographs. Surviving text is capped at 28 characters for Chinese
     * and 80 otherwise; null input behaves like empty input.
     */
    private fun cleanDiaryDetail(text: String?, languageCode: String): String? {
        return text.orEmpty().compactWhitespace()
            .trim { it.isWhitespace() || it in ",.;:，。；：\"“”" }
            .takeIf { it.isNotBlank() && !containsMechanicalAgendaLeak(it) }
            ?.takeUnless { !normalizeAppLanguageCode(languageCode).let { code -> code == "zh" } && it.containsCjk() }
            ?.take(if (normalizeAppLanguageCode(languageCode) == "zh") 28 else 80)
    }

    /**
     * Rewrites third-person event text into first person. For languages other than Chinese,
     * ideograph text cannot be rewritten and is replaced by a fixed first-person sentence.
     */
    private fun firstPersonEventText(text: String, languageCode: String): String {
        val zh = normalizeAppLanguageCode(languageCode) == "zh"
        var result = text.compactWhitespace()
        if (!zh && result.containsCjk()) {
            return "I kept the shape of it in my head longer than expected."
        }
        if (zh) {
            // Each listed name becomes 我; names are handled before pronouns so the pronoun rules
            // below can react to the new 我.
            listOf(
                "迪奥·布兰度",
                "苏东坡",
                "李清照",
                "辛弃疾",
                "孙悟空",
                "白居易",
                "李白",
                "苏轼",
                "杜甫",
                "王维",
                "迪奥",
            ).forEach { name ->
                result = result.replace(name, "我")
            }
            // Reflexive forms are rewritten before bare pronouns. A 他 or 她 changes only when it
            // follows a full-width comma, stop, semicolon or colon; elsewhere it stays. A pronoun
            // directly followed by a replaced name, which now reads 他我 or 她我, collapses to 我自己.
            result = result
                .replace("他自己", "我自己")
                .replace("她自己", "我自己")
                .replace("自己的", "我的")
                .replace("留给自己", "留给我")
                .replace(Regex("(?<=[，。；：])他"), "我")
                .replace(Regex("(?<=[，。；：])她"), "我")
                .replace("他我", "我自己")
                .replace("她我", "我自己")
        } else {
            // For each name the possessive is handled first: "Name's" becomes "my" before the bare
            // name becomes "I", which would otherwise leave "I's". Both matches ignore case and
            // require word edges.
            listOf(
                "Dio Brando",
                "Su Dongpo",
                "Li Qingzhao",
                "Xin Qiji",
                "Sun Wukong",
                "Bai Juyi",
                "Li Bai",
                "Su Shi",
                "Du Fu",
                "Wang Wei",
                "Dio",
            ).forEach { name ->
                result = result
                    .replace(Regex("\\b${Regex.escape(name)}'s\\b", RegexOption.IGNORE_CASE), "my")
                    .replace(Regex("\\b${Regex.escape(name)}\\b", RegexOption.IGNORE_CASE), "I")
            }
            result = result
                .replace(Regex("\\btheir\\b", RegexOption.IGNORE_CASE), "my")
                .replace(Regex("\\bthemself\\b", RegexOption.IGNORE_CASE), "myself")
                .replace(Regex("\\bthemselves\\b", RegexOption.IGNORE_CASE), "myself")
                .replace(Regex("\\bThey\\b"), "I")
                .replace(Regex("\\bthey\\b"), "I")
                .replace(Regex("\\bthem\\b", RegexOption.IGNORE_CASE), "me")
        }
        return result
    }

    /**
     * Returns the compacted text before the first clause break, trimmed. Chinese breaks at
     * full-width comma, stop, semicolon and colon plus ASCII semicolon and colon; English breaks
     * only at period, semicolon and colon, so English commas stay. A break at index 0, or none,
     * returns the whole text.
     */
    private fun String.leadingDiaryPhrase(zh: Boolean): String {
        val clean = compactWhitespace()
        val breakChars = if (zh) {
            charArrayOf('，', '。', '；', ';', ':', '：')
        } else {
            charArrayOf('.', ';', ':')
        }
        var cut = clean.indexOfAny(breakChars)
        return if (cut > 0) clean.substring(0, cut).trim() else clean
    }

    /**
     * Case-insensitive substring test against each entry; an empty list gives false.
     */
    private fun String.containsAny(values: List<String>): Boolean {
        return values.any { contains(it, ignoreCase = true) }
    }

    /**
     * Maps an actor name for English display. Names without ideographs come back compacted, or
     * "They" when blank. Names with ideographs take the English form of the first table entry they
     * contain, so order settles overlaps, with the full name listed before its short form; any
     * other name becomes "They".
     */
    fun localizedEnglishActorName(name: String): String {
        val clean = name.compactWhitespace()
        if (!clean.containsCjk()) {
            return clean.ifBlank { "They" }
        }
        val translations = listOf(
            "李白" to "Li Bai",
            "苏轼" to "Su Shi",
            "苏东坡" to "Su Dongpo",
            "迪奥·布兰度" to "Dio Brando",
            "迪奥" to "Dio",
            "杜甫" to "Du Fu",
            "白居易" to "Bai Juyi",
            "王维" to "Wang Wei",
            "辛弃疾" to "Xin Qiji",
            "李清照" to "Li Qingzhao",
            "孙悟空" to "Sun Wukong",
        )
        return translations.firstOrNull { (zh, _) -> clean.contains(zh) }?.second ?: "They"
    }

    /**
     * Translates known Chinese agenda phrases and place slots into English; null or blank input
     * returns null.
     */
    fun localizedEnglishAgendaPhrase(text: String?): String? {
        val clean = text.orEmpty().compactWhitespace()
        if (clean.isBlank()) {
            return null
        }
        // Many entries come in pairs, a noun phrase and a longer verb phrase containing it, and
        // the longest-match rule picks the verb phrase when both appear. Example: text containing
        // 修复台风后损坏的模型 also contains 台风后损坏的模型, and the longer key gives "repair the storm-damaged
        // model".
        val translations = listOf(
            "酒楼墙上没写完的半句诗" to "the unfinished half-line on the tavern wall",
            "补完酒楼墙上没写完的半句诗" to "finish the unfinished half-line on the tavern wall",
            "把最后一个太直白的字换掉" to "replace the one word that lands too plainly",
            "江边被雨打乱的旧句" to "the old line broken up by rain by the river",
            "重听江边被雨打乱的旧句" to "listen again to the old line broken up by rain",
            "把被雨声打乱的意思找回来" to "recover the meaning scattered by the rain",
            "朋友席间突然停住的玩笑" to "the joke that suddenly stopped at the table",
            "弄清朋友席间突然停住的玩笑" to "understand why the table joke suddenly stopped",
            "判断那句沉默是不是留给自己的" to "work out whether that silence was meant for them",
            "假冒名号的传闻" to "the rumor using their name",
            "查清假冒名号的传闻" to "trace the rumor using their name",
            "顺着一条反常的线索查下去" to "follow the one clue that did not fit",
            "伦敦旧巷里没收尾的传闻" to "the unfinished rumor in the old alley",
            "弄清旧巷里没收尾的传闻" to "understand the unfinished rumor in the old alley",
            "确认那封只写了一半的信是谁留下的" to "find who left the half-written letter",
            "昨夜多出来的陌生脚印" to "the extra footprints from last night",
            "查清昨夜多出来的陌生脚印" to "identify the extra footprints from last night",
            "弄清是谁在他离开后又回来过" to "find who came back after they left",
            "旧楼梯间的回声素材" to "the stairwell echo material",
            "整理旧楼梯间的回声素材" to "sort the stairwell echo material",
            "挑出最干净的一段回声" to "pick out the cleanest echo",
            "昨晚没写完的半句词" to "the unfinished line from last night",
            "补完昨晚没写完的半句词" to "finish the line left open last night",
            "把最刺耳的那个字换掉" to "replace the one word that keeps snagging",
            "灯下那段怎么都不顺的画面" to "the scene that would not settle under the light",
            "重看灯下那段怎么都不顺的画面" to "rework the scene that would not settle under the light",
            "把画面里最突兀的一处改掉" to "fix the one part that keeps pulling the eye",
            "台风后损坏的模型" to "the storm-damaged model",
            "修复台风后损坏的模型" to "repair the storm-damaged model",
            "先把断掉的栏杆补起来" to "rebuild the snapped railing first",
            "客户没看懂的那张方案" to "the plan the client misread",
            "重做客户没看懂的那张方案" to "redraw the plan the client misread",
            "把最容易误会的标注改清楚" to "clarify the mark everyone kept reading wrong",
            "图书馆靠窗那条没回完的消息" to "the unfinished message by the library window",
            "处理图书馆靠窗那条没回完的消息" to "deal with the unfinished message by the library window",
            "决定要不要把那句邀请发出去" to "choose whether to send the invitation",
            "被红笔圈住的错题" to "the problem circled in red",
            "弄懂被红笔圈住的错题" to "solve the problem circled in red",
            "找出自己到底卡在哪一步" to "find the exact step that keeps failing",
            "灶台边快凉掉的一锅汤" to "the pot cooling beside the stove",
            "守住灶台边快凉掉的一锅汤" to "save the pot cooling beside the stove",
            "补一点姜味，别让甜味压过去" to "add a little ginger before the sweetness takes over",
            "深夜食堂里那位没点菜的客人" to "the late-night diner who ordered nothing",
            "弄清深夜食堂里那位没点菜的客人想吃什么" to "work out what the late-night diner wants to eat",
            "先把那碗清汤放到他面前" to "set the clear broth in front of them first",
            "值班室那份被折过的病历" to "the folded chart in the duty room",
            "重看值班室那份被折过的病历" to "reread the folded chart in the duty room",
            "把家属没听懂的那句解释换个说法" to "say the line the family missed another way",
            "走廊尽头反复响起的呼叫铃" to "the call bell repeating at the end of the ward",
            "确认那位老人是不是又忘了按床头灯" to "check whether the old patient forgot the bedside light again",
            "课后留在讲台边的一句道谢" to "the thank-you left by the lectern after class",
            "弄清那句道谢是谁留下的" to "find out who left the thank-you after class",
            "把那句没有署名的道谢收好" to "keep the unsigned thank-you line somewhere safe",
            "黑板角落没擦干净的公式" to "the formula not quite erased from the blackboard corner",
            "重新讲清黑板角落没擦干净的公式" to "explain the blackboard-corner formula again",
            "换一个不会让后排发呆的例子" to "use an example that will not lose the back row",
            "旧聊天框里没发出去的半句话" to "the half-sentence still unsent",
            "决定旧聊天框里那半句话要不要发" to "decide whether to send the half-sentence",
            "把那句话改到不那么逞强" to "rewrite it so it sounds less defensive",
            "楼道口突然换掉的留言" to "the message that changed in the hallway",
            "弄清楼道口那句留言是谁换的" to "find out who changed the hallway message",
            "确认那行字是不是留给自己" to "work out whether the line was meant for them",
            "窗台上少掉的一样东西" to "the missing thing from the windowsill",
            "找回窗台上少掉的那样东西" to "find what vanished from the windowsill",
            "先想清楚最后一次看见它是什么时候" to "remember when it was last seen",
            "临窗酒桌" to "at the window-side tavern table",
            "江边亭下" to "under the riverside pavilion",
            "酒席侧座" to "at the side of the banquet table",
            "花果山外" to "outside Mount Huaguo",
            "旧石阶旁" to "by the old stone steps",
            "门口背光处" to "near the dark doorway",
            "旧游戏厅后门" to "behind the old arcade",
            "窗边小桌" to "at the small table by the window",
            "工作室角落" to "in the studio corner",
            "海边工作室" to "in the seaside studio",
            "临街工作台" to "at the street-facing worktable",
            "图书馆靠窗位" to "by the library window",
            "自习室后排" to "in the back of the study room",
            "后厨灶台" to "beside the kitchen stove",
            "深夜食堂吧台" to "at the late-night diner counter",
            "值班室白灯下" to "under the white duty-room light",
            "病区走廊" to "in the ward corridor",
            "教室讲台边" to "beside the classroom lectern",
            "空教室" to "in the empty classroom",
            "回家的路上" to "on the way home",
            "楼道口" to "at the hallway entrance",
            "住处窗边" to "beside the window at home",
            "安静的角落" to "a quiet corner",
        )
        // The longest key that appears anywhere in the text wins; among keys of equal length, the
        // earlier entry wins. CJK text matching no key becomes the generic
        // English fallback. Non-CJK text returns null so callers keep it unchanged.
        return translations.filter { (zh, _) -> clean.contains(zh) }.maxByOrNull { it.first.length }?.second
            ?: if (clean.containsCjk()) {
                mechanicalAgendaFallbackEn
            } else {
                null
            }
    }

    /**
     * Cuts an agenda subject to its topic: text before an explanatory marker, for Chinese only the
     * first clause, then with fixed boilerplate phrases removed. Example: "X worked on the studio
     * project, because ..." is cut at ", because", loses "studio project", and "X worked on the"
     * still contains "worked on", so the English fallback constant is returned.
     */
    fun cleanAgendaSubject(text: String, languageCode: String): String {
        val zh = normalizeAppLanguageCode(languageCode) == "zh"
        var result = text.compactWhitespace()
        // Splitting runs before the Chinese clause cut, so a marker inside the first clause still
        // ends the subject.
        result = result.splitBeforeMechanicalMarker()
        if (zh) {
            result = result.leadingChinesePhrase()
        }
        // Removals match whole words with any whitespace between them; "current work thread" goes
        // before "work thread" so the word "current" is not left behind.
        result = result
            .replace(Regex("\\bcurrent\\s+work\\s+thread\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\bwork\\s+thread\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\bstudio\\s+project\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\bcoursework\\s+thread\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\ba\\s+concrete\\s+life\\s+thread\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\bfinish\\s+one\\s+concrete\\s+piece\\s+of\\s+work\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\bmake\\s+today\\s+feel\\s+like\\s+a\\s+real\\s+continuation\\s+rather\\s+than\\s+a\\s+mood\\b", RegexOption.IGNORE_CASE), "")
        result = result.trim { it.isWhitespace() || it in ",.;:，。；：" }.compactWhitespace()
        // A prefix of text free of every listed phrase is itself free of them, so capping at 18 or
        // 56 characters after the check keeps that guarantee; empty or boilerplate results take
        // the language's fallback constant.
        return result.takeIf { it.isNotBlank() && !containsMechanicalAgendaLeak(it) }?.take(if (zh) 18 else 56)
            ?: if (zh) mechanicalAgendaFallbackZh else mechanicalAgendaFallbackEn
    }

    /**
     * Returns the reason given after the earliest "because" marker, or null when the text has
     * none. Example: "A, because B does the most concrete work here" matches ", because" at index
     * 1, keeps " B does the most concrete work here", cuts it before " does the most concrete",
     * and trims to "B".
     */
    fun cleanAgendaDetail(text: String?, languageCode: String): String? {
        val clean = text.orEmpty().compactWhitespace()
        // Where both markers start at one "because", the comma form sits one index earlier and
        // wins, so its comma is consumed instead of left at the start of the reason.
        val marker = listOf(", because", " because ")
            .mapNotNull { token -> clean.indexOf(token, ignoreCase = true).takeIf { it >= 0 }?.let { it to token } }
            .minByOrNull { it.first } ?: return null
        // Capped at 24 characters for Chinese and 72 otherwise; a reason that ends up blank or
        // boilerplate yields null rather than a fallback.
        return clean
            .substring(marker.first + marker.second.length)
            .splitBeforeMechanicalMarker()
            .replace(Regex("\\bfinish\\s+one\\s+concrete\\s+piece\\s+of\\s+work\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\bdoes\\s+the\\s+most\\s+concrete\\s+work\\s+here\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\bmake\\s+today\\s+feel\\s+like\\s+a\\s+real\\s+continuation\\s+rather\\s+than\\s+a\\s+mood\\b", RegexOption.IGNORE_CASE), "")
            .trim { it.isWhitespace() || it in ",.;:，。；：" }
            .compactWhitespace()
            .takeIf { it.isNotBlank() && !containsMechanicalAgendaLeak(it) }
            ?.take(if (normalizeAppLanguageCode(languageCode) == "zh") 24 else 72)
    }

    /**
     * True only when " worked on " appears with spaces on both sides and at least one explanatory
     * or boilerplate marker is also present, compared case-insensitively, so a string that starts
     * with "worked on" does not qualify.
     */
    private fun String.looksLikeMechanicalAgendaEvent(): Boolean {
        return contains(" worked on ", ignoreCase = true) && (
            contains("because ", ignoreCase = true) ||
                contains("work thread", ignoreCase = true) ||
                contains("concrete piece", ignoreCase = true) ||
                contains("does the most concrete", ignoreCase = true)
            )
    }

    /**
     * Returns the text before the earliest marker, compared case-insensitively, or the text
     * unchanged when none occurs. A marker at index 0 yields an empty string, which callers treat
     * as blank. The ", does" marker cuts at any comma followed by "does", not only at the
     * boilerplate phrase.
     */
    private fun String.splitBeforeMechanicalMarker(): String {
        val markers = listOf(", because", " because ", ", does", " does the most concrete")
        val index = markers
            .mapNotNull { marker -> indexOf(marker, ignoreCase = true).takeIf { it >= 0 } }
            .minOrNull()
        return if (index != null) substring(0, index) else this
    }

    /**
     * Same cut rule as the Chinese branch of leadingDiaryPhrase but without compaction: a break at
     * index 0, or none, keeps the text whole.
     */
    private fun String.leadingChinesePhrase(): String {
        var cut = indexOfAny(charArrayOf('，', '。', '；', ';', ':', '：'))
        return if (cut > 0) substring(0, cut).trim() else this
    }

    /**
     * Softens boilerplate wording into diary phrasing, with separate replacement chains for
     * Chinese and for every other language.
     */
    private fun polishMechanicalFallbackSentence(text: String, languageCode: String): String {
        val clean = text.compactWhitespace()
        if (normalizeAppLanguageCode(languageCode) == "zh") {
            // Order matters here: the comma-prefixed forms of a clause are removed before the bare
            // clause, quoted forms are replaced before unquoted ones, and 后面还牵着 is handled before
            // its suffix 还牵着 so the longer phrase gets its own wording.
            return clean
                .replace("，等下一次灵感回来时再继续", "")
                .replace("等下一次灵感回来时再继续，", "")
                .replace("下一步还要处理", "还有一点没说透")
                .replace("进度暂时卡在", "真正卡住的是")
                .replace("再继续推进", "先留一点空间")
                .replace("“手头那件具体的事”", "一个没收尾的小波折")
                .replace("\"手头那件具体的事\"", "一个没收尾的小波折")
                .replace("手头那件具体的事", "那点没说透的小波折")
                .replace("“今天没说完的一段小插曲”", "一个没收尾的小插曲")
                .replace("今天没说完的一段小插曲", "那段没说完的小插曲")
                .replace("后面还牵着", "后来又牵出")
                .replace("还牵着", "还连着")
        }
        // English rewrites ignore case and match whole words; "current work thread" is handled
        // before "work thread" so "current" does not survive in front of the shorter replacement.
        return clean
            .replace(Regex("\\ban unfinished thread from the day\\b", RegexOption.IGNORE_CASE), "the small unfinished turn in the day")
            .replace(Regex("\\ban unfinished moment from the day\\b", RegexOption.IGNORE_CASE), "the small unfinished turn in the day")
            .replace(Regex("\\ba real part of the day\\b", RegexOption.IGNORE_CASE), "the small unfinished turn in the day")
            .replace(Regex("\\bcurrent work thread\\b", RegexOption.IGNORE_CASE), "the unresolved part of the day")
            .replace(Regex("\\bwork thread\\b", RegexOption.IGNORE_CASE), "unresolved part of the day")
            .replace(Regex("\\bconcrete piece of work\\b", RegexOption.IGNORE_CASE), "small unfinished turn")
            .replace(Regex("\\bdoes the most concrete work here\\b", RegexOption.IGNORE_CASE), "left one detail unresolved")
            .replace(Regex("\\bthe next pass had one tiny target:\\s*", RegexOption.IGNORE_CASE), "one concrete choice remained: ")
            .replace(Regex("\\bthe next blocker was\\s*", RegexOption.IGNORE_CASE), "the hardest part was ")
            .replace(Regex("\\bthe next small follow-up was\\s*", RegexOption.IGNORE_CASE), "one small response was ")
            .replace(Regex(",?\\s*waiting for the next usable spark instead of forcing it", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\buntil the next check could move it forward\\b", RegexOption.IGNORE_CASE), "until it made sense to return to it")
            .replace(Regex("\\bleaving it ready to continue tomorrow\\b", RegexOption.IGNORE_CASE), "so the day ended with it still unresolved")
    }

    /**
     * Without flags the Java \s class matches only ASCII whitespace, so a full-width space inside
     * the text is kept, while trim, which uses Kotlin's isWhitespace, still removes such spaces at
     * the ends.
     */
    private fun String.compactWhitespace(): String =
        replace(Regex("\\s+"), " ").trim()

    /**
     * True when any character lies in U+4E00..U+9FFF, the main CJK Unified Ideographs block;
     * extension blocks, CJK punctuation, kana and Hangul do not count, so text of only full-width
     * punctuation returns false.
     */
    private fun String.containsCjk(): Boolean =
        any { char -> char.code in 0x4E00..0x9FFF }

    /**
     * Adds a per-seed offset to the day index, so each seed steps through the five phases on
     * consecutive days from a different start. Example: dateMillis 172,800,000 is day 2; with
     * stableIndex(seed, 5) = 3 the phase is (2 + 3) mod 5 = 0.
     */
    private fun narrativePhase(dateMillis: Long, seedKey: String): Int {
        // floorDiv rounds toward negative infinity, so a moment just before the epoch is day -1
        // rather than 0, and mod(5) below keeps the phase in 0..4.
        val dayNumber = Math.floorDiv(dateMillis, TimeUnit.DAYS.toMillis(1)).toInt()
        return (dayNumber + stableIndex(seedKey, 5)).mod(5)
    }

    // FNV-1a 64-bit hash over the UTF-8 bytes, reduced to [0, count).
    private fun stableIndex(text: String, count: Int): Int {
        // A non-positive count returns 0, so the modulo below never runs with a zero or negative
        // divisor.
        if (count <= 0) return 0
        // Each byte is masked to 0..255 before mixing so negative Kotlin bytes do not sign-extend;
        // the multiplication wraps around in Long arithmetic.
        val hash = text.encodeToByteArray().fold(1469598103934665603L) { acc, byte ->
            (acc xor (byte.toLong() and 0xffL)) * 1099511628211L
        }
        // The wrapped hash can be negative; floorMod still returns a value from 0 to count minus
        // 1, where % could give a negative index.
        return Math.floorMod(hash, count.toLong()).toInt()
    }
}
