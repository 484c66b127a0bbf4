/*
 * Turns a private check between an observer and a counterpart about a tense pair into an outcome,
 * texts and a relationship episode, and reads a friend's persona text to pick an attachment
 * profile. The outcome is computed first from the exchange kind and the pair's trust, warmth and
 * tension. Disclosure, counterpart reply, summary, prompt cue, resolution line and episode shape
 * are then each chosen by an exhaustive match on that outcome, so a new outcome value must be
 * handled in every one of those blocks. Keyword helpers lowercase text and test substrings to flag
 * clarifying or friction wording in visible replies, while name and profile lookups fall back to
 * "someone" and the steady profile when nothing resolves.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

/**
 * Fallback profile, returned both when no friend is found and when persona text matches none of
 * the style keywords; every such caller receives this same instance.
 */
private val steadyAttachmentProfile = AttachmentBoundaryProfile(
    AttachmentBoundaryStyle.Steady,
    0,
    0,
    0,
    0,
    1.0,
    1.0,
    0,
    0,
    false,
    "\u4fdd\u6301\u8fde\u7eed\u548c\u514b\u5236\u3002",
    "Keep continuity and restraint.",
)

/**
 * RelayRepair returns RepairRelayed before the axes are read. Missing axes default to trust 52,
 * warmth 52 and tension 28, giving support 104 against 58, so a pair with no recorded axes always
 * comes out Clarified.
 */
private fun privateBeliefDialogueOutcome(
    exchange: PrivateBeliefExchange,
    axes: SocialRelationAxes?,
): PrivateBeliefDialogueOutcome {
    if (exchange.kind == PrivateBeliefExchangeKind.RelayRepair) {
        return PrivateBeliefDialogueOutcome.RepairRelayed
    }
    // Trust plus warmth has to outweigh tension (with a margin) for the check to clear things up.
    val support = (axes?.trust ?: 52) + (axes?.warmth ?: 52)
    val tension = (axes?.tension ?: 28) + 30
    // Example: trust 40 and warmth 30 give support 70, while tension 45 becomes 75, so the check
    // fails and the kind decides: SootheConcern yields Unresolved and any other kind yields
    // ReinforcedConcern.
    return when {
        support >= tension -> PrivateBeliefDialogueOutcome.Clarified
        exchange.kind == PrivateBeliefExchangeKind.SootheConcern -> PrivateBeliefDialogueOutcome.Unresolved
        else -> PrivateBeliefDialogueOutcome.ReinforcedConcern
    }
}

/**
 * Only a relayed repair may be hinted at; every other outcome is kept private-only.
 */
private fun privateBeliefDialogueDisclosure(outcome: PrivateBeliefDialogueOutcome): PrivateBeliefDialogueDisclosure =
    when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified,
        PrivateBeliefDialogueOutcome.ReinforcedConcern,
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueDisclosure.PrivateOnly
        PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefDialogueDisclosure.OkayToHint
    }

/**
 * Each reply carries two localized texts plus a short tag naming the counterpart's move; the
 * counterpart and pair strings are spliced in exactly as passed.
 */
