package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One /api/ai/chat call whose reply is asked for in the app language: the system prompt gets the
 * "Output language: … only." line unless it already states it. visionImages are base64 images sent
 * with the request.
 */
internal suspend fun ConfessionRepository.localizedAiChat(
    token: String,
    systemPrompt: String,
    conversation: List<Pair<String, String>>,
    languageCode: String,
    maxTokens: Int,
    visionImages: List<String> = emptyList()
): Pair<String, WalletSnapshot> = withContext(Dispatchers.IO) {
    val languageLine = "Output language: ${appLanguageOption(languageCode).outputLabel} only."
    val localizedPrompt = if (systemPrompt.contains(languageLine)) systemPrompt else "$systemPrompt\n$languageLine"
    api.aiChat(
        token = token,
        systemPrompt = localizedPrompt,
        messages = conversation,
        maxTokens = maxTokens,
        visionImages = visionImages,
        languageCode = languageCode
    )
}
