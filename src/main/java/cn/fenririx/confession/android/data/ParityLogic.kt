/*
 * Defines the catalogue of persona background attributes with Chinese and English titles, plus
 * timing and size limits for beliefs, repairs and social memory, and language signal words. The
 * functions build default or blank attribute lists, serialize them to JSON and read them back.
 * Reading tolerates missing or broken data by falling back to a supplied list. Stored profile JSON
 * flows through decodePersonaBackgroundAttributes, which fills gaps from the friend's defaults,
 * and then into buildPersonaBackgroundPrompt, which renders the non-blank attributes as private
 * prompt context in Chinese or English.
 */
package cn.fenririx.confession.android.data

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The order of this list sets the order of the default and blank attribute lists, and so the order
 * of lines in the prompt.
 */
val defaultPersonaBackgroundDefinitions = listOf(
    PersonaBackgroundAttributeDefinition("languageStyle", "语言风格", "Language style"),
    PersonaBackgroundAttributeDefinition("values", "价值观", "Values"),
    PersonaBackgroundAttributeDefinition("profession", "职业", "Profession"),
    PersonaBackgroundAttributeDefinition("caresAbout", "关心的事", "Cares about"),
    PersonaBackgroundAttributeDefinition("dreams", "梦想", "Dreams"),
    PersonaBackgroundAttributeDefinition("dailyLife", "日常生活", "Daily life"),
    PersonaBackgroundAttributeDefinition("desires", "欲望", "Desires"),
    PersonaBackgroundAttributeDefinition("nightDreams", "会做的梦", "Dreams while sleeping"),
    PersonaBackgroundAttributeDefinition("subconscious", "潜意识", "Subconscious"),
    PersonaBackgroundAttributeDefinition("canDo", "会做的事", "Can do"),
    PersonaBackgroundAttributeDefinition("fears", "恐惧的事", "Fears"),
    PersonaBackgroundAttributeDefinition("appearanceAndPosture", "外貌与姿态", "Appearance and posture"),
    PersonaBackgroundAttributeDefinition("primarySpaces", "主要待过的空间", "Primary spaces"),
    PersonaBackgroundAttributeDefinition("relationships", "人际关系", "Relationships"),
    PersonaBackgroundAttributeDefinition("stories", "会讲的故事", "Stories they tell"),
    PersonaBackgroundAttributeDefinition("majorEvents", "经历过的重大事件", "Major events"),
    PersonaBackgroundAttributeDefinition("willNotDo", "不会做的事", "Will not do")
)

val deprecatedPersonaBackgroundKeys = setOf("selfEvaluation", "vulnerability", "romanceView")

/**
 * Count limits below are plain integers, while the durations after them are converted to
 * milliseconds with TimeUnit.
 */
private const val privateBeliefMaxStoredExchanges = 8

private const val repairIntentionMaxStored = 12

private const val socialMemoryMaxFragments = 80

private const val socialPerceptionMaxRecords = 120

private const val socialWorldMaxStoredCandidates = 8

private val socialPerceptionRetentionMillis = TimeUnit.DAYS.toMillis(14)

private val socialBeliefLowConfidenceFadeAgeMillis = TimeUnit.DAYS.toMillis(10)

private val privateBeliefGlobalCooldownMillis = TimeUnit.HOURS.toMillis(10)

private val privateBeliefObserverPairCooldownMillis = TimeUnit.HOURS.toMillis(36)

private val privateBeliefCandidateDelayMillis = TimeUnit.MINUTES.toMillis(50)

private val privateBeliefCandidateTtlMillis = TimeUnit.HOURS.toMillis(36)

private val privateBeliefCompletedRetentionMillis = TimeUnit.DAYS.toMillis(7)

private val repairIntentionDelayMillis = TimeUnit.MINUTES.toMillis(90)

private val repairIntentionTtlMillis = TimeUnit.DAYS.toMillis(3)

private val repairIntentionResolvedRetentionMillis = TimeUnit.DAYS.toMillis(2)

private val repairIntentionIgnoredCooldownMillis = TimeUnit.HOURS.toMillis(12)

private val repairIntentionMisunderstoodCooldownMillis = TimeUnit.HOURS.toMillis(24)

private val repairDebtRepeatWindowMillis = TimeUnit.DAYS.toMillis(7)

private val repairDebtAcceptedRetentionMillis = TimeUnit.DAYS.toMillis(14)

private val repairDebtRecoveryMinimumDelayMillis = TimeUnit.DAYS.toMillis(1)

private val repairDebtRecoveryEvidenceCooldownMillis = TimeUnit.HOURS.toMillis(18)

/**
 * The arguments are positional, so their order must match AttachmentBoundaryProfile's constructor
 * parameters exactly.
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
    "保持连续和克制。",
    "Keep continuity and restraint."
)

private val socialWorldGlobalCandidateCooldownMillis = TimeUnit.HOURS.toMillis(6)

private val socialWorldPairCandidateCooldownMillis = TimeUnit.HOURS.toMillis(12)

private val socialWorldRepairCooldownMillis = TimeUnit.HOURS.toMillis(8)

private val socialWorldCandidateTtlMillis = TimeUnit.HOURS.toMillis(24)

private val socialMemoryMisunderstandingCooldownMillis = TimeUnit.HOURS.toMillis(72)

/**
 * Matches a run of non-terminator characters ending in one or more Chinese or ASCII terminators,
 * and no match crosses a newline; for "A. B? c" it yields "A." and " B?", while the unterminated "
 * c" is not matched.
 */