private fun privateBeliefCounterpartResponse(
    outcome: PrivateBeliefDialogueOutcome,
    counterpart: String,
    pair: String,
): PrivateBeliefDialogueText = when (outcome) {
    PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueText(
        "$counterpart \u89e3\u91ca\u8bf4\u521a\u624d\u53ea\u662f\u63a5\u8bdd\u592a\u5feb\uff0c\u4e0d\u60f3\u628a $pair \u7684\u6c14\u6c1b\u5f04\u7d27\u3002",
        "$counterpart clarified that the earlier tone was just rushed, not meant to sharpen $pair.",
        "clarify",
    )
    PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefDialogueText(
        "$counterpart \u8bf4\u81ea\u5df1\u5176\u5b9e\u662f\u5728\u8865\u6551\uff0c\u53ea\u662f\u65b9\u5f0f\u6709\u70b9\u7b28\u62d9\u3002",
        "$counterpart said it was an awkward attempt to repair, not a fresh slight.",
        "relay_repair",
    )
    PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefDialogueText(
        "$counterpart \u627f\u8ba4\u521a\u624d\u786e\u5b9e\u6709\u70b9\u523a\uff0c\u4f46\u5e0c\u671b\u5148\u522b\u628a\u8fd9\u4ef6\u4e8b\u653e\u5230\u516c\u5f00\u573a\u5408\u3002",
        "$counterpart admitted the tone was sharper than intended, while asking not to make it public.",
        "confirm_boundary",
    )
    PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueText(
        "$counterpart \u6ca1\u628a\u8bdd\u8bf4\u6b7b\uff0c\u53ea\u662f\u8ba9\u8fd9\u4ef6\u4e8b\u5148\u505c\u5728\u79c1\u4e0b\uff0c\u4e0d\u8981\u7ee7\u7eed\u6269\u6563\u3002",
        "$counterpart kept it unresolved and asked that the read stay private for now.",
        "hold_boundary",
    )
}

/**
 * Same outcome mapping as the counterpart reply, but with observer and counterpart both named and
 * no tag, giving a narrated account of the exchange.
 */
private fun privateBeliefDialogueSummary(
    outcome: PrivateBeliefDialogueOutcome,
    observer: String,
    counterpart: String,
    pair: String,
): PrivateBeliefDialogueText = when (outcome) {
    PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u6709\u8fc7\u4e00\u6b21\u514b\u5236\u7684\u79c1\u804a\uff0c\u79c1\u4e0b\u628a\u5bf9 $pair \u7684\u7d27\u7ef7\u89e3\u8bfb\u964d\u4e86\u4e0b\u6765\u3002",
        "A restrained private dialogue between $observer and $counterpart clarified the read of $pair.",
    )
    PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u7684\u79c1\u804a\u786e\u8ba4\u4e86\u8fd9\u66f4\u50cf\u4e00\u6b21\u7b28\u62d9\u7684\u8865\u6551\uff0c\u800c\u4e0d\u662f\u65b0\u7684\u5192\u72af\u3002",
        "A restrained private dialogue between $observer and $counterpart reframed the moment as an awkward repair attempt.",
    )
    PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u7684\u79c1\u804a\u8ba9\u5bf9 $pair \u7684\u62c5\u5fc3\u66f4\u53ef\u4fe1\uff0c\u4f46\u8fd9\u4ecd\u53ea\u7559\u5728\u4e3b\u89c2\u5224\u65ad\u91cc\u3002",
        "A restrained private dialogue between $observer and $counterpart made the concern about $pair feel more plausible.",
    )
    PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueText(
        "$observer \u548c $counterpart \u7684\u79c1\u804a\u6ca1\u6709\u5b8c\u5168\u8bf4\u5f00\uff0c\u4f46\u628a\u8fd9\u4ef6\u4e8b\u6682\u65f6\u7559\u5728\u79c1\u4e0b\u3002",
        "A restrained private dialogue between $observer and $counterpart kept the read of $pair unresolved but private.",
    )
}

/**
 * The pair named in each cue is the one whose tension was being checked, and every branch tells
 * the prompt to keep the read subjective and not quote the private dialogue.
 */
