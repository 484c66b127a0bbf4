package cn.fenririx.confession.android.data

/**
 * The friend's drives, quantized from its background attributes as buildPersonaBackgroundPrompt
 * decodes them.
 */
internal fun personaPsychologyForFriend(friend: Friend, languageCode: String): PersonaPsychologyProfile =
    quantizePersonaPsychology(
        decodePersonaBackgroundAttributes(
            friend.personaProfileJson,
            defaultPersonaBackgroundAttributes(friend, languageCode),
            languageCode
        ),
        languageCode
    )
