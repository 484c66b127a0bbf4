/*
 * Turns the app's friends, group chats and social runtime state into one debug snapshot made of
 * titled sections of items. The function works in a fixed sequence of steps, one per section.
 * First it resolves a localized title for the section. Then it sorts one runtime collection so the
 * output order is fixed, maps each entry to an item, and passes the title and items to the append
 * helper. Every item gets a prefixed stableId, a short human title and detail line, and the whole
 * record serialized to JSON. Where the data allows, it also carries the friend ids and pair key it
 * concerns. Name lookups share one id-to-friend map, and all JSON goes through one pretty-printing
 * Gson instance.
 */
package cn.fenririx.confession.android.data

import com.google.gson.GsonBuilder

// Builds the social relationship debug snapshot: sorts friends, groups, relationship records and
// related runtime data into localized debug sections.
fun buildSocialRelationshipDebugSnapshot(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    runtime: RuntimeMetadata,
    languageCode: String
): SocialRelationshipDebugSnapshot {
    // One pretty-printing Gson instance serializes every item payload in every section, so all
    // payloadJson strings are indented multi-line JSON rather than compact single-line text.
    val gson = GsonBuilder().setPrettyPrinting().create()
    // This map from friend id to friend feeds every pair, directed and observer title below. With
    // duplicate ids, associateBy keeps the last friend in the list. An id missing from the map
    // makes the title fall back to the unknown label or to the raw id.
    val friendsById = friends.associateBy { it.id }
    val sections = mutableListOf<SocialRelationshipDebugSection>()
    // Each label call passes the same word in a fixed language order: Chinese, English, Japanese,
    // Korean, French, Italian, Arabic. A new label must keep that argument order. This one is
    // handed to every pair-title call as the text for a side that cannot be named.
    val unknownLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "未知", "unknown", "不明", "알 수 없음", "inconnu", "sconosciuto", "غير معروف")
    val membersLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "成员", "members", "メンバー", "구성원", "membres", "membri", "أعضاء")
    val scoreLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "分数", "score", "スコア", "점수", "score", "punteggio", "النقاط")
    val trustLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "信任", "trust", "信頼", "신뢰", "confiance", "fiducia", "الثقة")
    val tensionLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "紧张", "tension", "緊張", "긴장", "tension", "tensione", "التوتر")
    val readinessLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "就绪", "readiness", "準備度", "준비도", "préparation", "prontezza", "الجاهزية")
    val spamLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "刷屏", "spam", "過密", "스팸", "spam", "spam", "الإزعاج")
    // The repeat and spam labels appear in two sections, with different numbers behind them. The
    // simulation evaluation shows repetitionRisk and spamRisk, while the long-run report shows
    // repetitionPressure and spamPressure.
    val repeatLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "重复", "repeat", "重複", "반복", "répétition", "ripetizione", "التكرار")
    val leakLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "泄漏", "leak", "漏れ", "누수", "fuite", "perdita", "التسريب")
    val globalLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "全局", "global", "全体", "전체", "global", "globale", "عام")
    val pairLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "关系", "pair", "ペア", "관계", "paire", "coppia", "زوج")
    // The repair label also appears in three places: the tuning cooldown, the long-run
    // repairLagRisk and the misunderstanding cooldown repairCount.
    val repairLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "修复", "repair", "修復", "복구", "réparation", "riparazione", "إصلاح")
    val stabilityLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "稳定", "stability", "安定度", "안정도", "stabilité", "stabilità", "الاستقرار")
    val scenariosLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "场景", "scenarios", "シナリオ", "시나리오", "scénarios", "scenari", "السيناريوهات")
    val violationsLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "违规", "violations", "違反", "위반", "violations", "violazioni", "المخالفات")
    val coverageLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "覆盖", "coverage", "カバレッジ", "범위", "couverture", "copertura", "التغطية")
    val newLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "新增", "new", "新規", "신규", "nouveaux", "nuovi", "جديد")
    // In Chinese this label uses the same word as repairLabel, but it differs in the other
    // languages, so the two are kept as separate values. It is used only in the QA comparison
    // detail.
    val fixedLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "修复", "fixed", "修正済み", "수정됨", "corrigés", "corretti", "تم إصلاحه")
    val metricsLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "指标", "metrics", "指標", "지표", "métriques", "metriche", "المقاييس")
    val salienceLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "显著性", "salience", "顕著性", "현저성", "saillance", "salienza", "الأهمية")
    val budgetLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "预算", "budget", "予算", "예산", "budget", "budget", "الميزانية")
    val seesLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "看到", "sees", "が見る", "이(가) 봄", "voit", "vede", "يرى")
    // In French and Arabic this label reads the same as trustLabel. Only the confidence number in
    // perception items uses it.
    val confidenceLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "置信", "confidence", "信頼度", "신뢰도", "confiance", "confidenza", "الثقة")
    val debtLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "债务", "debt", "負債", "빚", "dette", "debito", "الدين")
    val forgivenessLabel = buildSocialRelationshipDebugSnapshotText(languageCode, "原谅", "forgiveness", "許し", "용서", "pardon", "perdono", "المسامحة")
    // This string is the title of the single cadence tuning item, not a section title. The section
    // itself is titled by socialTuningTitle further down.
    val currentCadenceTuningTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "当前社交调参",
        "current cadence tuning",
        "現在の社交調整",
        "현재 소셜 튜닝",
        "réglage social actuel",
        "taratura sociale attuale",
        "الضبط الاجتماعي الحالي"
    )
    // These two texts come from the shared UI string keys instead of the inline seven-language
    // form. Only the live QA report title uses them, choosing one by the report's isPassing flag.
    val qaPassedText = localizedUiText("liveSocialQaPassed", languageCode)
    val qaFailedText = localizedUiText("liveSocialQaFailed", languageCode)
    val friendsTitle = localizedUiText("friends", languageCode)
    // Friends are ordered by lowercased name, so "alice" and "Bob" sort as a, b instead of putting
    // capitals first. sortedBy is stable, so names that match after lowercasing keep their input
    // order. The item is tied to the friend's own id, and detail shows that id so two friends with
    // the same name can be told apart.
    val friendItems = friends
        .sortedBy { it.name.lowercase() }
        .map { friend ->
            SocialRelationshipDebugItem(
                stableId = "friend-${friend.id}",
                title = friend.name,
                detail = friend.id,
                payloadJson = gson.toJson(friend),
                relatedFriendIds = listOf(friend.id)
            )
        }
    // Sections reach the helper in the order of these append calls. Moving a block therefore moves
    // its section within the snapshot.
    buildSocialRelationshipDebugSnapshotAppend(sections, friendsTitle, friendItems)

    val groupChatTitle = localizedUiText("groupChat", languageCode)
    // Groups use the same case-insensitive name order as friends. The detail line is the member
    // count plus the members label, so three members read "3 members" in English. All member ids
    // become the related friend ids, with no check against the friend list.
    val groupItems = groupChats
        .sortedBy { it.name.lowercase() }
        .map { chat ->
            SocialRelationshipDebugItem(
                stableId = "group-${chat.id}",
                title = chat.name,
                detail = "${chat.memberIds.size} $membersLabel",
                payloadJson = gson.toJson(chat),
                relatedFriendIds = chat.memberIds
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, groupChatTitle, groupItems)

    val relationshipAxesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系轴",
        "Relationship axes",
        "関係軸",
        "관계 축",
        "Axes relationnels",
        "Assi relazione",
        "محاور العلاقة"
    )
    // toSortedMap orders the axes by pair key in ascending natural order, so the list does not
    // depend on the source map's iteration order. The pair key appears both as the raw detail and
    // as relatedPairKey, while the title turns it into names through friendsById.
    val axisItems = runtime.socialRelationAxes
        .toSortedMap()
        .map { (pairKey, axis) ->
            SocialRelationshipDebugItem(
                stableId = "axes-$pairKey",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                detail = pairKey,
                payloadJson = gson.toJson(axis),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey),
                relatedPairKey = pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, relationshipAxesTitle, axisItems)

    val episodesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系事件",
        "Relationship episodes",
        "関係エピソード",
        "관계 에피소드",
        "Épisodes relationnels",
        "Episodi relazione",
        "حلقات العلاقة"
    )
    // Episodes are grouped first by pair key in ascending order, and only within each pair are
    // they sorted newest first by createdAt. The section is therefore not globally chronological.
    // With pairs "a" and "b", an old episode of "a" still comes before a new episode of "b". The
    // actor and target ids are passed along with the pair key, so the related friends include
    // them.
    val episodeItems = runtime.socialRelationshipEpisodes
        .toSortedMap()
        .flatMap { (pairKey, episodes) ->
            episodes
                .sortedByDescending { it.createdAt }
                .map { episode ->
                    SocialRelationshipDebugItem(
                        stableId = "episode-${episode.id}",
                        title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                        detail = "${episode.eventType} | ${episode.visibility}",
                        payloadJson = gson.toJson(episode),
                        relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey, listOf(episode.actorId, episode.targetId)),
                        relatedPairKey = pairKey
                    )
                }
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, episodesTitle, episodeItems)

    val worldCandidatesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "世界候选事件",
        "World candidate events",
        "世界候補イベント",
        "세계 후보 사건",
        "Événements candidats du monde",
        "Eventi candidati mondo",
        "أحداث العالم المرشحة"
    )
    // World candidates form one flat list sorted newest first by createdAtMillis. Equal timestamps
    // keep input order because the sort is stable. Any of actor, target and witness can be null,
    // and listOfNotNull drops the missing ones before they go with the pair key.
    val worldCandidateItems = runtime.socialWorldCandidates
        .sortedByDescending { it.createdAtMillis }
        .map { candidate ->
            SocialRelationshipDebugItem(
                stableId = "candidate-${candidate.id}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, candidate.pairKey),
                detail = "${candidate.kind} | ${candidate.surface} | $scoreLabel ${candidate.score}",
                payloadJson = gson.toJson(candidate),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(
                    candidate.pairKey,
                    listOfNotNull(candidate.actorId, candidate.targetId, candidate.witnessId)
                ),
                relatedPairKey = candidate.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, worldCandidatesTitle, worldCandidateItems)

    val actionCandidatesTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "行动候选",
        "Action candidates",
        "行動候補",
        "행동 후보",
        "Actions candidates",
        "Azioni candidate",
        "الأفعال المرشحة"
    )
    // Action candidates are titled as a direction from actor to target instead of by pair, so the
    // title reflects who acts on whom. Both ids go in a plain listOf here, unlike the nullable
    // witness handling in the world candidate section.
    val actionCandidateItems = runtime.socialActionCandidates
        .sortedByDescending { it.createdAtMillis }
        .map { candidate ->
            SocialRelationshipDebugItem(
                stableId = "action-candidate-${candidate.id}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, candidate.actorId, candidate.targetId),
                detail = "${candidate.kind} | ${candidate.surface} | $scoreLabel ${candidate.score}",
                payloadJson = gson.toJson(candidate),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(candidate.pairKey, listOf(candidate.actorId, candidate.targetId)),
                relatedPairKey = candidate.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, actionCandidatesTitle, actionCandidateItems)

    val misunderstandingTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "误会状态",
        "Misunderstanding state",
        "誤解状態",
        "오해 상태",
        "État du malentendu",
        "Stato equivoco",
        "حالة سوء الفهم"
    )
    // Misunderstandings are ordered by map key but emitted as values only. The stableId then uses
    // the record's own key field, not the map key it was stored under.
    val misunderstandingItems = runtime.socialWorldMisunderstandings
        .toSortedMap()
        .values
        .map { record ->
            SocialRelationshipDebugItem(
                stableId = "misunderstanding-${record.key}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, record.pairKey),
                detail = "${record.status} | ${record.reason}",
                payloadJson = gson.toJson(record),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(
                    record.pairKey,
                    listOfNotNull(record.actorId, record.targetId, record.witnessId)
                ),
                relatedPairKey = record.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, misunderstandingTitle, misunderstandingItems)

    val normDecisionsTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "社交规范裁决",
        "Social norm decisions",
        "社交規範の裁定",
        "사회 규범 판정",
        "Décisions de normes sociales",
        "Decisioni norme sociali",
        "قرارات المعايير الاجتماعية"
    )
    // The title falls back in three steps. A pair key gives a pair title. Without one, an actor
    // and target that are both present give a directed title. Otherwise the scope's string form is
    // used, so a decision with a pair key, or with both ids, never shows its scope as the title.
    // The detail shows the decision and then the first non-null of candidateKind, actionKind and
    // scope. With candidateKind null and actionKind set, the action kind is shown.
    val normDecisionItems = runtime.socialNormDecisions
        .sortedByDescending { it.createdAtMillis }
        .map { decision ->
            SocialRelationshipDebugItem(
                stableId = "norm-decision-${decision.id}",
                title = decision.pairKey?.let {
                    buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, it)
                } ?: if (decision.actorId != null && decision.targetId != null) {
                    // Both ids were checked non-null in the condition just above, so this is the
                    // only path that builds a directed title for a norm decision.
                    buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, decision.actorId, decision.targetId)
                } else {
                    decision.scope.toString()
                },
                detail = "${decision.decision} | ${decision.candidateKind ?: decision.actionKind ?: decision.scope}",
                payloadJson = gson.toJson(decision),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(decision.pairKey ?: "", listOfNotNull(decision.actorId, decision.targetId)),
                relatedPairKey = decision.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, normDecisionsTitle, normDecisionItems)

    val userStateTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "用户关系状态",
        "User relationship state",
        "ユーザー関係状態",
        "사용자 관계 상태",
        "État relationnel utilisateur",
        "Stato relazione utente",
        "حالة علاقة المستخدم"
    )
    // User states carry no timestamp in use here, so they sort by the English summary, with
    // friendId breaking ties. Two states with equal summaries then appear in friend id order. The
    // title is the friend's name, or the raw friendId when that friend is not in the list. The
    // detail shows posture plus the trust and tension axis values.
    val userStateItems = runtime.userRelationshipStates.values
        .sortedWith(
            compareBy<UserAIRelationshipState> { it.summaryEn }
                .thenBy { it.friendId }
        )
        .map { state ->
            SocialRelationshipDebugItem(
                stableId = "user-relationship-${state.friendId}",
                title = friendsById[state.friendId]?.name ?: state.friendId,
                detail = "${state.posture} | $trustLabel ${state.axes.trust} | $tensionLabel ${state.axes.tension}",
                payloadJson = gson.toJson(state),
                relatedFriendIds = listOf(state.friendId)
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, userStateTitle, userStateItems)

    val debugTimelineTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "调试时间线",
        "Debug timeline",
        "デバッグタイムライン",
        "디버그 타임라인",
        "Chronologie de débogage",
        "Timeline debug",
        "الخط الزمني للتصحيح"
    )
    // Timeline entries use the same three-step title fallback as norm decisions: pair title, then
    // directed title, then the entry kind. The detail always shows kind and relatedId whichever
    // title was chosen. Entries sort newest first by createdAtMillis.
    val debugTimelineItems = runtime.socialDebugTimeline
        .sortedByDescending { it.createdAtMillis }
        .map { entry ->
            SocialRelationshipDebugItem(
                stableId = "debug-timeline-${entry.id}",
                title = entry.pairKey?.let {
                    buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, it)
                } ?: if (entry.actorId != null && entry.targetId != null) {
                    buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, entry.actorId, entry.targetId)
                } else {
                    entry.kind.toString()
                },
                detail = "${entry.kind} | ${entry.relatedId}",
                payloadJson = gson.toJson(entry),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(entry.pairKey ?: "", listOfNotNull(entry.actorId, entry.targetId)),
                relatedPairKey = entry.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, debugTimelineTitle, debugTimelineItems)

    val simulationTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "仿真评测",
        "Simulation evaluation",
        "シミュレーション評価",
        "시뮬레이션 평가",
        "Évaluation de simulation",
        "Valutazione simulazione",
        "تقييم المحاكاة"
    )
    // The evaluation is a single nullable value, so listOfNotNull yields zero or one item. Its
    // stableId embeds evaluatedAtMillis, so a new evaluation run gets a new id. No related friends
    // or pair key are set, because the evaluation covers the whole system.
    val simulationItems = listOfNotNull(runtime.socialSimulationEvaluation).map { evaluation ->
        SocialRelationshipDebugItem(
            stableId = "simulation-evaluation-${evaluation.evaluatedAtMillis}",
            title = "$readinessLabel ${evaluation.readinessScore}",
            detail = "$spamLabel ${evaluation.spamRisk} | $repeatLabel ${evaluation.repetitionRisk} | $leakLabel ${evaluation.internalLeakRisk}",
            payloadJson = gson.toJson(evaluation)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, simulationTitle, simulationItems)
    val socialTuningTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "社交调参",
        "Social tuning",
        "社交調整",
        "소셜 튜닝",
        "Réglage social",
        "Taratura sociale",
        "الضبط الاجتماعي"
    )
    // Unlike the sections around it, this one always holds exactly one item, since the tuning
    // profile is read without a null check. The detail shows the three normalized cooldowns with
    // an "h" suffix. For example, 6, 24 and 12 read "global 6h | pair 24h | repair 12h".
    val socialTuningItems = listOf(
        SocialRelationshipDebugItem(
            stableId = "social-cadence-tuning-profile",
            title = currentCadenceTuningTitle,
            detail = "$globalLabel ${runtime.socialCadenceTuningProfile.normalizedGlobalCandidateCooldownHours}h | $pairLabel ${runtime.socialCadenceTuningProfile.normalizedPairCandidateCooldownHours}h | $repairLabel ${runtime.socialCadenceTuningProfile.normalizedRepairCooldownHours}h",
            payloadJson = gson.toJson(runtime.socialCadenceTuningProfile)
        )
    )
    buildSocialRelationshipDebugSnapshotAppend(sections, socialTuningTitle, socialTuningItems)
    val longRunTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "长期回放评测",
        "Long-run replay evaluation",
        "長期リプレイ評価",
        "장기 리플레이 평가",
        "Évaluation de relecture longue",
        "Valutazione replay lungo",
        "تقييم الإعادة طويلة المدى"
    )
    // This section also has zero or one item. The stableId is keyed by generatedAtMillis, and the
    // title leads with the stability score.
    val longRunItems = listOfNotNull(runtime.socialSystemTuningReport).map { report ->
        SocialRelationshipDebugItem(
            stableId = "social-system-tuning-${report.generatedAtMillis}",
            title = "$stabilityLabel ${report.stabilityScore}",
            detail = "$spamLabel ${report.spamPressure} | $repeatLabel ${report.repetitionPressure} | $repairLabel ${report.repairLagRisk}",
            payloadJson = gson.toJson(report)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, longRunTitle, longRunItems)
    val liveQaReportTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "Live QA 报告",
        "Live QA report",
        "ライブQAレポート",
        "라이브 QA 보고서",
        "Rapport QA en direct",
        "Report QA live",
        "تقرير الاختبار المباشر"
    )
    // The QA report's stableId uses the simulated day count, so a 30-day run gets
    // "live-social-qa-30d". Two reports of equal length would share it. The coverage figure is
    // four counts joined by slashes in a fixed order: group chat scenes, moment scenes, private
    // actions, offscreen actions. For example, 4, 2, 7 and 1 show as "4/2/7/1".
    val liveQaReportItems = listOfNotNull(runtime.liveSocialQaReport).map { report ->
        SocialRelationshipDebugItem(
            stableId = "live-social-qa-${report.daysSimulated}d",
            title = "${if (report.isPassing) qaPassedText else qaFailedText} ${report.daysSimulated}d",
            detail = "$scenariosLabel ${report.scenarioReports.size} | $violationsLabel ${report.violations.size} | $coverageLabel ${report.coverage.groupChatSceneCount}/${report.coverage.momentSceneCount}/${report.coverage.privateActionCount}/${report.coverage.offscreenActionCount}",
            payloadJson = gson.toJson(report)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, liveQaReportTitle, liveQaReportItems)
    val liveQaComparisonTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "Live QA 基线对比",
        "Live QA baseline comparison",
        "ライブQAベースライン比較",
        "라이브 QA 기준 비교",
        "Comparaison de référence QA",
        "Confronto baseline QA",
        "مقارنة خط أساس الاختبار"
    )
    // The comparison verdict's string form is the title. The detail counts new risks, fixed risks
    // and threshold changes, each after its localized label.
    val liveQaComparisonItems = listOfNotNull(runtime.liveSocialQaComparison).map { comparison ->
        SocialRelationshipDebugItem(
            stableId = "live-social-qa-comparison-${comparison.generatedAtMillis}",
            title = comparison.verdict.toString(),
            detail = "$newLabel ${comparison.newRisks.size} | $fixedLabel ${comparison.fixedRisks.size} | $metricsLabel ${comparison.thresholdChanges.size}",
            payloadJson = gson.toJson(comparison)
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, liveQaComparisonTitle, liveQaComparisonItems)
    val timestampsTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "调度时间戳",
        "Schedule timestamps",
        "スケジュール時刻",
        "스케줄 타임스탬프",
        "Horodatages de planification",
        "Timestamp pianificazione",
        "طوابع وقت الجدولة"
    )
    // Only the timestamps that are set become items, and they always appear in this listed order.
    // Each property name is used as stableId suffix, title and payload key alike. Renaming one
    // string therefore changes the item's id. The payload is a small key and value map, not a
    // runtime object.
    val timestampItems = listOfNotNull(
        runtime.socialWorldLastCandidateAt?.let { "socialWorldLastCandidateAt" to it },
        runtime.socialWorldLastTickAt?.let { "socialWorldLastTickAt" to it },
        runtime.socialMemoryLastConsolidatedAt?.let { "socialMemoryLastConsolidatedAt" to it },
        runtime.privateBeliefLastExchangeAt?.let { "privateBeliefLastExchangeAt" to it }
    ).map { (key, value) ->
        SocialRelationshipDebugItem(
            stableId = "date-$key",
            title = key,
            detail = value.toString(),
            payloadJson = gson.toJson(mapOf("key" to key, "value" to value))
        )
    }
    buildSocialRelationshipDebugSnapshotAppend(sections, timestampsTitle, timestampItems)

    val sharedMemoryTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "共同记忆片段",
        "Shared memory fragments",
        "共有記憶断片",
        "공유 기억 조각",
        "Fragments de mémoire partagée",
        "Frammenti memoria condivisa",
        "شذرات الذاكرة المشتركة"
    )
    // Shared memory fragments sort newest first by when they ended (endedAtMillis), not when they
    // began. Only the pair key supplies related friends, because fragments are passed no actor or
    // target ids here.
    val sharedMemoryItems = runtime.socialMemoryFragments
        .sortedByDescending { it.endedAtMillis }
        .map { fragment ->
            SocialRelationshipDebugItem(
                stableId = "memory-fragment-${fragment.id}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, fragment.pairKey),
                detail = "${fragment.dominantEventType} | $salienceLabel ${fragment.salience}",
                payloadJson = gson.toJson(fragment),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(fragment.pairKey),
                relatedPairKey = fragment.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, sharedMemoryTitle, sharedMemoryItems)

    val narrativeTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系叙事",
        "Relationship narrative",
        "関係ナラティブ",
        "관계 서사",
        "Récit relationnel",
        "Narrazione relazione",
        "سرد العلاقة"
    )
    // Narratives are ordered by pair key, like axes and arcs. The detail shows only the summary's
    // posture, and the full summary is in the JSON payload.
    val narrativeItems = runtime.socialRelationshipNarratives
        .toSortedMap()
        .map { (pairKey, summary) ->
            SocialRelationshipDebugItem(
                stableId = "narrative-$pairKey",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                detail = summary.posture.toString(),
                payloadJson = gson.toJson(summary),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey),
                relatedPairKey = pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, narrativeTitle, narrativeItems)

    val misunderstandingCooldownTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "误会冷却",
        "Misunderstanding cooldown",
        "誤解クールダウン",
        "오해 쿨다운",
        "Délai du malentendu",
        "Cooldown equivoco",
        "تهدئة سوء الفهم"
    )
    // Cooldown records are sorted by map key and emitted as values, like misunderstandings. The
    // longer "misunderstanding-cooldown-" prefix keeps their stableIds apart from the
    // misunderstanding section's ids. The detail pairs the reason with the repair count.
    val misunderstandingCooldownItems = runtime.socialMisunderstandingCooldowns
        .toSortedMap()
        .values
        .map { record ->
            SocialRelationshipDebugItem(
                stableId = "misunderstanding-cooldown-${record.key}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, record.pairKey),
                detail = "${record.reason} | $repairLabel ${record.repairCount}",
                payloadJson = gson.toJson(record),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(record.pairKey),
                relatedPairKey = record.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, misunderstandingCooldownTitle, misunderstandingCooldownItems)

    val arcTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "关系弧线",
        "Relationship arc",
        "関係アーク",
        "관계 아크",
        "Arc relationnel",
        "Arco relazione",
        "قوس العلاقة"
    )
    // Arcs follow the pair-key ordering of axes and narratives. The detail shows the arc phase and
    // the remaining budget.
    val arcItems = runtime.socialRelationshipArcs
        .toSortedMap()
        .map { (pairKey, arc) ->
            SocialRelationshipDebugItem(
                stableId = "arc-$pairKey",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, pairKey),
                detail = "${arc.phase} | $budgetLabel ${arc.budgetRemaining}",
                payloadJson = gson.toJson(arc),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(pairKey),
                relatedPairKey = pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, arcTitle, arcItems)

    val perceptionTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "主观感知",
        "Subjective perception",
        "主観的認知",
        "주관적 인식",
        "Perception subjective",
        "Percezione soggettiva",
        "الإدراك الذاتي"
    )
    // The perception title has three parts: the observer's name (or raw observerId when unknown),
    // the localized "sees" word, and the pair title of what is observed. Records sort newest first
    // by observedAtMillis. The observer is added to the related friends alongside the pair.
    val perceptionItems = runtime.socialPerceptionRecords
        .sortedByDescending { it.observedAtMillis }
        .map { record ->
            SocialRelationshipDebugItem(
                stableId = "perception-${record.id}",
                title = "${friendsById[record.observerId]?.name ?: record.observerId} $seesLabel ${buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, record.pairKey)}",
                detail = "${record.access} | ${record.valence} | $confidenceLabel ${record.confidence}",
                payloadJson = gson.toJson(record),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(record.pairKey, listOf(record.observerId)),
                relatedPairKey = record.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, perceptionTitle, perceptionItems)

    val clarificationTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "私下澄清",
        "Private clarification",
        "私的な確認",
        "사적 해명",
        "Clarification privée",
        "Chiarimento privato",
        "توضيح خاص"
    )
    // Private clarifications sort newest first by createdAtMillis. Both the observer and the
    // counterpart are passed as extra related ids, next to the pair key.
    val clarificationItems = runtime.privateBeliefExchanges
        .sortedByDescending { it.createdAtMillis }
        .map { exchange ->
            SocialRelationshipDebugItem(
                stableId = "private-belief-${exchange.id}",
                title = buildSocialRelationshipDebugSnapshotPairTitle(unknownLabel, friendsById, exchange.pairKey),
                detail = "${exchange.status} | $scoreLabel ${exchange.score}",
                payloadJson = gson.toJson(exchange),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(exchange.pairKey, listOf(exchange.observerId, exchange.counterpartId)),
                relatedPairKey = exchange.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, clarificationTitle, clarificationItems)

    val disclosureTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "披露边界",
        "Disclosure boundary",
        "開示境界",
        "공개 경계",
        "Limite de divulgation",
        "Confine divulgazione",
        "حد الإفصاح"
    )
    // Boundaries are sorted by map key and titled as a direction from source to recipient, because
    // disclosure runs one way. The stableId uses the boundary's storageKey, not the map key.
    val disclosureItems = runtime.trustDisclosureBoundaries
        .toSortedMap()
        .values
        .map { boundary ->
            SocialRelationshipDebugItem(
                stableId = "trust-boundary-${boundary.storageKey}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, boundary.sourceId, boundary.recipientId),
                detail = "${boundary.allowedDisclosure} | $trustLabel ${boundary.trustScore}",
                payloadJson = gson.toJson(boundary),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(boundary.pairKey, listOf(boundary.sourceId, boundary.recipientId)),
                relatedPairKey = boundary.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, disclosureTitle, disclosureItems)

    val repairIntentionTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "修复意图",
        "Repair intention",
        "修復意図",
        "복구 의도",
        "Intention de réparation",
        "Intenzione riparazione",
        "نية الإصلاح"
    )
    // Repair intentions are ordered newest first by updatedAtMillis rather than a creation time. A
    // recently changed intention therefore rises to the top even if it was created long ago.
    val repairIntentionItems = runtime.repairIntentions
        .sortedByDescending { it.updatedAtMillis }
        .map { intention ->
            SocialRelationshipDebugItem(
                stableId = "repair-intention-${intention.id}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, intention.actorId, intention.targetId),
                detail = "${intention.status} | ${intention.strategy}",
                payloadJson = gson.toJson(intention),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(intention.pairKey, listOf(intention.actorId, intention.targetId)),
                relatedPairKey = intention.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, repairIntentionTitle, repairIntentionItems)

    val repairDebtTitle = buildSocialRelationshipDebugSnapshotText(
        languageCode,
        "修复债务",
        "Repair debt",
        "修復負債",
        "복구 부채",
        "Dette de réparation",
        "Debito riparazione",
        "دين الإصلاح"
    )
    // Repair debts are sorted by map key and keyed by storageKey, like disclosure boundaries. The
    // detail shows the debt score next to the forgiveness readiness of the same actor-to-target
    // direction.
    val repairDebtItems = runtime.repairDebts
        .toSortedMap()
        .values
        .map { debt ->
            SocialRelationshipDebugItem(
                stableId = "repair-debt-${debt.storageKey}",
                title = buildSocialRelationshipDebugSnapshotDirectedTitle(friendsById, debt.actorId, debt.targetId),
                detail = "$debtLabel ${debt.debtScore} | $forgivenessLabel ${debt.forgivenessReadiness}",
                payloadJson = gson.toJson(debt),
                relatedFriendIds = buildSocialRelationshipDebugSnapshotPairIds(debt.pairKey, listOf(debt.actorId, debt.targetId)),
                relatedPairKey = debt.pairKey
            )
        }
    buildSocialRelationshipDebugSnapshotAppend(sections, repairDebtTitle, repairDebtItems)

    // The mutable list built above is handed to the snapshot. The sections appear in the order
    // their blocks ran, from friends first to repair debts last.
    return SocialRelationshipDebugSnapshot(sections = sections)
}