private fun privateBeliefDialogueCue(
    outcome: PrivateBeliefDialogueOutcome,
    disclosure: PrivateBeliefDialogueDisclosure,
    observer: String,
    counterpart: String,
    pair: String,
    boundary: TrustDisclosureBoundary?,
): PrivateBeliefDialogueText {
    // Non-blank boundary cues are appended to the prompt cue, separated by a space.
    val zhCue = boundary?.promptCueZh?.takeIf { !it.isBlank() }?.let { " $it" } ?: ""
    val enCue = boundary?.promptCueEn?.takeIf { !it.isBlank() }?.let { " $it" } ?: ""
    // Example: with promptCueEn "Stay brief." the English Clarified cue ends "...do not quote the
    // dialogue. Stay brief."; a null boundary or blank cue leaves the text unchanged.
    return when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueText(
            "$observer \u79c1\u4e0b\u548c $counterpart \u786e\u8ba4\u8fc7\uff0c\u4e4b\u524d\u5bf9 $pair \u7684\u7d27\u7ef7\u611f\u53ef\u80fd\u770b\u91cd\u4e86\uff1b\u53ea\u5f53\u4e3b\u89c2\u7ebf\u7d22\uff0c\u4e0d\u8981\u5f15\u7528\u539f\u8bdd\u3002$zhCue",
            "$observer privately checked with $counterpart, and the earlier tension around $pair may have been over-read; keep it subjective and do not quote the dialogue.$enCue",
        )
        // This branch depends on the disclosure argument as well as the outcome; any disclosure
        // other than OkayToRelay gets the softer cue that only adjusts timing.
        PrivateBeliefDialogueOutcome.RepairRelayed -> if (disclosure == PrivateBeliefDialogueDisclosure.OkayToRelay) {
            PrivateBeliefDialogueText(
                "$observer \u79c1\u4e0b\u542c\u5230 $counterpart \u7684\u8865\u6551\u610f\u56fe\uff1b\u5fc5\u8981\u65f6\u53ef\u4ee5\u8c28\u614e\u8f6c\u8ff0\u8865\u6551\u610f\u56fe\uff0c\u4f46\u4e0d\u8981\u5f15\u7528\u79c1\u804a\u539f\u8bdd\u3002$zhCue",
                "$observer privately heard $counterpart's repair intent; if needed, gently relay the repair intent without quoting the private dialogue.$enCue",
            )
        } else {
            PrivateBeliefDialogueText(
                "$observer \u79c1\u4e0b\u542c\u5230 $counterpart \u7684\u8865\u6551\u610f\u56fe\uff1b\u53ef\u4ee5\u8ba9\u63a5\u8bdd\u66f4\u67d4\u548c\uff0c\u4f46\u4e0d\u8981\u900f\u9732\u79c1\u804a\u673a\u5236\u3002$zhCue",
                "$observer privately heard $counterpart's repair intent; soften timing if useful, without revealing the private dialogue.$enCue",
            )
        }
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefDialogueText(
            "$observer \u79c1\u4e0b\u548c $counterpart \u786e\u8ba4\u540e\u4ecd\u6709\u70b9\u5728\u610f $pair \u7684\u8bed\u6c14\uff1b\u53ea\u5f71\u54cd\u8c28\u614e\u7a0b\u5ea6\uff0c\u4e0d\u8981\u516c\u5f00\u5316\u3002$zhCue",
            "$observer privately checked with $counterpart and still feels some concern about $pair; let it affect caution only, without making it public.$enCue",
        )
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueText(
            "$observer \u79c1\u4e0b\u548c $counterpart \u6ca1\u5b8c\u5168\u8bf4\u5f00\uff1b\u5148\u4fdd\u6301\u514b\u5236\uff0c\u4e0d\u8981\u628a\u672a\u5b9a\u5224\u65ad\u8bf4\u6210\u4e8b\u5b9e\u3002$zhCue",
            "$observer's private dialogue with $counterpart stayed unresolved; keep the response restrained and do not present the read as fact.$enCue",
        )
    }
}

/**
 * Clarified and RepairRelayed share the same reassuring line, and the two unresolved outcomes
 * differ only in the reason given for still being bothered.
 */
private fun privateBeliefResolutionText(outcome: PrivateBeliefDialogueOutcome): String = when (outcome) {
    PrivateBeliefDialogueOutcome.Clarified,
    PrivateBeliefDialogueOutcome.RepairRelayed -> "No worries, the private dialogue clarified it was not meant that sharply."
    PrivateBeliefDialogueOutcome.ReinforcedConcern -> "I am still bothered by how sharp it came out, even after the private dialogue."
    PrivateBeliefDialogueOutcome.Unresolved -> "I am still bothered because the private dialogue did not fully clear it up."
}

/**
 * Builds a private-chat episode from observer to counterpart whose type, delta, label and
 * intensity are all fixed by the outcome; the exchange supplies only ids and score.
 */