private val sentenceBoundaryRegex = Regex("""[^。！？.!?\n]+[。！？.!?]+""")

/**
 * These entries are lowercase, and "tu" appears in both the French and the Italian set.
 */
private val frenchSignals = setOf("bonjour","ami","amie","compagnon","compagne","je","tu","vous","avec","pour","dans","pense","toi","moi","naturel")

private val italianSignals = setOf("ciao","amico","amica","compagno","compagna","io","tu","con","per","penso","oggi","naturale","emozioni")

/**
 * Produces one attribute per definition, in catalogue order, with a title localized for
 * languageCode and a value taken from the friend.
 */
fun defaultPersonaBackgroundAttributes(friend: Friend, languageCode: String): List<PersonaBackgroundAttribute> =
    defaultPersonaBackgroundDefinitions.map { definition ->
        PersonaBackgroundAttribute(
            key = definition.key,
            title = definition.title(languageCode),
            value = defaultPersonaBackgroundValue(definition.key, friend, languageCode)
        )
    }
/**
 * Keeps the same keys and localized titles as the defaults, but with empty values.
 */
fun blankPersonaBackgroundAttributes(languageCode: String): List<PersonaBackgroundAttribute> =
    defaultPersonaBackgroundDefinitions.map { definition ->
        PersonaBackgroundAttribute(
            key = definition.key,
            title = definition.title(languageCode),
            value = ""
        )
    }

fun encodePersonaBackgroundAttributes(attributes: List<PersonaBackgroundAttribute>): String {
    val root = JsonObject()
    root.add("backgroundAttributes", JsonArray().also { array ->
        attributes.forEach { attribute ->
            array.add(JsonObject().apply {
                addProperty("id", attribute.id)
                addProperty("key", attribute.key)
                addProperty("title", attribute.title)
                addProperty("value", attribute.value)
                // A null lastUpdatedAt is left out of the JSON rather than written as null, and
                // decoding reads the missing property back as null.
                attribute.lastUpdatedAt?.let { addProperty("lastUpdatedAt", it) }
            })
        }
    })
    return GsonBuilder().disableHtmlEscaping().create().toJson(root)
}

fun decodePersonaBackgroundAttributes(
    rawJson: String?,
    fallback: List<PersonaBackgroundAttribute>,
    languageCode: String
): List<PersonaBackgroundAttribute> {
    // Null or blank input uses the fallback, normalized against itself.
    if (rawJson.isNullOrBlank()) {
        return normalizePersonaBackgroundAttributes(fallback, fallback, languageCode)
    }
    // Any failure, such as malformed JSON, a non-object root or element, or a non-string field,
    // turns the whole parse into an empty list, which is then normalized against the fallback.
    val parsed = runCatching {
        val root = JsonParser.parseString(rawJson).asJsonObject
        // Reads "personaAttributes" when "backgroundAttributes" is absent.
        val array = root.get("backgroundAttributes")?.asJsonArray
            ?: root.get("personaAttributes")?.asJsonArray
            ?: JsonArray()
        array.mapNotNull { element ->
            val obj = element.asJsonObject
            val key = obj.get("key")?.asString?.trim().orEmpty()
            // Entries whose key is missing or blank after trimming are dropped.
            if (key.isBlank()) return@mapNotNull null
            // A missing id gets a fresh random UUID, so that id changes on every decode until it
            // is encoded again. The title falls back from a stored non-blank title, to the
            // catalogue title for languageCode, to the key itself; {"key":"hobby"} ends up titled
            // "hobby".
            PersonaBackgroundAttribute(
                id = obj.get("id")?.asString ?: UUID.randomUUID().toString(),
                key = key,
                title = obj.get("title")?.asString?.takeIf { it.isNotBlank() }
                    ?: defaultPersonaBackgroundDefinitions.firstOrNull { it.key == key }?.title(languageCode)
                    ?: key,
                value = obj.get("value")?.asString.orEmpty(),
                lastUpdatedAt = obj.get("lastUpdatedAt")?.asLong
            )
        }
    }.getOrDefault(emptyList())
    return normalizePersonaBackgroundAttributes(parsed, fallback, languageCode)
}

fun buildPersonaBackgroundPrompt(friend: Friend, languageCode: String): String {
    val attrs = decodePersonaBackgroundAttributes(
        friend.personaProfileJson,
        defaultPersonaBackgroundAttributes(friend, languageCode),
        languageCode
    ).filter { it.value.isNotBlank() }
    // An empty string lets callers leave the section out of the prompt entirely.
    if (attrs.isEmpty()) return ""

    // Only the first 20 non-blank attributes are rendered; all 17 catalogue keys fit, so only
    // additional entries beyond the twentieth are cut.
    val lines = attrs.take(20).joinToString("\n") { attr ->
        "- ${attr.title}: ${attr.value}"
    }
    // Only a normalized code of "zh" gets the Chinese framing; every other language gets English.
    return if (normalizeAppLanguageCode(languageCode) == "zh") """
        潜台词人格背景属性（私有背景；不要机械列举、引用或逐条调用这些属性）：
        $lines
        只把它们当成生活背景、注意力、回避点和潜台词；每轮只自然用到真正相关的少数部分。
    """.trimIndent() else """
        Latent background attributes (private; do not list, quote, or invoke these attributes mechanically):
        $lines
        Treat them as lived background, attention, avoidance, and subtext. Use only the few parts that genuinely matter to the current turn.
    """.trimIndent()
}