private fun privateBeliefRelationshipEpisode(
    exchange: PrivateBeliefExchange,
    dialogue: PrivateBeliefDialogue,
    nowMillis: Long,
): RelationshipEpisode? {
    // A dialogue with oneself produces no episode, so callers must accept null.
    if (exchange.observerId == exchange.counterpartId) return null
    // Destructuring is positional, so the order of the shape's components must stay type, delta,
    // label, intensity.
    val (type, delta, label, intensity) = when (dialogue.outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Support,
            SocialRelationDelta(2, 2, 3, -1, 0, 0, 1, 0, 1),
            "careful clarification",
            42,
        )
        PrivateBeliefDialogueOutcome.RepairRelayed -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Support,
            SocialRelationDelta(1, 2, 2, -1, 0, 0, 1, 0, 1),
            "quiet repair",
            64,
        )
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Friction,
            SocialRelationDelta(1, 0, -1, 2, 0, 0, 0, 0, 1),
            "guarded concern",
            28,
        )
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefEpisodeShape(
            SocialGraphEventType.Ambiguity,
            SocialRelationDelta(1, 0, 1, 1, 0, 0, 0, 0, 1),
            "unfinished check",
            36,
        )
    }
    // Reciprocity maps the delta's reciprocity r to 8r+45 clamped to 0..100, so r=1 gives 53.
    // Confidence is the exchange score minus 8 clamped to 48..76, so a score of 60 gives 52 and a
    // score of 95 gives 76.
    return RelationshipEpisode(
        pairKey = socialPairKey(exchange.observerId, exchange.counterpartId),
        actorId = exchange.observerId,
        targetId = exchange.counterpartId,
        channel = SocialGraphChannel.PrivateChat,
        type = type,
        visibility = RelationshipVisibility.PrivateDyad,
        source = "private belief clarification",
        summary = label,
        publicExposure = 0,
        reciprocity = (delta.reciprocity * 8 + 45).coerceIn(0, 100),
        durationMinutes = 12,
        intensity = intensity,
        delta = delta,
        confidence = (exchange.score - 8).coerceIn(48, 76),
        createdAt = nowMillis,
    )
}

/**
 * Returns the visible reply directly, using the same rule as the outcome function without building
 * an outcome.
 */
private fun privateBeliefAutomaticResolutionText(
    exchange: PrivateBeliefExchange,
    axes: SocialRelationAxes?,
): String {
    if (exchange.kind == PrivateBeliefExchangeKind.RelayRepair) {
        return "No worries, I asked and it sounds like they were trying to patch it gently."
    }
    // Null axes get the reassuring line, which matches the outcome function, where the default
    // axes always clear.
    if (axes == null) {
        return "No worries, I think that landed less sharply than it looked."
    }
    return when {
        // Same threshold as the outcome function: trust plus warmth must reach tension plus 30.
        axes.trust + axes.warmth >= axes.tension + 30 -> "No worries, I think that landed less sharply than it looked."
        exchange.kind == PrivateBeliefExchangeKind.SootheConcern ->
            "I checked a little and it still feels unclear, but not worth pushing in the room."
        else -> "I still think it came out a bit sharp, even after checking."
    }
}

/**
 * Matching is by substring rather than whole words, so a keyword anywhere inside longer text
 * counts, and one hit anywhere is enough.
 */
private fun visibleTextSuggestsClarification(text: String): Boolean {
    // Locale.ROOT keeps lowercasing independent of the device locale; the Chinese keywords have no
    // case and pass through unchanged.
    val lowered = text.lowercase(Locale.ROOT)
    return listOf(
        "no worries",
        "got what you meant",
        "i get what you meant",
        "sorry",
        "my bad",
        "not what i meant",
        "i meant",
        "clarify",
        "cleared up",
        "understood",
        "\u6ca1\u4e8b",
        "\u6ca1\u5173\u7cfb",
        "\u660e\u767d",
        "\u61c2\u4f60\u610f\u601d",
        "\u4e0d\u662f\u90a3\u4e2a\u610f\u601d",
        "\u6211\u521a\u624d",
        "\u62b1\u6b49",
        "\u89e3\u91ca\u4e00\u4e0b",
    ).any { lowered.contains(it) }
}

/**
 * Uses the same lowercase substring test as the clarification check; the two checks are separate,
 * so one text can trigger both.
 */
private fun socialBeliefVisibleTextSuggestsFriction(text: String): Boolean {
    val lowered = text.lowercase(Locale.ROOT)
    return listOf(
        "whatever",
        "forget it",
        "not funny",
        "stop",
        "still bothered",
        "\u7b97\u4e86",
        "\u522b\u8bf4\u4e86",
        "\u4e0d\u597d\u7b11",
        "\u8fd8\u662f\u4ecb\u610f",
        "\u786e\u5b9e\u4e0d\u592a\u8212\u670d",
    ).any { lowered.contains(it) }
}

/**
 * Gives "someone / someone" when the key cannot be split into ids, and "someone" for either id
 * that matches no friend, so the label always has two halves.
 */
private fun socialPerceptionPairName(pairKey: String, friends: List<Friend>): String {
    val pair = socialWorldPairIds(pairKey)
    val firstName = pair?.let { friendName(it.first, friends) } ?: "someone"
    val secondName = pair?.let { friendName(it.second, friends) } ?: "someone"
    return "$firstName / $secondName"
}

/**
 * If several friends share an id, the first in list order wins.
 */
private fun friendName(friendId: String, friends: List<Friend>): String =
    friends.firstOrNull { it.id == friendId }?.name ?: "someone"

/**
 * An id with no matching friend resolves to the steady profile through the null branch of the
 * overload below.
 */
private fun attachmentProfile(friendId: String, friends: List<Friend>): AttachmentBoundaryProfile =
    attachmentProfile(friends.firstOrNull { it.id == friendId })

/**
 * Joins every persona field, with missing optional fields turned into empty strings, into one
 * lowercase text so a keyword can match in any of them.
 */
private fun attachmentProfile(friend: Friend?): AttachmentBoundaryProfile {
    if (friend == null) return steadyAttachmentProfile
    // Match style keywords against everything that describes the friend's persona.
    val text = listOf(
        friend.personality,
        friend.relationship,
        friend.profession,
        friend.prototype.orEmpty(),
        friend.customPrompt.orEmpty(),
        friend.dynamicPersonality.orEmpty(),
        friend.dynamicCustomPrompt.orEmpty(),
        friend.dynamicStoryline.orEmpty(),
    ).joinToString(" ").lowercase(Locale.ROOT)
    // Styles are tested in a fixed priority, so a persona mentioning both "reliable" and "guarded"
    // is classed ActionProof, and Avoidant wins over SlowWarm and DirectCommunicator.
    return when {
        attachmentProfileHasAny(
            text, "action", "proof", "prove", "practical", "reliable", "consistent behavior",
            "\u884c\u52a8", "\u8bc1\u660e", "\u5b9e\u9645", "\u9760\u8c31", "\u53ef\u9760",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.ActionProof)
        attachmentProfileHasAny(
            text, "avoidant", "guarded", "withdraw", "private", "needs space", "need space", "space after",
            "\u56de\u907f", "\u9632\u5907", "\u758f\u79bb", "\u9700\u8981\u7a7a\u95f4", "\u5148\u8eb2\u5f00",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.Avoidant)
        attachmentProfileHasAny(
            text, "slow", "slow-warm", "slow warm", "reserved", "cautious", "takes time",
            "\u6162\u70ed", "\u8c28\u614e", "\u4fdd\u7559", "\u9700\u8981\u65f6\u95f4",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.SlowWarm)
        attachmentProfileHasAny(
            text, "direct", "frank", "clear words", "clear", "straight",
            "\u5766\u7387", "\u76f4\u63a5", "\u6e05\u695a", "\u76f4\u8bf4",
        ) -> attachmentProfileForStyle(AttachmentBoundaryStyle.DirectCommunicator)
        else -> steadyAttachmentProfile
    }
}
