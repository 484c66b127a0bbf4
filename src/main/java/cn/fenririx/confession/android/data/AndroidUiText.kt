package cn.fenririx.confession.android.data

// Supplemental UI text translations, one entry per UI key.

internal val androidSupplementalUiTextTranslations = listOf(
    AndroidUiTextTranslations(
        key = "email",
        ja = "電子メール",
        ko = "이메일",
        frCa = "Courriel",
        itCh = "E-mail",
        ar = "البريد الإلكتروني"
    ),
    AndroidUiTextTranslations(
        key = "logout",
        ja = "ログアウト",
        ko = "로그아웃",
        frCa = "Déconnexion",
        itCh = "Esci",
        ar = "تسجيل الخروج"
    ),
    AndroidUiTextTranslations(
        key = "balance",
        ja = "残高",
        ko = "잔액",
        frCa = "Solde",
        itCh = "Saldo",
        ar = "الرصيد"
    ),
    AndroidUiTextTranslations(
        key = "tokenBalance",
        ja = "トークン残高",
        ko = "토큰 잔액",
        frCa = "Solde des jetons",
        itCh = "Saldo dei gettoni",
        ar = "رصيد الرمز المميز"
    ),
    AndroidUiTextTranslations(
        key = "recharge",
        ja = "リチャージ",
        ko = "재충전",
        frCa = "Recharger",
        itCh = "Ricaricare",
        ar = "إعادة الشحن"
    ),
    AndroidUiTextTranslations(
        key = "iapLoading",
        ja = "Google Playの商品を読み込み中...",
        ko = "Google Play 상품을 불러오는 중...",
        frCa = "Chargement des produits Google Play...",
        itCh = "Caricamento dei prodotti Google Play...",
        ar = "جارٍ تحميل منتجات Google Play..."
    ),
    AndroidUiTextTranslations(
        key = "iapNoProducts",
        ja = "購入可能な商品がありません",
        ko = "구매 가능한 상품이 없습니다",
        frCa = "Aucun produit disponible",
        itCh = "Nessun prodotto disponibile",
        ar = "لا توجد منتجات متاحة"
    ),
    AndroidUiTextTranslations(
        key = "iapProcessing",
        ja = "購入を処理中...",
        ko = "구매를 처리하는 중...",
        frCa = "Traitement de l’achat...",
        itCh = "Elaborazione dell’acquisto...",
        ar = "جارٍ معالجة الشراء..."
    ),
    AndroidUiTextTranslations(
        key = "buyWithGooglePlay",
        ja = "Google Playで購入",
        ko = "Google Play로 구매",
        frCa = "Acheter avec Google Play",
        itCh = "Acquista con Google Play",
        ar = "الشراء عبر Google Play"
    ),
    AndroidUiTextTranslations(
        key = "googlePlayBillingNotice",
        ja = "トークンは消耗型デジタル商品です。購入と払い戻しはGoogle Playで処理され、残高は現在のConfessionアカウントに紐づきます。",
        ko = "토큰은 소모성 디지털 상품입니다. 구매와 환불은 Google Play에서 처리되며 잔액은 현재 Confession 계정에 연결됩니다.",
        frCa = "Les tokens sont des biens numériques consommables. L’achat et les remboursements sont gérés par Google Play, et le solde est lié au compte Confession actuel.",
        itCh = "I token sono beni digitali consumabili. Acquisti e rimborsi sono gestiti da Google Play e il saldo è legato all’account Confession corrente.",
        ar = "الرموز منتجات رقمية قابلة للاستهلاك. تتم عمليات الشراء والاسترداد عبر Google Play ويرتبط الرصيد بحساب Confession الحالي."
    ),
    AndroidUiTextTranslations(
        key = "reportAiContent",
        ja = "AIコンテンツを報告",
        ko = "AI 콘텐츠 신고",
        frCa = "Signaler le contenu IA",
        itCh = "Segnala contenuto IA",
        ar = "الإبلاغ عن محتوى الذكاء الاصطناعي"
    ),
    AndroidUiTextTranslations(
        key = "appearance",
        ja = "外観",
        ko = "화면",
        frCa = "Apparence",
        itCh = "Aspetto",
        ar = "المظهر"
    ),
    AndroidUiTextTranslations(
        key = "appearanceLight",
        ja = "ライトモード",
        ko = "밝은 모드",
        frCa = "Mode clair",
        itCh = "Modalità chiara",
        ar = "الوضع الفاتح"
    ),
    AndroidUiTextTranslations(
        key = "appearanceDark",
        ja = "ダークモード",
        ko = "야간 모드",
        frCa = "Mode sombre",
        itCh = "Modalità scura",
        ar = "الوضع الداكن"
    ),
    AndroidUiTextTranslations(
        key = "personaBackground",
        ja = "人格背景",
        ko = "페르소나 배경",
        frCa = "Arrière-plan du persona",
        itCh = "Background persona",
        ar = "خلفية الشخصية"
    ),
    AndroidUiTextTranslations(
        key = "personaBackgroundEvent",
        ja = "人格背景イベント",
        ko = "페르소나 배경 사건",
        frCa = "Événement d’arrière-plan du persona",
        itCh = "Evento background persona",
        ar = "حدث خلفية الشخصية"
    ),
    AndroidUiTextTranslations(
        key = "aiChatTraceLabel",
        ja = "AIチャット",
        ko = "AI 채팅",
        frCa = "Chat IA",
        itCh = "Chat IA",
        ar = "دردشة الذكاء الاصطناعي"
    ),
    AndroidUiTextTranslations(
        key = "systemPromptLabel",
        ja = "システムプロンプト",
        ko = "시스템 프롬프트",
        frCa = "Prompt système",
        itCh = "Prompt di sistema",
        ar = "مطالبة النظام"
    ),
    AndroidUiTextTranslations(
        key = "userPromptShapeLabel",
        ja = "ユーザープロンプト形式",
        ko = "사용자 프롬프트 형식",
        frCa = "Forme du prompt utilisateur",
        itCh = "Forma del prompt utente",
        ar = "شكل مطالبة المستخدم"
    ),
    AndroidUiTextTranslations(
        key = "runtimeTraceEmpty",
        ja = "AI呼び出し記録はまだありません。",
        ko = "아직 AI 호출 기록이 없습니다.",
        frCa = "Aucune trace d’appel IA pour le moment.",
        itCh = "Ancora nessuna traccia di chiamate IA.",
        ar = "لا توجد سجلات لاستدعاءات الذكاء الاصطناعي بعد."
    ),
    AndroidUiTextTranslations(
        key = "clearRuntimeTrace",
        ja = "実行ログを消去",
        ko = "실행 로그 지우기",
        frCa = "Effacer le journal d’exécution",
        itCh = "Cancella log runtime",
        ar = "مسح سجل التشغيل"
    ),
    AndroidUiTextTranslations(
        key = "eventTier",
        ja = "イベント階層",
        ko = "이벤트 등급",
        frCa = "Niveau d’événement",
        itCh = "Livello evento",
        ar = "مستوى الحدث"
    ),
    AndroidUiTextTranslations(
        key = "stateBefore",
        ja = "変更前の状態",
        ko = "변경 전 상태",
        frCa = "État avant",
        itCh = "Stato prima",
        ar = "الحالة قبل"
    ),
    AndroidUiTextTranslations(
        key = "stateAfter",
        ja = "変更後の状態",
        ko = "변경 후 상태",
        frCa = "État après",
        itCh = "Stato dopo",
        ar = "الحالة بعد"
    ),
    AndroidUiTextTranslations(
        key = "metadata",
        ja = "メタデータ",
        ko = "메타데이터",
        frCa = "Métadonnées",
        itCh = "Metadati",
        ar = "البيانات الوصفية"
    ),
    AndroidUiTextTranslations(
        key = "tokensUnit",
        ja = "トークン",
        ko = "토큰",
        frCa = "jetons",
        itCh = "token",
        ar = "رموز"
    ),
    AndroidUiTextTranslations(
        key = "backupExported",
        ja = "バックアップを書き出しました",
        ko = "백업을 내보냈습니다",
        frCa = "Sauvegarde exportée",
        itCh = "Backup esportato",
        ar = "تم تصدير النسخة الاحتياطية"
    ),
    AndroidUiTextTranslations(
        key = "backupRestored",
        ja = "バックアップを復元しました",
        ko = "백업이 복원되었습니다",
        frCa = "Sauvegarde restaurée",
        itCh = "Backup ripristinato",
        ar = "تمت استعادة النسخة الاحتياطية"
    ),
    AndroidUiTextTranslations(
        key = "backupExportFailed",
        ja = "書き出しに失敗しました: {0}",
        ko = "내보내기 실패: {0}",
        frCa = "Échec de l’exportation : {0}",
        itCh = "Esportazione non riuscita: {0}",
        ar = "فشل التصدير: {0}"
    ),
    AndroidUiTextTranslations(
        key = "backupRestoreFailed",
        ja = "復元に失敗しました: {0}",
        ko = "복원 실패: {0}",
        frCa = "Échec de la restauration : {0}",
        itCh = "Ripristino non riuscito: {0}",
        ar = "فشلت الاستعادة: {0}"
    ),
    AndroidUiTextTranslations(
        key = "unknownError",
        ja = "不明なエラー",
        ko = "알 수 없는 오류",
        frCa = "Erreur inconnue",
        itCh = "Errore sconosciuto",
        ar = "خطأ غير معروف"
    ),
    AndroidUiTextTranslations(
        key = "relationshipDebugTitle",
        ja = "AI友達関係デバッグ",
        ko = "AI 친구 관계 디버그",
        frCa = "Débogage des relations d’amis IA",
        itCh = "Debug relazioni amici IA",
        ar = "تصحيح علاقات أصدقاء الذكاء الاصطناعي"
    ),
    AndroidUiTextTranslations(
        key = "relationshipDebugSubtitle",
        ja = "友達同士の関係状態を詳しく確認",
        ko = "친구 간 관계 상태 전체 보기",
        frCa = "Inspecter l’état complet des relations entre amis",
        itCh = "Esamina lo stato completo delle relazioni tra amici",
        ar = "فحص حالة العلاقات الكاملة بين الأصدقاء"
    ),
    AndroidUiTextTranslations(
        key = "relationshipDebugOverview",
        ja = "概要",
        ko = "개요",
        frCa = "Aperçu",
        itCh = "Panoramica",
        ar = "نظرة عامة"
    ),
    AndroidUiTextTranslations(
        key = "relationshipDebugFilters",
        ja = "フィルター",
        ko = "필터",
        frCa = "Filtres",
        itCh = "Filtri",
        ar = "عوامل التصفية"
    ),
    AndroidUiTextTranslations(
        key = "relationshipDebugItems",
        ja = "{0}件",
        ko = "{0}개 항목",
        frCa = "{0} éléments",
        itCh = "{0} elementi",
        ar = "{0} عناصر"
    ),
    AndroidUiTextTranslations(
        key = "relationshipDebugFilteredItems",
        ja = "フィルター中 {0}件",
        ko = "필터됨 {0}개",
        frCa = "{0} filtrés",
        itCh = "{0} filtrati",
        ar = "{0} تمت تصفيتها"
    ),
    AndroidUiTextTranslations(
        key = "relationshipDebugSearch",
        ja = "名前、フィールド、JSONを検索",
        ko = "이름, 필드 또는 JSON 검색",
        frCa = "Rechercher noms, champs ou JSON",
        itCh = "Cerca nomi, campi o JSON",
        ar = "البحث في الأسماء أو الحقول أو JSON"
    ),
    AndroidUiTextTranslations(
        key = "socialReplaySection",
        ja = "長期リプレイ",
        ko = "장기 리플레이",
        frCa = "Relecture longue durée",
        itCh = "Replay a lungo termine",
        ar = "إعادة طويلة المدى"
    ),
    AndroidUiTextTranslations(
        key = "socialReplay7d",
        ja = "7日リプレイ",
        ko = "7일 재생",
        frCa = "Relecture 7 j",
        itCh = "Replay 7g",
        ar = "إعادة 7 أيام"
    ),
    AndroidUiTextTranslations(
        key = "socialReplay30d",
        ja = "30日リプレイ",
        ko = "30일 재생",
        frCa = "Relecture 30 j",
        itCh = "Replay 30g",
        ar = "إعادة 30 يومًا"
    ),
    AndroidUiTextTranslations(
        key = "socialReplayStability",
        ja = "安定度 {0}",
        ko = "안정도 {0}",
        frCa = "Stabilité {0}",
        itCh = "Stabilità {0}",
        ar = "الاستقرار {0}"
    ),
    AndroidUiTextTranslations(
        key = "socialReplayPressures",
        ja = "スパム/重複/修復 {0}/{1}/{2}",
        ko = "스팸/반복/복구 {0}/{1}/{2}",
        frCa = "Spam/répétition/réparation {0}/{1}/{2}",
        itCh = "Spam/ripetizione/riparazione {0}/{1}/{2}",
        ar = "إزعاج/تكرار/إصلاح {0}/{1}/{2}"
    ),
    AndroidUiTextTranslations(
        key = "socialCadenceTuningCurrent",
        ja = "現在の調整: 全体 {0}h · ペア {1}h · 修復 {2}h · 候補 {3}",
        ko = "현재 튜닝: 전체 {0}h · 관계 {1}h · 복구 {2}h · 후보 {3}",
        frCa = "Réglage actuel : global {0}h · paire {1}h · réparation {2}h · pool {3}",
        itCh = "Taratura attuale: globale {0}h · coppia {1}h · riparazione {2}h · pool {3}",
        ar = "الضبط الحالي: عام {0}س · زوج {1}س · إصلاح {2}س · مجموعة {3}"
    ),
    AndroidUiTextTranslations(
        key = "socialReplayRecommendedTuning",
        ja = "推奨調整: 全体 {0}h · ペア {1}h · 修復 {2}h · 候補 {3}",
        ko = "권장 튜닝: 전체 {0}h · 관계 {1}h · 복구 {2}h · 후보 {3}",
        frCa = "Réglage recommandé : global {0}h · paire {1}h · réparation {2}h · pool {3}",
        itCh = "Taratura consigliata: globale {0}h · coppia {1}h · riparazione {2}h · pool {3}",
        ar = "الضبط المقترح: عام {0}س · زوج {1}س · إصلاح {2}س · مجموعة {3}"
    ),
    AndroidUiTextTranslations(
        key = "socialReplayApplyTuning",
        ja = "推奨調整を適用",
        ko = "권장 튜닝 적용",
        frCa = "Appliquer le réglage recommandé",
        itCh = "Applica taratura consigliata",
        ar = "تطبيق الضبط المقترح"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaSection",
        ja = "Live Social QA",
        ko = "라이브 소셜 QA",
        frCa = "QA sociale en direct",
        itCh = "QA social live",
        ar = "اختبار اجتماعي مباشر"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQa7d",
        ja = "QA 7日",
        ko = "QA 7일",
        frCa = "QA 7 j",
        itCh = "QA 7g",
        ar = "اختبار QA 7 أيام"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQa30d",
        ja = "QA 30日",
        ko = "QA 30일",
        frCa = "QA 30 j",
        itCh = "QA 30g",
        ar = "اختبار QA 30 يومًا"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaSetBaseline",
        ja = "ベースラインに設定",
        ko = "기준으로 설정",
        frCa = "Définir comme référence",
        itCh = "Imposta come baseline",
        ar = "تعيين كخط أساس"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaExport",
        ja = "QAレポートを書き出す",
        ko = "QA 보고서 내보내기",
        frCa = "Exporter le rapport QA",
        itCh = "Esporta report QA",
        ar = "تصدير تقرير QA"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaExportComparison",
        ja = "差分を書き出す",
        ko = "차이 내보내기",
        frCa = "Exporter le diff",
        itCh = "Esporta diff",
        ar = "تصدير الفروقات"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaPassed",
        ja = "成功",
        ko = "통과",
        frCa = "Réussi",
        itCh = "Superato",
        ar = "نجح"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaFailed",
        ja = "失敗",
        ko = "실패",
        frCa = "Échec",
        itCh = "Non riuscito",
        ar = "فشل"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaStatus",
        ja = "{0} · {1}日 · シナリオ {2} · リスク {3}",
        ko = "{0} · {1}일 · 시나리오 {2} · 위험 {3}",
        frCa = "{0} · {1} j · scénarios {2} · risques {3}",
        itCh = "{0} · {1}g · scenari {2} · rischi {3}",
        ar = "{0} · {1} يوم · السيناريوهات {2} · المخاطر {3}"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaCoverage",
        ja = "カバレッジ: グループ {0} · モーメント {1} · 個別 {2} · 画面外 {3}",
        ko = "범위: 그룹 {0} · 모먼트 {1} · 개인 {2} · 화면 밖 {3}",
        frCa = "Couverture : groupe {0} · moments {1} · privé {2} · hors écran {3}",
        itCh = "Copertura: gruppo {0} · momenti {1} · privato {2} · fuori schermo {3}",
        ar = "التغطية: المجموعة {0} · اللحظات {1} · الخاص {2} · خارج الشاشة {3}"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaRisk",
        ja = "リスク: スパム {0} · 重複 {1} · 修復 {2} · 漏れ {3}",
        ko = "위험: 스팸 {0} · 반복 {1} · 복구 {2} · 누수 {3}",
        frCa = "Risques : spam {0} · répétition {1} · réparation {2} · fuites {3}",
        itCh = "Rischio: spam {0} · ripetizioni {1} · riparazioni {2} · perdite {3}",
        ar = "المخاطر: رسائل مزعجة {0} · تكرار {1} · إصلاح {2} · تسريبات {3}"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaBaseline",
        ja = "ベースライン: {0}日 · {1}",
        ko = "기준: {0}일 · {1}",
        frCa = "Référence : {0} j · {1}",
        itCh = "Baseline: {0}g · {1}",
        ar = "خط الأساس: {0} يوم · {1}"
    ),
    AndroidUiTextTranslations(
        key = "liveSocialQaComparison",
        ja = "比較: {0} · 新規 {1} · 修正 {2} · 指標 {3}",
        ko = "비교: {0} · 신규 {1} · 수정 {2} · 지표 {3}",
        frCa = "Comparaison : {0} · nouveaux {1} · corrigés {2} · métriques {3}",
        itCh = "Confronto: {0} · nuovi {1} · corretti {2} · metriche {3}",
        ar = "المقارنة: {0} · جديد {1} · تم إصلاحه {2} · المقاييس {3}"
    ),
    AndroidUiTextTranslations(
        key = "allFriends",
        ja = "すべての友達",
        ko = "모든 친구",
        frCa = "Tous les amis",
        itCh = "Tutti gli amici",
        ar = "كل الأصدقاء"
    ),
    AndroidUiTextTranslations(
        key = "allPairs",
        ja = "すべてのペア",
        ko = "모든 관계쌍",
        frCa = "Toutes les paires",
        itCh = "Tutte le coppie",
        ar = "كل الأزواج"
    ),
    AndroidUiTextTranslations(
        key = "clearFilters",
        ja = "フィルターをクリア",
        ko = "필터 지우기",
        frCa = "Effacer les filtres",
        itCh = "Cancella filtri",
        ar = "مسح عوامل التصفية"
    ),
    AndroidUiTextTranslations(
        key = "exportSnapshot",
        ja = "スナップショットを書き出す",
        ko = "스냅샷 내보내기",
        frCa = "Exporter l’instantané",
        itCh = "Esporta istantanea",
        ar = "تصدير اللقطة"
    ),
    AndroidUiTextTranslations(
        key = "copyJSON",
        ja = "JSONをコピー",
        ko = "JSON 복사",
        frCa = "Copier le JSON",
        itCh = "Copia JSON",
        ar = "نسخ JSON"
    ),
    AndroidUiTextTranslations(
        key = "jsonCopied",
        ja = "JSONをコピーしました",
        ko = "JSON이 복사되었습니다",
        frCa = "JSON copié",
        itCh = "JSON copiato",
        ar = "تم نسخ JSON"
    ),
    AndroidUiTextTranslations(
        key = "noDebugData",
        ja = "友達関係デバッグデータはまだありません",
        ko = "아직 친구 관계 디버그 데이터가 없습니다",
        frCa = "Aucune donnée de débogage des relations pour le moment",
        itCh = "Nessun dato di debug delle relazioni ancora",
        ar = "لا توجد بيانات تصحيح لعلاقات الأصدقاء بعد"
    ),
    AndroidUiTextTranslations(
        key = "socialRelationsEmpty",
        ja = "AIフレンドを2人以上作成すると、関係を確認できます。",
        ko = "AI 친구를 두 명 이상 만들면 관계를 볼 수 있습니다.",
        frCa = "Créez au moins deux amis IA pour voir leurs relations.",
        itCh = "Crea almeno due amici IA per vedere le loro relazioni.",
        ar = "أنشئ صديقين على الأقل من أصدقاء الذكاء الاصطناعي لعرض علاقاتهم."
    ),
    AndroidUiTextTranslations(
        key = "socialRelationGraph",
        ja = "関係グラフ",
        ko = "관계 그래프",
        frCa = "Graphe",
        itCh = "Grafo",
        ar = "الرسم البياني"
    ),
    AndroidUiTextTranslations(
        key = "socialRelationPairs",
        ja = "関係詳細",
        ko = "관계 상세",
        frCa = "Détails des relations",
        itCh = "Dettagli relazione",
        ar = "تفاصيل العلاقات"
    ),
    AndroidUiTextTranslations(
        key = "socialRelationSummary",
        ja = "関係概要",
        ko = "관계 개요",
        frCa = "Aperçu des relations",
        itCh = "Panoramica relazioni",
        ar = "ملخص العلاقات"
    ),
    AndroidUiTextTranslations(
        key = "groupManagement",
        ja = "グループ経営",
        ko = "그룹 관리",
        frCa = "Gestion de groupe",
        itCh = "Gestione del gruppo",
        ar = "إدارة المجموعة"
    ),
    AndroidUiTextTranslations(
        key = "groupChat",
        ja = "グループチャット",
        ko = "그룹채팅",
        frCa = "Discussion de groupe",
        itCh = "Chat di gruppo",
        ar = "دردشة جماعية"
    ),
    AndroidUiTextTranslations(
        key = "groupChatSessions",
        ja = "グループチャット",
        ko = "그룹 채팅",
        frCa = "Discussions de groupe",
        itCh = "Chat di gruppo",
        ar = "دردشات جماعية"
    ),
    AndroidUiTextTranslations(
        key = "groupChatName",
        ja = "グループチャット名",
        ko = "그룹 채팅 이름",
        frCa = "Nom de la discussion de groupe",
        itCh = "Nome della chat di gruppo",
        ar = "اسم الدردشة الجماعية"
    ),
    AndroidUiTextTranslations(
        key = "inputGroupChatName",
        ja = "グループチャット名を入力してください",
        ko = "그룹 채팅 이름을 입력하세요",
        frCa = "Entrez le nom de la discussion de groupe",
        itCh = "Inserisci il nome della chat di gruppo",
        ar = "أدخل اسم الدردشة الجماعية"
    ),
    AndroidUiTextTranslations(
        key = "createGroupChat",
        ja = "グループチャットを作成する",
        ko = "그룹 채팅 만들기",
        frCa = "Créer une discussion de groupe",
        itCh = "Crea chat di gruppo",
        ar = "إنشاء دردشة جماعية"
    ),
    AndroidUiTextTranslations(
        key = "startGroupChat",
        ja = "グループチャットを開始する",
        ko = "그룹 채팅 시작",
        frCa = "Démarrer une discussion de groupe",
        itCh = "Avvia la chat di gruppo",
        ar = "ابدأ الدردشة الجماعية"
    ),
    AndroidUiTextTranslations(
        key = "editGroupChat",
        ja = "グループチャットを編集する",
        ko = "그룹 채팅 편집",
        frCa = "Modifier la discussion de groupe",
        itCh = "Modifica chat di gruppo",
        ar = "تحرير الدردشة الجماعية"
    ),
    AndroidUiTextTranslations(
        key = "groupMembers",
        ja = "グループメンバー",
        ko = "그룹 구성원",
        frCa = "Membres du groupe",
        itCh = "Membri del gruppo",
        ar = "أعضاء المجموعة"
    ),
    AndroidUiTextTranslations(
        key = "group",
        ja = "グループ",
        ko = "그룹",
        frCa = "Groupe",
        itCh = "Gruppo",
        ar = "المجموعة"
    ),
    AndroidUiTextTranslations(
        key = "groups",
        ja = "グループ",
        ko = "그룹",
        frCa = "Groupes",
        itCh = "Gruppi",
        ar = "المجموعات"
    ),
    AndroidUiTextTranslations(
        key = "addGroup",
        ja = "グループの追加",
        ko = "그룹 추가",
        frCa = "Ajouter un groupe",
        itCh = "Aggiungi gruppo",
        ar = "أضف مجموعة"
    ),
    AndroidUiTextTranslations(
        key = "noGroup",
        ja = "グループ化されていない",
        ko = "그룹 해제됨",
        frCa = "Non groupé",
        itCh = "Non raggruppato",
        ar = "غير مجمعة"
    ),
    AndroidUiTextTranslations(
        key = "noGroups",
        ja = "グループなし",
        ko = "그룹 없음",
        frCa = "Aucun groupe",
        itCh = "Nessun gruppo",
        ar = "لا توجد مجموعات"
    ),
    AndroidUiTextTranslations(
        key = "noFriendGroups",
        ja = "グループはありません",
        ko = "그룹이 없습니다",
        frCa = "Aucun groupe",
        itCh = "Nessun gruppo",
        ar = "لا توجد مجموعات"
    ),
    AndroidUiTextTranslations(
        key = "noFriends",
        ja = "友達がいない",
        ko = "친구 없음",
        frCa = "Pas d'amis",
        itCh = "Nessun amico",
        ar = "لا أصدقاء"
    ),
    AndroidUiTextTranslations(
        key = "noVisibleRelations",
        ja = "表示できる関係はありません",
        ko = "표시할 관계가 없습니다",
        frCa = "Aucune relation visible",
        itCh = "Nessuna relazione visibile",
        ar = "لا توجد علاقات مرئية"
    ),
    AndroidUiTextTranslations(
        key = "members",
        ja = "メンバー",
        ko = "회원",
        frCa = "membres",
        itCh = "membri",
        ar = "أعضاء"
    ),
    AndroidUiTextTranslations(
        key = "membersCount",
        ja = "{0} 人のメンバー",
        ko = "회원 {0}명",
        frCa = "{0}\u00a0membres",
        itCh = "{0} membri",
        ar = "{0} أعضاء"
    ),
    AndroidUiTextTranslations(
        key = "friendsCount",
        ja = "{0}人の友達",
        ko = "친구 {0}명",
        frCa = "{0} amis",
        itCh = "{0} amici",
        ar = "{0} أصدقاء"
    ),
    AndroidUiTextTranslations(
        key = "groupsCount",
        ja = "{0}個のグループ",
        ko = "그룹 {0}개",
        frCa = "{0} groupes",
        itCh = "{0} gruppi",
        ar = "{0} مجموعات"
    ),
    AndroidUiTextTranslations(
        key = "relationsCount",
        ja = "{0}件の関係",
        ko = "관계 {0}개",
        frCa = "{0} relations",
        itCh = "{0} relazioni",
        ar = "{0} علاقات"
    ),
    AndroidUiTextTranslations(
        key = "searchFriendsOrChats",
        ja = "友達やチャット履歴を検索する",
        ko = "친구 또는 채팅 기록 검색",
        frCa = "Rechercher des amis ou l'historique des discussions",
        itCh = "Cerca amici o cronologia chat",
        ar = "البحث عن الأصدقاء أو سجل الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "searchResults",
        ja = "検索結果",
        ko = "검색 결과",
        frCa = "Résultats de recherche",
        itCh = "Risultati ricerca",
        ar = "نتائج البحث"
    ),
    AndroidUiTextTranslations(
        key = "searchResultsSummary",
        ja = "友達 {0} · グループチャット {1}",
        ko = "친구 {0} · 그룹 채팅 {1}",
        frCa = "Amis {0} · Discussions de groupe {1}",
        itCh = "Amici {0} · Chat di gruppo {1}",
        ar = "الأصدقاء {0} · الدردشات الجماعية {1}"
    ),
    AndroidUiTextTranslations(
        key = "noSearchResults",
        ja = "検索結果が見つかりませんでした",
        ko = "검색결과가 없습니다",
        frCa = "Aucun résultat de recherche trouvé",
        itCh = "Nessun risultato di ricerca trovato",
        ar = "لم يتم العثور على نتائج بحث"
    ),
    AndroidUiTextTranslations(
        key = "markAllAsRead",
        ja = "すべて既読としてマーク",
        ko = "모두 읽은 것으로 표시",
        frCa = "Marquer tout comme lu",
        itCh = "Segna tutto come letto",
        ar = "وضع علامة على الكل مقروءة"
    ),
    AndroidUiTextTranslations(
        key = "viewProfile",
        ja = "プロフィールを見る",
        ko = "프로필 보기",
        frCa = "Voir le profil",
        itCh = "Vedi profilo",
        ar = "عرض الملف الشخصي"
    ),
    AndroidUiTextTranslations(
        key = "editFriend",
        ja = "友達の編集",
        ko = "친구 편집",
        frCa = "Modifier un ami",
        itCh = "Modifica amico",
        ar = "تحرير صديق"
    ),
    AndroidUiTextTranslations(
        key = "addFriend",
        ja = "友達を追加",
        ko = "친구 추가",
        frCa = "Ajouter un ami",
        itCh = "Aggiungi amico",
        ar = "إضافة صديق"
    ),
    AndroidUiTextTranslations(
        key = "basicInfo",
        ja = "基本情報",
        ko = "기본 정보",
        frCa = "Informations de base",
        itCh = "Informazioni di base",
        ar = "معلومات أساسية"
    ),
    AndroidUiTextTranslations(
        key = "friendName",
        ja = "友達の名前",
        ko = "친구 이름",
        frCa = "Nom de l'ami",
        itCh = "Nome amico",
        ar = "اسم الصديق"
    ),
    AndroidUiTextTranslations(
        key = "profession",
        ja = "職業",
        ko = "직업",
        frCa = "Métier",
        itCh = "Professione",
        ar = "المهنة"
    ),
    AndroidUiTextTranslations(
        key = "professionOptional",
        ja = "職業 (オプション)",
        ko = "직업 (선택)",
        frCa = "Métier (facultatif)",
        itCh = "Professione (facoltativo)",
        ar = "المهنة (اختياري)"
    ),
    AndroidUiTextTranslations(
        key = "personality",
        ja = "性格",
        ko = "성격",
        frCa = "Personnalité",
        itCh = "Personalità",
        ar = "الشخصية"
    ),
    AndroidUiTextTranslations(
        key = "relationship",
        ja = "関係",
        ko = "관계",
        frCa = "Relation",
        itCh = "Relazione",
        ar = "العلاقة"
    ),
    AndroidUiTextTranslations(
        key = "prototypeOptional",
        ja = "プロトタイプ（オプション）",
        ko = "프로토타입(선택사항)",
        frCa = "Prototype (facultatif)",
        itCh = "Prototipo (facoltativo)",
        ar = "النموذج الأولي (اختياري)"
    ),
    AndroidUiTextTranslations(
        key = "prototypePerson",
        ja = "原型人物",
        ko = "프로토타입 사람",
        frCa = "Personne prototype",
        itCh = "Persona prototipo",
        ar = "الشخص النموذجي"
    ),
    AndroidUiTextTranslations(
        key = "advancedSettings",
        ja = "詳細設定 (オプション)",
        ko = "고급 설정(선택 사항)",
        frCa = "Paramètres avancés (facultatif)",
        itCh = "Impostazioni avanzate (facoltativo)",
        ar = "الإعدادات المتقدمة (اختياري)"
    ),
    AndroidUiTextTranslations(
        key = "friendAdvancedSettingsPlaceholder",
        ja = "オプション: この友人の話し方、境界線、背景、あなたとの関係を自然言語で説明します。",
        ko = "선택사항: 이 친구가 말하는 방식, 경계, 배경, 나와의 관계를 자연어로 설명합니다.",
        frCa = "Facultatif\u00a0: décrivez comment cet ami parle, ses limites, son parcours et ses relations avec vous en langage naturel.",
        itCh = "Facoltativo: descrivi come parla questo amico, i suoi confini, il suo background e come si relaziona con te nel linguaggio naturale.",
        ar = "اختياري: صف كيف يتحدث هذا الصديق، وحدوده، وخلفيته، وكيفية ارتباطه بك باللغة الطبيعية."
    ),
    AndroidUiTextTranslations(
        key = "moreOptions",
        ja = "その他のオプション",
        ko = "추가 옵션",
        frCa = "Plus d'options",
        itCh = "Più opzioni",
        ar = "المزيد من الخيارات"
    ),
    AndroidUiTextTranslations(
        key = "groupOptional",
        ja = "グループ (オプション)",
        ko = "그룹(선택사항)",
        frCa = "Groupe (facultatif)",
        itCh = "Gruppo (facoltativo)",
        ar = "المجموعة (اختياري)"
    ),
    AndroidUiTextTranslations(
        key = "selectGroup",
        ja = "グループの選択",
        ko = "그룹 선택",
        frCa = "Sélectionner un groupe",
        itCh = "Seleziona Gruppo",
        ar = "حدد المجموعة"
    ),
    AndroidUiTextTranslations(
        key = "groupName",
        ja = "グループ名",
        ko = "그룹 이름",
        frCa = "Nom du groupe",
        itCh = "Nome del gruppo",
        ar = "اسم المجموعة"
    ),
    AndroidUiTextTranslations(
        key = "createGroup",
        ja = "グループの作成",
        ko = "그룹 만들기",
        frCa = "Créer un groupe",
        itCh = "Crea gruppo",
        ar = "إنشاء مجموعة"
    ),
    AndroidUiTextTranslations(
        key = "selectAvatar",
        ja = "アバターの選択",
        ko = "아바타 선택",
        frCa = "Sélectionnez un avatar",
        itCh = "Seleziona Avatar",
        ar = "حدد الصورة الرمزية"
    ),
    AndroidUiTextTranslations(
        key = "cropAvatar",
        ja = "アバターを切り抜く",
        ko = "아바타 자르기",
        frCa = "Recadrer l’avatar",
        itCh = "Ritaglia avatar",
        ar = "اقتصاص الصورة الرمزية"
    ),
    AndroidUiTextTranslations(
        key = "tapAvatarToEdit",
        ja = "アバターをタップして画像を選択または検索",
        ko = "아바타를 탭해 이미지를 선택하거나 검색하세요",
        frCa = "Touchez l’avatar pour choisir ou rechercher une image",
        itCh = "Tocca l’avatar per scegliere o cercare un’immagine",
        ar = "اضغط على الصورة الرمزية لاختيار صورة أو البحث عنها"
    ),
    AndroidUiTextTranslations(
        key = "fromPhoto",
        ja = "写真から",
        ko = "사진에서",
        frCa = "À partir de la photo",
        itCh = "Dalla foto",
        ar = "من الصورة"
    ),
    AndroidUiTextTranslations(
        key = "searchImage",
        ja = "画像検索",
        ko = "이미지 검색",
        frCa = "Rechercher une image",
        itCh = "Cerca immagine",
        ar = "بحث عن الصورة"
    ),
    AndroidUiTextTranslations(
        key = "imageSearchResults",
        ja = "画像検索結果",
        ko = "이미지 검색 결과",
        frCa = "Résultats de recherche d’images",
        itCh = "Risultati ricerca immagini",
        ar = "نتائج البحث عن الصور"
    ),
    AndroidUiTextTranslations(
        key = "loadMoreImages",
        ja = "さらに画像を表示",
        ko = "이미지 더 보기",
        frCa = "Voir plus d’images",
        itCh = "Vedi più immagini",
        ar = "عرض المزيد من الصور"
    ),
    AndroidUiTextTranslations(
        key = "loadMore",
        ja = "さらに読み込む",
        ko = "더 불러오기",
        frCa = "Charger plus",
        itCh = "Carica altro",
        ar = "تحميل المزيد"
    ),
    AndroidUiTextTranslations(
        key = "setChatBackground",
        ja = "チャットの背景を設定する",
        ko = "채팅 배경 설정",
        frCa = "Définir l'arrière-plan du chat",
        itCh = "Imposta lo sfondo della chat",
        ar = "تعيين خلفية الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "noBackground",
        ja = "背景なし",
        ko = "배경 없음",
        frCa = "Aucun arrière-plan",
        itCh = "Nessuno sfondo",
        ar = "لا خلفية"
    ),
    AndroidUiTextTranslations(
        key = "selectBackgroundImage",
        ja = "背景画像を選択",
        ko = "배경 이미지 선택",
        frCa = "Sélectionnez l'image d'arrière-plan",
        itCh = "Seleziona l'immagine di sfondo",
        ar = "حدد صورة الخلفية"
    ),
    AndroidUiTextTranslations(
        key = "removeBackground",
        ja = "背景を削除する",
        ko = "배경 제거",
        frCa = "Supprimer l'arrière-plan",
        itCh = "Rimuovi lo sfondo",
        ar = "إزالة الخلفية"
    ),
    AndroidUiTextTranslations(
        key = "muteNotifications",
        ja = "通知をミュートする",
        ko = "음소거 알림",
        frCa = "Notifications muettes",
        itCh = "Disattiva notifiche",
        ar = "كتم الإخطارات"
    ),
    AndroidUiTextTranslations(
        key = "pinChat",
        ja = "ピンチャット",
        ko = "핀 채팅",
        frCa = "Épingler le chat",
        itCh = "Metti in chat",
        ar = "دبوس الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "chatSettings",
        ja = "チャット設定",
        ko = "채팅 설정",
        frCa = "Paramètres de discussion",
        itCh = "Impostazioni della chat",
        ar = "إعدادات الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "searchChat",
        ja = "チャットを検索",
        ko = "채팅 검색",
        frCa = "Rechercher dans le chat",
        itCh = "Cerca nella chat",
        ar = "بحث في الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "searchChatContent",
        ja = "チャットの内容を検索する",
        ko = "채팅 내용 검색",
        frCa = "Rechercher du contenu de discussion",
        itCh = "Cerca il contenuto della chat",
        ar = "البحث في محتوى الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "inputKeywordToSearch",
        ja = "キーワードを入力してチャット履歴を検索します",
        ko = "채팅 기록을 검색하려면 키워드를 입력하세요",
        frCa = "Entrez des mots-clés pour rechercher l'historique des discussions",
        itCh = "Inserisci le parole chiave per cercare nella cronologia chat",
        ar = "أدخل الكلمات الرئيسية للبحث في سجل الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "send",
        ja = "送信",
        ko = "보내기",
        frCa = "Envoyer",
        itCh = "Invia",
        ar = "إرسال"
    ),
    AndroidUiTextTranslations(
        key = "inputMessagePlaceholder",
        ja = "メッセージを入力...",
        ko = "메시지를 입력하세요...",
        frCa = "Saisir un message...",
        itCh = "Inserisci un messaggio...",
        ar = "اكتب رسالة..."
    ),
    AndroidUiTextTranslations(
        key = "selectedImage",
        ja = "画像を選択済み",
        ko = "이미지가 선택됨",
        frCa = "Image sélectionnée",
        itCh = "Immagine selezionata",
        ar = "تم تحديد الصورة"
    ),
    AndroidUiTextTranslations(
        key = "sendGroupMessage",
        ja = "グループメッセージを送信...",
        ko = "그룹 메시지 보내기...",
        frCa = "Envoyer un message au groupe...",
        itCh = "Invia un messaggio di gruppo...",
        ar = "إرسال رسالة جماعية..."
    ),
    AndroidUiTextTranslations(
        key = "profile",
        ja = "プロフィール",
        ko = "프로필",
        frCa = "Profil",
        itCh = "Profilo",
        ar = "الملف الشخصي"
    ),
    AndroidUiTextTranslations(
        key = "diary",
        ja = "日記",
        ko = "일기",
        frCa = "Journal",
        itCh = "Diario",
        ar = "اليوميات"
    ),
    AndroidUiTextTranslations(
        key = "noDiaryEntriesYet",
        ja = "まだ日記はありません",
        ko = "아직 일기가 없습니다",
        frCa = "Aucune entrée pour le moment",
        itCh = "Nessuna voce del diario",
        ar = "لا توجد يوميات بعد"
    ),
    AndroidUiTextTranslations(
        key = "diaryEntriesWillAppear",
        ja = "物語が進むと、ここに日記が表示されます。",
        ko = "이야기가 진행되면 일기가 여기에 표시됩니다.",
        frCa = "Les entrées du journal apparaîtront ici au fil de l'histoire.",
        itCh = "Le voci del diario appariranno qui mentre la storia avanza.",
        ar = "ستظهر اليوميات هنا مع تقدم القصة."
    ),
    AndroidUiTextTranslations(
        key = "currentMood",
        ja = "現在の気分",
        ko = "현재 기분",
        frCa = "Humeur actuelle",
        itCh = "Umore attuale",
        ar = "المزاج الحالي"
    ),
    AndroidUiTextTranslations(
        key = "intimacy",
        ja = "親密さ",
        ko = "친밀감",
        frCa = "Intimité",
        itCh = "Intimità",
        ar = "العلاقة الحميمة"
    ),
    AndroidUiTextTranslations(
        key = "relationshipState",
        ja = "関係状態",
        ko = "관계 상태",
        frCa = "État de la relation",
        itCh = "Stato relazione",
        ar = "حالة العلاقة"
    ),
    AndroidUiTextTranslations(
        key = "mood",
        ja = "気分",
        ko = "기분",
        frCa = "Humeur",
        itCh = "Umore",
        ar = "المزاج"
    ),
    AndroidUiTextTranslations(
        key = "calmMood",
        ja = "落ち着き",
        ko = "차분함",
        frCa = "Calme",
        itCh = "Calmo",
        ar = "هادئ"
    ),
    AndroidUiTextTranslations(
        key = "personalitySignature",
        ja = "パーソナリティの署名",
        ko = "성격 서명",
        frCa = "Signature de personnalité",
        itCh = "Firma della personalità",
        ar = "توقيع الشخصية"
    ),
    AndroidUiTextTranslations(
        key = "clickToGenerateSignature",
        ja = "タップして署名を生成します",
        ko = "서명을 생성하려면 탭하세요.",
        frCa = "Appuyez pour générer une signature",
        itCh = "Tocca per generare la firma",
        ar = "انقر لإنشاء التوقيع"
    ),
    AndroidUiTextTranslations(
        key = "clickToEditSignature",
        ja = "タップして署名を編集します",
        ko = "서명을 수정하려면 탭하세요.",
        frCa = "Appuyez pour modifier la signature",
        itCh = "Tocca per modificare la firma",
        ar = "انقر لتحرير التوقيع"
    ),
    AndroidUiTextTranslations(
        key = "signatureGenerationFailed",
        ja = "署名の生成に失敗しました",
        ko = "서명 생성 실패",
        frCa = "La génération de signature a échoué",
        itCh = "Generazione della firma non riuscita",
        ar = "فشل إنشاء التوقيع"
    ),
    AndroidUiTextTranslations(
        key = "momentsCount",
        ja = "件",
        ko = "개",
        frCa = " moments",
        itCh = " momenti",
        ar = " لحظات"
    ),
    AndroidUiTextTranslations(
        key = "currentUser",
        ja = "現在のユーザー",
        ko = "현재 사용자",
        frCa = "Utilisateur actuel",
        itCh = "Utente attuale",
        ar = "المستخدم الحالي"
    ),
    AndroidUiTextTranslations(
        key = "viewDiary",
        ja = "日記を見る",
        ko = "일기 보기",
        frCa = "Voir le journal",
        itCh = "Vedi diario",
        ar = "عرض اليوميات"
    ),
    AndroidUiTextTranslations(
        key = "newFriend",
        ja = "友達を追加",
        ko = "친구 추가",
        frCa = "Ajouter un ami",
        itCh = "Aggiungi amico",
        ar = "إضافة صديق"
    ),
    AndroidUiTextTranslations(
        key = "unnamedFriend",
        ja = "名前のない友達",
        ko = "이름 없는 친구",
        frCa = "Ami sans nom",
        itCh = "Amico senza nome",
        ar = "صديق بلا اسم"
    ),
    AndroidUiTextTranslations(
        key = "unnamedGroupChat",
        ja = "名前のないグループチャット",
        ko = "이름 없는 그룹 채팅",
        frCa = "Discussion de groupe sans nom",
        itCh = "Chat di gruppo senza nome",
        ar = "دردشة جماعية بلا اسم"
    ),
    AndroidUiTextTranslations(
        key = "selectFriendsMin",
        ja = "友達を選択してください (少なくとも 2 人)",
        ko = "친구 선택(2명 이상)",
        frCa = "Sélectionnez des amis (au moins 2)",
        itCh = "Seleziona Amici (almeno 2)",
        ar = "حدد الأصدقاء (2 على الأقل)"
    ),
    AndroidUiTextTranslations(
        key = "newGroup",
        ja = "新しいグループ",
        ko = "새 그룹",
        frCa = "Nouveau groupe",
        itCh = "Nuovo gruppo",
        ar = "مجموعة جديدة"
    ),
    AndroidUiTextTranslations(
        key = "add",
        ja = "追加",
        ko = "추가",
        frCa = "Ajouter",
        itCh = "Aggiungi",
        ar = "أضف"
    ),
    AndroidUiTextTranslations(
        key = "addToGroup",
        ja = "グループに追加",
        ko = "그룹에 추가",
        frCa = "Ajouter au groupe",
        itCh = "Aggiungi al gruppo",
        ar = "أضف إلى المجموعة"
    ),
    AndroidUiTextTranslations(
        key = "moveFriendsToGroup",
        ja = "{0}人の友達を移動先へ:",
        ko = "친구 {0}명을 이동할 그룹:",
        frCa = "Déplacer {0} amis vers :",
        itCh = "Sposta {0} amici in:",
        ar = "نقل {0} أصدقاء إلى:"
    ),
    AndroidUiTextTranslations(
        key = "createAndAdd",
        ja = "作成して追加",
        ko = "만들고 추가",
        frCa = "Créer et ajouter",
        itCh = "Crea e aggiungi",
        ar = "إنشاء وإضافة"
    ),
    AndroidUiTextTranslations(
        key = "select",
        ja = "選択",
        ko = "선택",
        frCa = "Sélectionner",
        itCh = "Seleziona",
        ar = "تحديد"
    ),
    AndroidUiTextTranslations(
        key = "selected",
        ja = "選択済み",
        ko = "선택됨",
        frCa = "Sélectionné",
        itCh = "Selezionato",
        ar = "محدد"
    ),
    AndroidUiTextTranslations(
        key = "selectedItems",
        ja = "{0}件を選択済み",
        ko = "{0}개 선택됨",
        frCa = "{0} éléments sélectionnés",
        itCh = "{0} elementi selezionati",
        ar = "تم تحديد {0} عناصر"
    ),
    AndroidUiTextTranslations(
        key = "selectAll",
        ja = "すべて選択",
        ko = "전체 선택",
        frCa = "Tout sélectionner",
        itCh = "Seleziona tutto",
        ar = "تحديد الكل"
    ),
    AndroidUiTextTranslations(
        key = "selectCurrent",
        ja = "現在をすべて選択",
        ko = "현재 모두 선택",
        frCa = "Tout sélectionner ici",
        itCh = "Seleziona correnti",
        ar = "تحديد الحالي"
    ),
    AndroidUiTextTranslations(
        key = "deselectAll",
        ja = "選択解除",
        ko = "전체 해제",
        frCa = "Tout désélectionner",
        itCh = "Deseleziona tutto",
        ar = "إلغاء تحديد الكل"
    ),
    AndroidUiTextTranslations(
        key = "done",
        ja = "完了",
        ko = "완료",
        frCa = "Terminé",
        itCh = "Fine",
        ar = "تم"
    ),
    AndroidUiTextTranslations(
        key = "cancel",
        ja = "キャンセル",
        ko = "취소",
        frCa = "Annuler",
        itCh = "Annulla",
        ar = "إلغاء"
    ),
    AndroidUiTextTranslations(
        key = "delete",
        ja = "削除",
        ko = "삭제",
        frCa = "Supprimer",
        itCh = "Elimina",
        ar = "حذف"
    ),
    AndroidUiTextTranslations(
        key = "confirmDelete",
        ja = "削除を確認しますか?",
        ko = "삭제를 확인하시겠습니까?",
        frCa = "Confirmer la suppression\u00a0?",
        itCh = "Conferma eliminazione?",
        ar = "تأكيد الحذف؟"
    ),
    AndroidUiTextTranslations(
        key = "confirmDeleteFriend",
        ja = "友達「{0}」を削除してもよろしいですか?この操作は元に戻すことができません。",
        ko = "\"{0}\" 친구를 삭제하시겠습니까? 이 작업은 취소할 수 없습니다.",
        frCa = "Êtes-vous sûr de vouloir supprimer l'ami «\u00a0{0}\u00a0»\u00a0? Cette action ne peut pas être annulée.",
        itCh = "Sei sicuro di voler eliminare l'amico \"{0}\"? Questa azione non può essere annullata.",
        ar = "هل أنت متأكد أنك تريد حذف الصديق \"{0}\"؟ لا يمكن التراجع عن هذا الإجراء."
    ),
    AndroidUiTextTranslations(
        key = "confirmDeleteGroupChat",
        ja = "グループ チャット「{0}」を削除してもよろしいですか?この操作は元に戻すことができません。",
        ko = "그룹 채팅 \"{0}\"을(를) 삭제하시겠습니까? 이 작업은 취소할 수 없습니다.",
        frCa = "Êtes-vous sûr de vouloir supprimer le chat de groupe «\u00a0{0}\u00a0»\u00a0? Cette action ne peut pas être annulée.",
        itCh = "Sei sicuro di voler eliminare la chat di gruppo \"{0}\"? Questa azione non può essere annullata.",
        ar = "هل أنت متأكد أنك تريد حذف الدردشة الجماعية \"{0}\"؟ لا يمكن التراجع عن هذا الإجراء."
    ),
    AndroidUiTextTranslations(
        key = "deleteGroupWarning",
        ja = "グループ「{0}」を削除すると、このグループ内の {1} 人の友達のグループ化が解除されます。",
        ko = "\"{0}\" 그룹을 삭제하면 이 그룹에 있는 {1}명의 친구가 그룹 해제됩니다.",
        frCa = "Après avoir supprimé le groupe \"{0}\", {1}\u00a0amis de ce groupe seront dissociés.",
        itCh = "Dopo aver eliminato il gruppo \"{0}\", {1} amici in questo gruppo verranno separati.",
        ar = "بعد حذف المجموعة \"{0}\"، سيتم إلغاء تجميع الأصدقاء {1} في هذه المجموعة."
    ),
    AndroidUiTextTranslations(
        key = "ok",
        ja = "OK",
        ko = "확인",
        frCa = "OK",
        itCh = "OK",
        ar = "موافق"
    ),
    AndroidUiTextTranslations(
        key = "back",
        ja = "戻る",
        ko = "뒤로",
        frCa = "Retour",
        itCh = "Indietro",
        ar = "رجوع"
    ),
    AndroidUiTextTranslations(
        key = "restore",
        ja = "バックアップを復元する",
        ko = "백업 복원",
        frCa = "Restaurer la sauvegarde",
        itCh = "Ripristina backup",
        ar = "استعادة النسخة الاحتياطية"
    ),
    AndroidUiTextTranslations(
        key = "confirm",
        ja = "確認",
        ko = "확인",
        frCa = "Confirmer",
        itCh = "Conferma",
        ar = "تأكيد"
    ),
    AndroidUiTextTranslations(
        key = "save",
        ja = "保存",
        ko = "저장",
        frCa = "Enregistrer",
        itCh = "Salva",
        ar = "حفظ"
    ),
    AndroidUiTextTranslations(
        key = "generate",
        ja = "生成する",
        ko = "생성",
        frCa = "Générer",
        itCh = "Genera",
        ar = "إنشاء"
    ),
    AndroidUiTextTranslations(
        key = "generating",
        ja = "生成中",
        ko = "생성 중",
        frCa = "Génération",
        itCh = "Generazione",
        ar = "جارٍ الإنشاء"
    ),
    AndroidUiTextTranslations(
        key = "errorOccurred",
        ja = "問題が発生しました。ネットワーク接続を確認して、もう一度お試しください。",
        ko = "문제가 발생했습니다. 네트워크 연결을 확인한 뒤 다시 시도해 주세요.",
        frCa = "Un problème est survenu. Vérifiez votre connexion réseau, puis réessayez.",
        itCh = "Si è verificato un problema. Controlla la connessione e riprova.",
        ar = "حدثت مشكلة. تحقق من اتصال الشبكة ثم حاول مرة أخرى."
    ),
    AndroidUiTextTranslations(
        key = "create",
        ja = "作成",
        ko = "만들기",
        frCa = "Créer",
        itCh = "Crea",
        ar = "إنشاء"
    ),
    AndroidUiTextTranslations(
        key = "edit",
        ja = "編集",
        ko = "편집",
        frCa = "Modifier",
        itCh = "Modifica",
        ar = "تحرير"
    ),
    AndroidUiTextTranslations(
        key = "copy",
        ja = "コピー",
        ko = "복사",
        frCa = "Copier",
        itCh = "Copia",
        ar = "نسخ"
    ),
    AndroidUiTextTranslations(
        key = "me",
        ja = "私",
        ko = "나",
        frCa = "moi",
        itCh = "io",
        ar = "أنا"
    ),
    AndroidUiTextTranslations(
        key = "yesterday",
        ja = "昨日",
        ko = "어제",
        frCa = "Hier",
        itCh = "Ieri",
        ar = "أمس"
    ),
    AndroidUiTextTranslations(
        key = "imagePlaceholder",
        ja = "[画像]",
        ko = "[이미지]",
        frCa = "[Image]",
        itCh = "[Immagine]",
        ar = "[صورة]"
    ),
    AndroidUiTextTranslations(
        key = "noMessages",
        ja = "メッセージはありません",
        ko = "메시지 없음",
        frCa = "Aucun message",
        itCh = "Nessun messaggio",
        ar = "لا توجد رسائل"
    ),
    AndroidUiTextTranslations(
        key = "noChatHistory",
        ja = "メッセージはありません",
        ko = "메시지가 없습니다",
        frCa = "Aucun message",
        itCh = "Nessun messaggio",
        ar = "لا توجد رسائل"
    ),
    AndroidUiTextTranslations(
        key = "checkingLoginStatus",
        ja = "ログイン状態を確認中...",
        ko = "로그인 상태를 확인하는 중...",
        frCa = "Vérification de la connexion...",
        itCh = "Verifica dello stato di accesso...",
        ar = "جارٍ التحقق من حالة تسجيل الدخول..."
    ),
    AndroidUiTextTranslations(
        key = "privacyConsentTitle",
        ja = "AI サービスとプライバシーに関する通知",
        ko = "AI 서비스 및 개인정보 보호정책",
        frCa = "Service IA et avis de confidentialité",
        itCh = "Servizio AI e Informativa sulla privacy",
        ar = "خدمة الذكاء الاصطناعي وإشعار الخصوصية"
    ),
    AndroidUiTextTranslations(
        key = "privacyConsentDescription",
        ja = "応答を生成して画像を分析するために、テキスト入力と送信することを選択した画像がネットワーク経由でサードパーティの AI サービス (DeepSeek、Qwen) に送信されて処理され、返されることがあります。",
        ko = "응답을 생성하고 이미지를 분석하기 위해 귀하가 입력한 텍스트와 전송하기로 선택한 모든 이미지는 처리를 위해 네트워크를 통해 제3자 AI 서비스(DeepSeek, Qwen)로 전송되어 귀하에게 반환될 수 있습니다.",
        frCa = "Pour générer des réponses et analyser les images, votre saisie de texte et toutes les images que vous choisissez d'envoyer peuvent être envoyées sur le réseau à des services d'IA tiers (DeepSeek, Qwen) pour traitement et vous être renvoyées.",
        itCh = "Per generare risposte e analizzare immagini, il tuo testo inserito e tutte le immagini che scegli di inviare potrebbero essere inviate in rete a servizi AI di terze parti (DeepSeek, Qwen) per l'elaborazione e restituite all'utente.",
        ar = "لإنشاء استجابات وتحليل الصور، قد يتم إرسال إدخال النص الخاص بك وأي صور تختار إرسالها عبر الشبكة إلى خدمات الذكاء الاصطناعي التابعة لجهات خارجية (DeepSeek، Qwen) للمعالجة وإعادتها إليك."
    ),
    AndroidUiTextTranslations(
        key = "privacyConsentWarning",
        ja = "ID番号、銀行カード番号、パスワードなどの機密情報を入力しないでください。",
        ko = "주민등록번호, 은행카드번호, 비밀번호 등 민감한 정보는 입력하지 마세요.",
        frCa = "Merci de ne pas saisir d'informations sensibles telles que numéros d'identification, numéros de carte bancaire, mots de passe, etc.",
        itCh = "Si prega di non inserire informazioni sensibili come numeri di carta d'identità, numeri di carte bancarie, password, ecc.",
        ar = "يرجى عدم إدخال معلومات حساسة مثل أرقام الهوية وأرقام البطاقات المصرفية وكلمات المرور وما إلى ذلك."
    ),
    AndroidUiTextTranslations(
        key = "privacyConsentAgreement",
        ja = "使用を続けると、プライバシー ポリシーと利用規約を読んで同意したことになります。",
        ko = "계속 사용함으로써 귀하는 개인 정보 보호 정책 및 서비스 약관을 읽고 동의했음을 인정합니다.",
        frCa = "En poursuivant votre utilisation, vous reconnaissez avoir lu et accepté la politique de confidentialité et les conditions d'utilisation.",
        itCh = "Continuando a utilizzare, dichiari di aver letto e accettato l'Informativa sulla privacy e i Termini di servizio.",
        ar = "من خلال الاستمرار في الاستخدام، فإنك تقر بأنك قد قرأت ووافقت على سياسة الخصوصية وشروط الخدمة."
    ),
    AndroidUiTextTranslations(
        key = "viewPrivacyPolicy",
        ja = "プライバシーポリシーを見る",
        ko = "개인정보 보호정책 보기",
        frCa = "Voir la politique de confidentialité",
        itCh = "Visualizza l'informativa sulla privacy",
        ar = "عرض سياسة الخصوصية"
    ),
    AndroidUiTextTranslations(
        key = "viewTermsOfService",
        ja = "利用規約を見る",
        ko = "서비스 약관 보기",
        frCa = "Afficher les conditions d'utilisation",
        itCh = "Visualizza i Termini di servizio",
        ar = "عرض شروط الخدمة"
    ),
    AndroidUiTextTranslations(
        key = "agreeAndContinue",
        ja = "同意して続行",
        ko = "동의하고 계속하세요",
        frCa = "Accepter et continuer",
        itCh = "Accetta e continua",
        ar = "الموافقة والمتابعة"
    ),
    AndroidUiTextTranslations(
        key = "disagree",
        ja = "同意しない",
        ko = "동의하지 않음",
        frCa = "Pas d'accord",
        itCh = "Non sono d'accordo",
        ar = "لا أوافق"
    ),
    AndroidUiTextTranslations(
        key = "login",
        ja = "ログイン",
        ko = "로그인",
        frCa = "Connexion",
        itCh = "Accedi",
        ar = "تسجيل الدخول"
    ),
    AndroidUiTextTranslations(
        key = "register",
        ja = "登録する",
        ko = "등록",
        frCa = "S'inscrire",
        itCh = "Registrati",
        ar = "سجل"
    ),
    AndroidUiTextTranslations(
        key = "loginOrRegister",
        ja = "ログイン/登録",
        ko = "로그인 / 등록",
        frCa = "Connexion / S'inscrire",
        itCh = "Accedi / Registrati",
        ar = "تسجيل الدخول / التسجيل"
    ),
    AndroidUiTextTranslations(
        key = "createAccount",
        ja = "アカウントの作成",
        ko = "계정 만들기",
        frCa = "Créer un compte",
        itCh = "Crea account",
        ar = "إنشاء حساب"
    ),
    AndroidUiTextTranslations(
        key = "inputEmail",
        ja = "メールアドレスを入力してください",
        ko = "이메일을 입력하세요",
        frCa = "Entrez l'e-mail",
        itCh = "Inserisci l'e-mail",
        ar = "أدخل البريد الإلكتروني"
    ),
    AndroidUiTextTranslations(
        key = "password",
        ja = "パスワード",
        ko = "비밀번호",
        frCa = "Mot de passe",
        itCh = "Parola d'ordine",
        ar = "كلمة المرور"
    ),
    AndroidUiTextTranslations(
        key = "inputPassword",
        ja = "パスワードを入力してください",
        ko = "비밀번호를 입력하세요",
        frCa = "Entrez le mot de passe",
        itCh = "Inserisci la password",
        ar = "أدخل كلمة المرور"
    ),
    AndroidUiTextTranslations(
        key = "inputPasswordAgain",
        ja = "パスワードを再度入力してください",
        ko = "비밀번호를 다시 입력하세요",
        frCa = "Entrez à nouveau le mot de passe",
        itCh = "Immettere nuovamente la password",
        ar = "أدخل كلمة المرور مرة أخرى"
    ),
    AndroidUiTextTranslations(
        key = "inputNickname",
        ja = "ニックネームを入力してください",
        ko = "닉네임을 입력하세요",
        frCa = "Entrez le pseudo",
        itCh = "Inserisci il soprannome",
        ar = "أدخل اللقب"
    ),
    AndroidUiTextTranslations(
        key = "passwordMinLength",
        ja = "パスワード（6文字以上）",
        ko = "비밀번호(6자 이상)",
        frCa = "Mot de passe (au moins 6 caractères)",
        itCh = "Password (almeno 6 caratteri)",
        ar = "كلمة المرور (6 أحرف على الأقل)"
    ),
    AndroidUiTextTranslations(
        key = "passwordMismatch",
        ja = "パスワードが一致しません",
        ko = "비밀번호가 일치하지 않습니다.",
        frCa = "Les mots de passe ne correspondent pas",
        itCh = "Le password non corrispondono",
        ar = "كلمات المرور غير متطابقة"
    ),
    AndroidUiTextTranslations(
        key = "nicknameOptional",
        ja = "ニックネーム（任意）",
        ko = "닉네임(선택사항)",
        frCa = "Surnom (facultatif)",
        itCh = "Soprannome (facoltativo)",
        ar = "اللقب (اختياري)"
    ),
    AndroidUiTextTranslations(
        key = "verifyCode",
        ja = "コードの検証",
        ko = "코드 확인",
        frCa = "Vérifier le code",
        itCh = "Verifica codice",
        ar = "التحقق من الرمز"
    ),
    AndroidUiTextTranslations(
        key = "inputVerificationCode",
        ja = "6桁の認証コードを入力してください",
        ko = "6자리 인증코드를 입력하세요",
        frCa = "Entrez le code de vérification à 6 chiffres",
        itCh = "Inserisci il codice di verifica a 6 cifre",
        ar = "أدخل رمز التحقق المكون من 6 أرقام"
    ),
    AndroidUiTextTranslations(
        key = "sendVerificationCode",
        ja = "認証コードを送信する",
        ko = "인증코드 보내기",
        frCa = "Envoyer le code de vérification",
        itCh = "Invia codice di verifica",
        ar = "إرسال رمز التحقق"
    ),
    AndroidUiTextTranslations(
        key = "guestLogin",
        ja = "ゲストとして続行",
        ko = "게스트로 계속",
        frCa = "Continuer en tant qu'invité",
        itCh = "Continua come ospite",
        ar = "الاستمرار كضيف"
    ),
    AndroidUiTextTranslations(
        key = "verifyAndLogin",
        ja = "確認してログイン",
        ko = "확인 및 로그인",
        frCa = "Vérifier et se connecter",
        itCh = "Verifica e accedi",
        ar = "التحقق وتسجيل الدخول"
    ),
    AndroidUiTextTranslations(
        key = "verifyAndRegister",
        ja = "確認して登録する",
        ko = "확인 및 등록",
        frCa = "Vérifier et s'inscrire",
        itCh = "Verifica e Registrati",
        ar = "التحقق والتسجيل"
    ),
    AndroidUiTextTranslations(
        key = "resendCode",
        ja = "コードを再送信する",
        ko = "코드 재전송",
        frCa = "Renvoyer le code",
        itCh = "Invia nuovamente il codice",
        ar = "إعادة إرسال الرمز"
    ),
    AndroidUiTextTranslations(
        key = "backToPasswordLogin",
        ja = "戻る",
        ko = "뒤로",
        frCa = "Retour",
        itCh = "Indietro",
        ar = "العودة"
    ),
    AndroidUiTextTranslations(
        key = "authRequestFailed",
        ja = "問題が発生しました。もう一度お試しください。",
        ko = "문제가 발생했습니다. 다시 시도해 주세요.",
        frCa = "Un problème est survenu. Veuillez réessayer.",
        itCh = "Si è verificato un problema. Riprova.",
        ar = "حدث خطأ ما. يرجى المحاولة مرة أخرى."
    ),
    AndroidUiTextTranslations(
        key = "authToggleToLogin",
        ja = "すでにアカウントをお持ちですか?ログイン",
        ko = "이미 계정이 있나요? 로그인",
        frCa = "Vous avez déjà un compte ? Se connecter",
        itCh = "Hai già un account? Login",
        ar = "هل لديك حساب بالفعل؟ تسجيل الدخول"
    ),
    AndroidUiTextTranslations(
        key = "authToggleToRegister",
        ja = "まだアカウントをお持ちですか?登録する",
        ko = "아직 계정이 없나요? 등록",
        frCa = "Pas encore de compte ? S'inscrire",
        itCh = "Non hai ancora un account? Registrati",
        ar = "ليس لديك حساب بعد؟ سجل"
    ),
    AndroidUiTextTranslations(
        key = "codeSentTo",
        ja = "コードは次の宛先に送信されました: {0}",
        ko = "코드 전송 대상: {0}",
        frCa = "Code envoyé à\u00a0:\u00a0{0}",
        itCh = "Codice inviato a: {0}",
        ar = "تم إرسال الرمز إلى: {0}"
    ),
    AndroidUiTextTranslations(
        key = "codeExpiresAt",
        ja = "コードの有効期限は次のとおりです: {0}",
        ko = "코드 만료 시간: {0}",
        frCa = "Le code expire à\u00a0:\u00a0{0}",
        itCh = "Il codice scade alle: {0}",
        ar = "تنتهي صلاحية الرمز في: {0}"
    ),
    AndroidUiTextTranslations(
        key = "account",
        ja = "アカウント",
        ko = "계정",
        frCa = "Compte",
        itCh = "Conto",
        ar = "الحساب"
    ),
    AndroidUiTextTranslations(
        key = "wallet",
        ja = "ウォレット",
        ko = "지갑",
        frCa = "Portefeuille",
        itCh = "Portafoglio",
        ar = "المحفظة"
    ),
    AndroidUiTextTranslations(
        key = "accountAndWallet",
        ja = "アカウントとウォレット",
        ko = "계정 및 지갑",
        frCa = "Compte et portefeuille",
        itCh = "Account e portafoglio",
        ar = "الحساب والمحفظة"
    ),
    AndroidUiTextTranslations(
        key = "guestMode",
        ja = "モード",
        ko = "모드",
        frCa = "Mode",
        itCh = "Modalità",
        ar = "الوضع"
    ),
    AndroidUiTextTranslations(
        key = "guestUsing",
        ja = "ゲスト",
        ko = "손님",
        frCa = "Invité",
        itCh = "Ospite",
        ar = "ضيف"
    ),
    AndroidUiTextTranslations(
        key = "currentAccount",
        ja = "現在のアカウント: {0}",
        ko = "현재 계정: {0}",
        frCa = "Compte actuel : {0}",
        itCh = "Account attuale: {0}",
        ar = "الحساب الحالي: {0}"
    ),
    AndroidUiTextTranslations(
        key = "notLoggedIn",
        ja = "未ログイン",
        ko = "로그인하지 않음",
        frCa = "Non connecté",
        itCh = "Non connesso",
        ar = "لم يتم تسجيل الدخول"
    ),
    AndroidUiTextTranslations(
        key = "balanceValue",
        ja = "残高: {0}",
        ko = "잔액: {0}",
        frCa = "Solde : {0}",
        itCh = "Saldo: {0}",
        ar = "الرصيد: {0}"
    ),
    AndroidUiTextTranslations(
        key = "lastOrderStatus",
        ja = "最近の注文ステータス: {0}",
        ko = "최근 주문 상태: {0}",
        frCa = "Dernier statut de commande : {0}",
        itCh = "Stato ultimo ordine: {0}",
        ar = "حالة آخر طلب: {0}"
    ),
    AndroidUiTextTranslations(
        key = "refreshBalance",
        ja = "残高を更新",
        ko = "잔액 새로고침",
        frCa = "Actualiser le solde",
        itCh = "Aggiorna saldo",
        ar = "تحديث الرصيد"
    ),
    AndroidUiTextTranslations(
        key = "logoutToGuest",
        ja = "ゲストに戻る",
        ko = "게스트로 로그아웃",
        frCa = "Revenir en invité",
        itCh = "Esci e passa a ospite",
        ar = "الخروج إلى وضع الضيف"
    ),
    AndroidUiTextTranslations(
        key = "guestCannotRechargeHint",
        ja = "ゲスト モードはトークンのみを消費できます。ログインまたは登録して充電してください。",
        ko = "게스트 모드는 토큰만 사용할 수 있습니다. 재충전하려면 로그인하거나 등록하세요.",
        frCa = "Le mode Invité ne peut consommer que des jetons. Connectez-vous ou inscrivez-vous pour recharger.",
        itCh = "La modalità ospite può consumare solo token. Accedi o registrati per ricaricare.",
        ar = "يمكن أن يستهلك وضع الضيف الرموز المميزة فقط. تسجيل الدخول أو التسجيل لإعادة الشحن."
    ),
    AndroidUiTextTranslations(
        key = "backupAndRestore",
        ja = "バックアップと復元",
        ko = "백업 및 복원",
        frCa = "Sauvegarde et restauration",
        itCh = "Backup e ripristino",
        ar = "النسخ الاحتياطي والاستعادة"
    ),
    AndroidUiTextTranslations(
        key = "exportBackup",
        ja = "バックアップファイルのエクスポート",
        ko = "백업 파일 내보내기",
        frCa = "Exporter le fichier de sauvegarde",
        itCh = "Esporta file di backup",
        ar = "تصدير ملف النسخ الاحتياطي"
    ),
    AndroidUiTextTranslations(
        key = "resetToBlank",
        ja = "ブランクにリセット",
        ko = "공백으로 재설정",
        frCa = "Réinitialiser à vide",
        itCh = "Reimposta su vuoto",
        ar = "إعادة التعيين إلى فارغ"
    ),
    AndroidUiTextTranslations(
        key = "clearLocalData",
        ja = "ローカルデータを消去",
        ko = "로컬 데이터 지우기",
        frCa = "Effacer les données locales",
        itCh = "Cancella dati locali",
        ar = "مسح البيانات المحلية"
    ),
    AndroidUiTextTranslations(
        key = "confirmClearLocalDataTitle",
        ja = "ローカルデータを消去しますか？",
        ko = "로컬 데이터를 지울까요?",
        frCa = "Effacer les données locales ?",
        itCh = "Cancellare i dati locali?",
        ar = "مسح البيانات المحلية؟"
    ),
    AndroidUiTextTranslations(
        key = "confirmClearLocalDataMessage",
        ja = "この端末の友達、チャット、モーメント、実行履歴が削除され、ローカルプロフィールがリセットされます。この操作は元に戻せません。",
        ko = "이 기기의 친구, 채팅, 모먼트 및 실행 기록이 삭제되고 로컬 프로필이 재설정됩니다. 이 작업은 취소할 수 없습니다.",
        frCa = "Cela supprimera les amis, discussions, moments et historique local de cet appareil, puis réinitialisera le profil local. Cette action est irréversible.",
        itCh = "Eliminerà amici, chat, momenti e cronologia locale su questo dispositivo, quindi reimposterà il profilo locale. Questa azione non può essere annullata.",
        ar = "سيؤدي ذلك إلى حذف الأصدقاء والدردشات واللحظات وسجل التشغيل المحلي على هذا الجهاز، ثم إعادة تعيين الملف الشخصي المحلي. لا يمكن التراجع عن هذا الإجراء."
    ),
    AndroidUiTextTranslations(
        key = "restoreBackupTitle",
        ja = "バックアップを復元",
        ko = "백업 복원",
        frCa = "Restaurer la sauvegarde",
        itCh = "Ripristina backup",
        ar = "استعادة النسخة الاحتياطية"
    ),
    AndroidUiTextTranslations(
        key = "restoreBackupConfirm",
        ja = "復元すると、現在のローカルの友達、チャット、モーメント、設定が置き換えられます。続行しますか？",
        ko = "복원하면 현재 로컬 친구, 채팅, 모먼트 및 설정이 교체됩니다. 계속할까요?",
        frCa = "La restauration remplacera vos amis, discussions, moments et réglages locaux actuels. Continuer ?",
        itCh = "Il ripristino sostituirà amici, chat, momenti e impostazioni locali attuali. Continuare?",
        ar = "ستستبدل الاستعادة الأصدقاء والدردشات واللحظات والإعدادات المحلية الحالية. هل تريد المتابعة؟"
    ),
    AndroidUiTextTranslations(
        key = "openSupport",
        ja = "サポートを開く",
        ko = "지원 페이지 열기",
        frCa = "Ouvrir l’assistance",
        itCh = "Apri supporto",
        ar = "فتح الدعم"
    ),
    AndroidUiTextTranslations(
        key = "about",
        ja = "について",
        ko = "소개",
        frCa = "À propos",
        itCh = "Circa",
        ar = "حول"
    ),
    AndroidUiTextTranslations(
        key = "contactUs",
        ja = "お問い合わせ",
        ko = "문의하기",
        frCa = "Contactez-nous",
        itCh = "Contattaci",
        ar = "اتصل بنا"
    ),
    AndroidUiTextTranslations(
        key = "technicalSupport",
        ja = "テクニカルサポート",
        ko = "기술지원",
        frCa = "Assistance technique",
        itCh = "Supporto tecnico",
        ar = "الدعم الفني"
    ),
    AndroidUiTextTranslations(
        key = "deleteAccount",
        ja = "アカウントの削除",
        ko = "계정 삭제",
        frCa = "Supprimer le compte",
        itCh = "Elimina account",
        ar = "حذف الحساب"
    ),
    AndroidUiTextTranslations(
        key = "termsOfService",
        ja = "利用規約",
        ko = "서비스 약관",
        frCa = "Conditions d'utilisation",
        itCh = "Termini di servizio",
        ar = "شروط الخدمة"
    ),
    AndroidUiTextTranslations(
        key = "privacyPolicy",
        ja = "プライバシーポリシー",
        ko = "개인 정보 보호 정책",
        frCa = "Politique de confidentialité",
        itCh = "Informativa sulla privacy",
        ar = "سياسة الخصوصية"
    ),
    AndroidUiTextTranslations(
        key = "thirdPartySharing",
        ja = "サードパーティによる共有",
        ko = "제3자 공유",
        frCa = "Partage avec des tiers",
        itCh = "Condivisione di terze parti",
        ar = "مشاركة الطرف الثالث"
    ),
    AndroidUiTextTranslations(
        key = "tokenUsageGuideTitle",
        ja = "トークン使用ガイド",
        ko = "토큰 사용 가이드",
        frCa = "Guide d'utilisation des jetons",
        itCh = "Guida all'utilizzo dei token",
        ar = "دليل استخدام الرمز المميز"
    ),
    AndroidUiTextTranslations(
        key = "tokenUsageGuideHowToFind",
        ja = "ユーザーが購入したトークンをどのように使うか:\n1. [設定] -> [トークン残高] -> [リチャージ] に移動し、100 万 / 500 万 / 1000 万トークンを購入します。\n2.購入後はメインアプリに戻り、以下のAI機能をご利用ください。",
        ko = "사용자가 구매한 토큰을 사용하는 방법:\n1. 설정 -> 토큰 잔액 -> 충전으로 이동하여 1M / 5M / 10M 토큰을 구매하세요.\n2. 구매 후 메인 앱으로 돌아와서 아래 AI 기능을 이용해 보세요.",
        frCa = "Comment les utilisateurs dépensent les jetons achetés\u00a0:\n1. Accédez à Paramètres -> Balance de jetons -> Recharge, puis achetez 1\u00a0M/5\u00a0M/10\u00a0M de jetons.\n2. Après l'achat, revenez à l'application principale et utilisez les fonctionnalités d'IA ci-dessous.",
        itCh = "Come gli utenti spendono i token acquistati:\n1. Vai su Impostazioni -> Saldo token -> Ricarica, quindi acquista token 1M/5M/10M.\n2. Dopo l'acquisto, torna all'app principale e utilizza le funzionalità AI di seguito.",
        ar = "كيف ينفق المستخدمون الرموز المميزة المشتراة:\n1. انتقل إلى الإعدادات -> رصيد الرمز المميز -> إعادة الشحن، ثم قم بشراء 1 مليون / 5 مليون / 10 مليون رمز.\n2. بعد الشراء، ارجع إلى التطبيق الرئيسي واستخدم ميزات الذكاء الاصطناعي أدناه."
    ),
    AndroidUiTextTranslations(
        key = "tokenUsageGuideWhereUsed",
        ja = "トークンが消費される場所:\n• 友達タブ: 友達チャットおよびグループ チャット メッセージ生成 (テキスト生成は DeepSeek を使用)。\n• 画像を含むチャットまたはモーメント インタラクション: Qwen が最初に画像理解を実行し、次に DeepSeek が応答を生成します。\n• 探索タブ: 「友達の作成」および「友達を想像」は DeepSeek を使用します。\n• モーメント タブ: 「モーメントの生成」およびフォローアップAIのコメント/返信にはDeepSeekを使用します。",
        ko = "토큰이 소비되는 곳:\n• 친구 탭: 친구 채팅 및 그룹 채팅 메시지 생성(텍스트 생성은 DeepSeek을 사용함).\n• 이미지 포함 채팅 또는 순간 상호 작용: Qwen이 먼저 이미지 이해를 수행한 다음 DeepSeek가 답장을 생성합니다.\n• 탐색 탭: \"친구 만들기\" 및 \"친구 상상\"은 DeepSeek을 사용합니다.\n• 순간 탭: \"순간 생성\" 및 후속 AI 댓글/답글은 DeepSeek을 사용합니다.",
        frCa = "Où les jetons sont consommés\u00a0:\n• Onglet Amis\u00a0: génération de messages de discussion entre amis et de groupe (la génération de texte utilise DeepSeek).\n• Chat avec image incluse ou interaction Moments\u00a0: Qwen effectue d'abord la compréhension de l'image, puis DeepSeek génère la réponse.\n• Onglet Explorer\u00a0: \"Créer un ami\" et \"Imaginer un ami\" utilisent DeepSeek.\n• Onglet Moments\u00a0: \"Générer un moment\" et Les commentaires/réponses de suivi de l'IA utilisent DeepSeek.",
        itCh = "Dove vengono consumati i token:\n• Scheda Amici: generazione di messaggi nella chat degli amici e nella chat di gruppo (la generazione di testo utilizza DeepSeek).\n• Chat con immagini incluse o interazione Momenti: Qwen esegue prima la comprensione delle immagini, quindi DeepSeek genera la risposta.\n• Scheda Esplora: \"Crea un amico\" e \"Immagina un amico\" utilizzano DeepSeek.\n• Scheda Momenti: \"Genera momento\" e i commenti/risposte AI di follow-up utilizzano DeepSeek.",
        ar = "مكان استخدام الرموز المميزة:\n• علامة تبويب الأصدقاء: إنشاء رسائل دردشة الأصدقاء والدردشة الجماعية (يستخدم إنشاء النص DeepSeek).\n• الدردشة المضمنة بالصور أو تفاعل اللحظات: يقوم Qwen بفهم الصورة أولاً، ثم يقوم DeepSeek بإنشاء الرد.\n• علامة التبويب الاستكشاف: استخدم DeepSeek \"إنشاء صديق\" و\"تخيل صديق\".\n• علامة التبويب \"اللحظات\": \"إنشاء لحظة\" ومتابعة تعليقات/ردود الذكاء الاصطناعي تستخدم DeepSeek."
    ),
    AndroidUiTextTranslations(
        key = "tokenUsageGuideBilling",
        ja = "呼び出し比率 (均一 1:1):\n• DeepSeek: 実際のモデル トークンの使用量に応じて請求され、1 モデル トークン = 1 アプリ内トークン。\n• Qwen: 実際のモデル トークンの使用量に応じて請求され、1 モデル トークン = 1 アプリ内トークン。\n• DeepSeek と Qwen の両方が 1 つのリクエストで使用される場合、合計料金 = DeepSeek トークン + Qwen トークン (両方) 1:1)。",
        ko = "호출 비율(균일 1:1):\n• DeepSeek: 실제 모델 토큰 사용량에 따라 청구됨, 1 모델 토큰 = 1 인앱 토큰.\n• Qwen: 실제 모델 토큰 사용량에 따라 청구됨, 1 모델 토큰 = 1 인앱 토큰.\n• DeepSeek과 Qwen이 하나의 요청에 사용되는 경우 총 요금 = DeepSeek 토큰 + Qwen 토큰(둘 다 1:1).",
        frCa = "Ratio d'appel (uniforme 1:1)\u00a0:\n• DeepSeek\u00a0: facturé en fonction de l'utilisation réelle du jeton de modèle, 1 jeton de modèle = 1 jeton dans l'application.\n• Qwen\u00a0: facturé selon l'utilisation réelle du jeton de modèle, 1 jeton de modèle = 1 jeton dans l'application.\n• Si DeepSeek et Qwen sont utilisés dans une seule requête, charge totale = jetons DeepSeek + jetons Qwen (tous deux à 1:1).",
        itCh = "Rapporto chiamate (uniforme 1:1):\n• DeepSeek: fatturato in base all'utilizzo effettivo del token modello, 1 token modello = 1 token in-app.\n• Qwen: fatturato in base all'utilizzo effettivo del token modello, 1 token modello = 1 token in-app.\n• Se in una richiesta vengono utilizzati sia DeepSeek che Qwen, addebito totale = token DeepSeek + token Qwen (entrambi a 1:1).",
        ar = "نسبة الاتصال (موحدة 1:1):\n• DeepSeek: تتم فوترته حسب الاستخدام الفعلي للرمز المميز للنموذج، رمز مميز واحد للنموذج = رمز مميز واحد داخل التطبيق.\n• Qwen: تتم المحاسبة عليه حسب الاستخدام الفعلي للرمز المميز للنموذج، رمز مميز واحد للنموذج = رمز مميز واحد داخل التطبيق.\n• إذا تم استخدام كل من DeepSeek وQwen في طلب واحد، فإن إجمالي الرسوم = رموز DeepSeek المميزة + رموز Qwen المميزة (كلاهما في 1:1)."
    ),
    AndroidUiTextTranslations(
        key = "icpLicense",
        ja = "ICPライセンス",
        ko = "ICP 라이센스",
        frCa = "Licence PCI",
        itCh = "Licenza ICP",
        ar = "رخصة برنامج المقارنات الدولية"
    ),
    AndroidUiTextTranslations(
        key = "icpLicensePlaceholder",
        ja = "京ICP备2022033478号-2A",
        ko = "京ICP备2022033478号-2A",
        frCa = "京ICP备2022033478号-2A",
        itCh = "京ICP备2022033478号-2A",
        ar = "京ICP备2022033478号-2A"
    ),
    AndroidUiTextTranslations(
        key = "contactDeveloper",
        ja = "開発者に連絡する",
        ko = "개발자에게 문의하기",
        frCa = "Contacter le développeur",
        itCh = "Contatta lo sviluppatore",
        ar = "اتصل بالمطور"
    ),
    AndroidUiTextTranslations(
        key = "emailSubject",
        ja = "メールの件名",
        ko = "이메일 제목",
        frCa = "Objet de l'e-mail",
        itCh = "Oggetto dell'e-mail",
        ar = "موضوع البريد الإلكتروني"
    ),
    AndroidUiTextTranslations(
        key = "emailBody",
        ja = "メール本文",
        ko = "이메일 내용",
        frCa = "Corps du courriel",
        itCh = "Corpo email",
        ar = "نص البريد الإلكتروني"
    ),
    AndroidUiTextTranslations(
        key = "sendEmail",
        ja = "電子メールを送信する",
        ko = "이메일 보내기",
        frCa = "Envoyer un e-mail",
        itCh = "Invia e-mail",
        ar = "إرسال البريد الإلكتروني"
    ),
    AndroidUiTextTranslations(
        key = "emailError",
        ja = "メールエラー",
        ko = "이메일 오류",
        frCa = "Erreur de courrier électronique",
        itCh = "Errore e-mail",
        ar = "خطأ في البريد الإلكتروني"
    ),
    AndroidUiTextTranslations(
        key = "emailAppNotAvailable",
        ja = "メールアプリが開けない",
        ko = "이메일 앱을 열 수 없습니다",
        frCa = "Impossible d'ouvrir l'application de messagerie",
        itCh = "Impossibile aprire l'app di posta elettronica",
        ar = "لا يمكن فتح تطبيق البريد الإلكتروني"
    ),
    AndroidUiTextTranslations(
        key = "emailURLInvalid",
        ja = "無効な電子メール URL",
        ko = "잘못된 이메일 URL",
        frCa = "URL de courrier électronique invalide",
        itCh = "URL e-mail non valido",
        ar = "عنوان URL للبريد الإلكتروني غير صالح"
    ),
    AndroidUiTextTranslations(
        key = "profileSection",
        ja = "プロフィール",
        ko = "프로필",
        frCa = "Profil",
        itCh = "Profilo",
        ar = "الملف الشخصي"
    ),
    AndroidUiTextTranslations(
        key = "nickname",
        ja = "ニックネーム",
        ko = "닉네임",
        frCa = "Surnom",
        itCh = "Soprannome",
        ar = "اللقب"
    ),
    AndroidUiTextTranslations(
        key = "saveProfile",
        ja = "プロフィールを保存",
        ko = "프로필 저장",
        frCa = "Enregistrer le profil",
        itCh = "Salva profilo",
        ar = "حفظ الملف الشخصي"
    ),
    AndroidUiTextTranslations(
        key = "generateFriendEntrySubtitle",
        ja = "1 つのプロンプトから開始して友達を作成する",
        ko = "하나의 프롬프트에서 시작하여 친구를 만드세요",
        frCa = "Commencez à partir d'une invite et créez un ami",
        itCh = "Inizia da un prompt e crea un amico",
        ar = "ابدأ بمطالبة واحدة وقم بإنشاء صديق"
    ),
    AndroidUiTextTranslations(
        key = "describePersonEntrySubtitle",
        ja = "Q&Aを通じて友人を形成する",
        ko = "Q&A를 통해 친구를 사귀세요",
        frCa = "Façonnez un ami grâce à des questions et réponses",
        itCh = "Forma un amico attraverso domande e risposte",
        ar = "تكوين صديق من خلال الأسئلة والأجوبة"
    ),
    AndroidUiTextTranslations(
        key = "describePersonIntroTitle",
        ja = "一度に 1 つの答えを形にしていく",
        ko = "한 번에 하나의 답변을 만들어 보세요.",
        frCa = "Façonnez-les, une réponse à la fois",
        itCh = "Modellali, una risposta alla volta",
        ar = "قم بصياغتها، إجابة واحدة في كل مرة"
    ),
    AndroidUiTextTranslations(
        key = "describePersonIntroSubtitle",
        ja = "すべてのラウンドで、オプションをタップしたり、本当に必要なものを入力したりできます。 AI は、相手が明確に答えられるまで質問を調整し続けます。",
        ko = "매 라운드마다 옵션을 탭하거나 실제로 원하는 것을 입력할 수 있습니다. AI는 그 사람이 밝힐 수 있을 만큼 명확하다고 느낄 때까지 계속해서 질문을 조정합니다.",
        frCa = "Chaque tour vous permet d'appuyer sur des options ou de taper ce que vous voulez vraiment. L'IA continue d'ajuster ses questions jusqu'à ce que la personne se sente suffisamment claire pour les révéler.",
        itCh = "Ogni round ti consente di toccare le opzioni o digitare ciò che desideri veramente. L'intelligenza artificiale continua a modificare le sue domande finché la persona non si sente abbastanza chiara da rivelare.",
        ar = "تتيح لك كل جولة النقر على الخيارات أو كتابة ما تريده حقًا. يستمر الذكاء الاصطناعي في تعديل أسئلته حتى يشعر الشخص بالوضوح الكافي ليكشف عنها."
    ),
    AndroidUiTextTranslations(
        key = "describePersonCapturedTraits",
        ja = "ここまでの手がかり",
        ko = "지금까지 포착한 느낌",
        frCa = "Déjà capté",
        itCh = "Indizi raccolti",
        ar = "ما تم التقاطه"
    ),
    AndroidUiTextTranslations(
        key = "describePersonWriteOwnAnswer",
        ja = "自分の言葉で書く",
        ko = "직접 쓰기",
        frCa = "Écrire avec vos mots",
        itCh = "Scrivi con parole tue",
        ar = "اكتب بكلماتك"
    ),
    AndroidUiTextTranslations(
        key = "describePersonContinue",
        ja = "続ける",
        ko = "계속",
        frCa = "Continuer",
        itCh = "Continua",
        ar = "متابعة"
    ),
    AndroidUiTextTranslations(
        key = "describePersonPreviousQuestion",
        ja = "前の質問",
        ko = "이전 질문",
        frCa = "Question précédente",
        itCh = "Domanda precedente",
        ar = "السؤال السابق"
    ),
    AndroidUiTextTranslations(
        key = "describePersonBackToAnswers",
        ja = "回答に戻る",
        ko = "답변으로 돌아가기",
        frCa = "Retour aux réponses",
        itCh = "Torna alle risposte",
        ar = "العودة إلى الإجابات"
    ),
    AndroidUiTextTranslations(
        key = "describePersonSkip",
        ja = "スキップ",
        ko = "건너뛰기",
        frCa = "Passer",
        itCh = "Salta",
        ar = "تخطي"
    ),
    AndroidUiTextTranslations(
        key = "describePersonRevealAction",
        ja = "結果を見る",
        ko = "결과 보기",
        frCa = "Révéler",
        itCh = "Mostra risultato",
        ar = "إظهار النتيجة"
    ),
    AndroidUiTextTranslations(
        key = "describePersonRestart",
        ja = "やり直す",
        ko = "다시 시작",
        frCa = "Recommencer",
        itCh = "Ricomincia",
        ar = "إعادة البدء"
    ),
    AndroidUiTextTranslations(
        key = "describePersonRestartTitle",
        ja = "最初からやり直しますか？",
        ko = "처음부터 다시 만들까요?",
        frCa = "Recommencer depuis le début ?",
        itCh = "Ricominciare da capo?",
        ar = "هل تريد البدء من جديد؟"
    ),
    AndroidUiTextTranslations(
        key = "describePersonRestartMessage",
        ja = "現在の回答を消して最初から始めます。",
        ko = "현재 답변을 지우고 처음부터 시작합니다.",
        frCa = "Vos réponses actuelles seront effacées et le flux recommencera.",
        itCh = "Le risposte attuali verranno cancellate e il flusso ripartirà.",
        ar = "سيتم مسح إجاباتك الحالية والبدء من جديد."
    ),
    AndroidUiTextTranslations(
        key = "describePersonExitTitle",
        ja = "この作成を終了しますか？",
        ko = "이 만들기를 종료할까요?",
        frCa = "Quitter cette création ?",
        itCh = "Uscire da questa creazione?",
        ar = "هل تريد مغادرة هذا الإنشاء؟"
    ),
    AndroidUiTextTranslations(
        key = "describePersonExitMessage",
        ja = "ここまでの回答は破棄されます。",
        ko = "지금 나가면 현재 답변이 사라집니다.",
        frCa = "Quitter maintenant supprimera vos réponses.",
        itCh = "Uscendo ora perderai le risposte attuali.",
        ar = "الخروج الآن سيحذف إجاباتك الحالية."
    ),
    AndroidUiTextTranslations(
        key = "describePersonLoadingQuestion",
        ja = "次の質問を準備中",
        ko = "다음 질문 준비 중",
        frCa = "Préparation de la question suivante",
        itCh = "Preparazione della prossima domanda",
        ar = "جارٍ تحضير السؤال التالي"
    ),
    AndroidUiTextTranslations(
        key = "describePersonLoadingQuestionSubtitle",
        ja = "次の質問を作成しています。",
        ko = "다음 질문을 만들고 있어요.",
        frCa = "Création de la prochaine question.",
        itCh = "Creazione della prossima domanda.",
        ar = "يتم إنشاء السؤال التالي الآن."
    ),
    AndroidUiTextTranslations(
        key = "describePersonGenerating",
        ja = "生成中",
        ko = "생성 중",
        frCa = "Génération en cours",
        itCh = "Generazione in corso",
        ar = "جارٍ الإنشاء"
    ),
    AndroidUiTextTranslations(
        key = "describePersonGeneratingSubtitle",
        ja = "この人を形にしています。",
        ko = "이 사람을 정리하고 있어요.",
        frCa = "Nous donnons forme à cette personne.",
        itCh = "Stiamo dando forma a questa persona.",
        ar = "نرتب ملامح هذا الشخص."
    ),
    AndroidUiTextTranslations(
        key = "describePersonRevealBadge",
        ja = "結果",
        ko = "결과",
        frCa = "Résultat",
        itCh = "Risultato",
        ar = "النتيجة"
    ),
    AndroidUiTextTranslations(
        key = "describePersonSummaryTitle",
        ja = "全体の印象",
        ko = "전체 느낌",
        frCa = "Impression générale",
        itCh = "Impressione generale",
        ar = "الانطباع العام"
    ),
    AndroidUiTextTranslations(
        key = "describePersonEditResult",
        ja = "編集画面を開く",
        ko = "편집 화면 열기",
        frCa = "Ouvrir l'éditeur",
        itCh = "Apri editor",
        ar = "فتح المحرر"
    ),
    AndroidUiTextTranslations(
        key = "describePersonStartOver",
        ja = "最初から",
        ko = "처음부터",
        frCa = "Repartir de zéro",
        itCh = "Da capo",
        ar = "من البداية"
    ),
    AndroidUiTextTranslations(
        key = "describePersonInitialMessage",
        ja = "いくつかの質問から始めて、あなたの頭の中にある人物を段階的に形にしていきましょう。",
        ko = "몇 가지 질문으로 시작하여 단계별로 마음속에 그 사람을 형성해 봅시다.",
        frCa = "Commençons par quelques questions et façonnons étape par étape la personne dans votre esprit.",
        itCh = "Cominciamo con alcune domande e plasmiamo passo dopo passo la persona nella tua mente.",
        ar = "لنبدأ ببعض الأسئلة ونشكل الشخص الذي يدور في ذهنك خطوة بخطوة."
    ),
    AndroidUiTextTranslations(
        key = "cloneRealFriend",
        ja = "本当の友達のクローン (テキスト)",
        ko = "진짜 친구 복제(텍스트)",
        frCa = "Cloner un vrai ami (texte)",
        itCh = "Clona il vero amico (testo)",
        ar = "استنساخ صديق حقيقي (نص)"
    ),
    AndroidUiTextTranslations(
        key = "cloneRealFriendSubtitle",
        ja = "許可されたテキスト サンプルを貼り付けて、より人間らしい発話パターンを抽出します",
        ko = "인증된 텍스트 샘플을 붙여넣어 좀 더 인간과 유사한 말하기 패턴을 추출하세요.",
        frCa = "Collez des échantillons de texte autorisés pour extraire un modèle de parole plus humain",
        itCh = "Incolla campioni di testo autorizzati per estrarre un modello di linguaggio più simile a quello umano",
        ar = "قم بلصق عينات نصية معتمدة لاستخراج نمط تحدث يشبه الإنسان بشكل أكبر"
    ),
    AndroidUiTextTranslations(
        key = "clone",
        ja = "クローン",
        ko = "클론",
        frCa = "Cloner",
        itCh = "Clona",
        ar = "استنساخ"
    ),
    AndroidUiTextTranslations(
        key = "cloneFriendBasicInfo",
        ja = "クローンターゲット情報",
        ko = "복제 대상 정보",
        frCa = "Informations sur la cible du clone",
        itCh = "Informazioni destinazione clonazione",
        ar = "استنساخ معلومات الهدف"
    ),
    AndroidUiTextTranslations(
        key = "cloneFriendSourceText",
        ja = "認可されたテキストソース",
        ko = "승인된 텍스트 소스",
        frCa = "Sources de texte autorisées",
        itCh = "Fonti di testo autorizzate",
        ar = "مصادر النص المعتمدة"
    ),
    AndroidUiTextTranslations(
        key = "generateCandidateFriends",
        ja = "候補の友達を生成",
        ko = "후보 친구 생성",
        frCa = "Générer des amis candidats",
        itCh = "Genera amici candidati",
        ar = "إنشاء أصدقاء مرشحين"
    ),
    AndroidUiTextTranslations(
        key = "inputPrompt",
        ja = "友達を作成するためのプロンプトを入力してください",
        ko = "친구를 만들려면 메시지를 입력하세요.",
        frCa = "Entrez une invite pour créer un ami",
        itCh = "Inserisci una richiesta per creare un amico",
        ar = "أدخل مطالبة لإنشاء صديق"
    ),
    AndroidUiTextTranslations(
        key = "generateFourCandidates",
        ja = "候補を10人生成",
        ko = "후보 10명 생성",
        frCa = "Générer 10 candidats",
        itCh = "Genera 10 candidati",
        ar = "إنشاء 10 مرشحين"
    ),
    AndroidUiTextTranslations(
        key = "regenerate",
        ja = "再生成",
        ko = "다시 생성",
        frCa = "Régénérer",
        itCh = "Rigenera",
        ar = "إعادة الإنشاء"
    ),
    AndroidUiTextTranslations(
        key = "noCandidateFriends",
        ja = "候補はまだありません",
        ko = "아직 후보가 없습니다",
        frCa = "Aucun candidat pour le moment",
        itCh = "Ancora nessun candidato",
        ar = "لا يوجد مرشحون بعد"
    ),
    AndroidUiTextTranslations(
        key = "addDraft",
        ja = "追加",
        ko = "추가",
        frCa = "Ajouter",
        itCh = "Aggiungi",
        ar = "إضافة"
    ),
    AndroidUiTextTranslations(
        key = "describePersonInput",
        ja = "入力...",
        ko = "입력...",
        frCa = "Saisir...",
        itCh = "Inserisci...",
        ar = "اكتب..."
    ),
    AndroidUiTextTranslations(
        key = "system",
        ja = "システム",
        ko = "시스템",
        frCa = "Système",
        itCh = "Sistema",
        ar = "النظام"
    ),
    AndroidUiTextTranslations(
        key = "cloneNotesText",
        ja = "あなたの説明",
        ko = "귀하의 설명",
        frCa = "Votre description",
        itCh = "La tua descrizione",
        ar = "الوصف الخاص بك"
    ),
    AndroidUiTextTranslations(
        key = "cloneNotesPlaceholder",
        ja = "彼らの雰囲気、普段の反応、あなたとの関わり方について説明してください。",
        ko = "그들의 분위기, 평소 반응, 그리고 당신과 어떻게 상호 작용하는지 설명하십시오.",
        frCa = "Décrivez leur ambiance, leurs réactions habituelles et la façon dont ils interagissent avec vous.",
        itCh = "Descrivi la loro atmosfera, le reazioni abituali e il modo in cui interagiscono con te.",
        ar = "صف أجواءهم وردود أفعالهم المعتادة وكيفية تفاعلهم معك."
    ),
    AndroidUiTextTranslations(
        key = "cloneChatTranscript",
        ja = "チャットのトランスクリプト",
        ko = "채팅 내용",
        frCa = "Transcription du chat",
        itCh = "Trascrizione della chat",
        ar = "نسخة الدردشة"
    ),
    AndroidUiTextTranslations(
        key = "cloneChatTranscriptPlaceholder",
        ja = "口調や対話パターンを示す代表的な会話を貼り付けます。",
        ko = "어조와 상호작용 패턴을 보여주는 대표적인 대화를 붙여넣으세요.",
        frCa = "Collez des conversations représentatives qui montrent des modèles de ton et d’interaction.",
        itCh = "Incolla conversazioni rappresentative che mostrano toni e modelli di interazione.",
        ar = "قم بلصق المحادثات التمثيلية التي تظهر أنماط النغمة والتفاعل."
    ),
    AndroidUiTextTranslations(
        key = "clonePostsText",
        ja = "投稿 / 公開文書",
        ko = "게시물 / 공개 글쓰기",
        frCa = "Messages / Écriture publique",
        itCh = "Post/Scrittura pubblica",
        ar = "المشاركات / الكتابة العامة"
    ),
    AndroidUiTextTranslations(
        key = "clonePostsPlaceholder",
        ja = "この人からのソーシャル投稿、キャプション、メモ、または公開文書を貼り付けます。",
        ko = "이 사람의 소셜 게시물, 캡션, 메모 또는 공개 글을 붙여넣으세요.",
        frCa = "Collez les publications sociales, les légendes, les notes ou les écrits publics de cette personne.",
        itCh = "Incolla post social, didascalie, note o scritti pubblici di questa persona.",
        ar = "قم بلصق المنشورات الاجتماعية أو التسميات التوضيحية أو الملاحظات أو الكتابة العامة من هذا الشخص."
    ),
    AndroidUiTextTranslations(
        key = "cloneQAText",
        ja = "ガイド付きQ&A",
        ko = "안내 Q&A",
        frCa = "Questions et réponses guidées",
        itCh = "Domande e risposte guidate",
        ar = "أسئلة وأجوبة موجهة"
    ),
    AndroidUiTextTranslations(
        key = "cloneQAPlaceholder",
        ja = "たとえば、彼らはどのように人々を慰めたり、不快感を示したり、私に話しかけたりしますか？",
        ko = "예를 들어, 그들은 어떻게 사람들을 위로하고, 짜증을 내며, 나에게 말을 합니까?",
        frCa = "Par exemple\u00a0: comment réconfortent-ils les gens, montrent-ils leur agacement ou s'adressent-ils à moi\u00a0?",
        itCh = "Ad esempio: come confortano le persone, mostrano fastidio o si rivolgono a me?",
        ar = "على سبيل المثال: كيف يريحون الناس، أو يظهرون الانزعاج، أو يخاطبونني؟"
    ),
    AndroidUiTextTranslations(
        key = "cloneConsentConfirm",
        ja = "私はこの人の許可を得ているか、テキストのみのペルソナのクローン作成にこれらのマテリアルを使用する法的権利を持っていることを確認します。",
        ko = "나는 이 사람의 승인을 받았거나 텍스트 전용 페르소나 복제를 위해 이러한 자료를 사용할 법적 권리가 있음을 확인합니다.",
        frCa = "Je confirme que j'ai l'autorisation de cette personne, ou que j'ai le droit légal d'utiliser ces documents pour le clonage de personnes sous forme de texte uniquement.",
        itCh = "Confermo di avere l'autorizzazione di questa persona o di avere comunque il diritto legale di utilizzare questi materiali per la clonazione di persone di solo testo.",
        ar = "أؤكد أنني حصلت على تصريح من هذا الشخص، أو أن لدي الحق القانوني في استخدام هذه المواد لاستنساخ شخصية نصية فقط."
    ),
    AndroidUiTextTranslations(
        key = "cloneConsentFooter",
        ja = "アプリは連絡先、SMS、チャット アプリを自動的に読み取りません。このフローでは、手動で貼り付けたテキストのみが使用されます。",
        ko = "앱은 연락처, SMS 또는 채팅 앱을 자동으로 읽지 않습니다. 이 흐름에서는 수동으로 붙여넣은 텍스트만 사용합니다.",
        frCa = "L'application ne lira pas automatiquement les contacts, les SMS ou les applications de chat. Ce flux utilise uniquement le texte que vous collez manuellement.",
        itCh = "L'app non leggerà automaticamente contatti, SMS o app di chat. Questo flusso utilizza solo il testo incollato manualmente.",
        ar = "لن يقوم التطبيق تلقائيًا بقراءة جهات الاتصال أو الرسائل القصيرة أو تطبيقات الدردشة. يستخدم هذا التدفق النص الذي تلصقه يدويًا فقط."
    ),
    AndroidUiTextTranslations(
        key = "extractClonePersona",
        ja = "ペルソナの抽出",
        ko = "페르소나 추출",
        frCa = "Extraire le personnage",
        itCh = "Estrai Persona",
        ar = "استخراج الشخصية"
    ),
    AndroidUiTextTranslations(
        key = "clonePreview",
        ja = "クローンプレビュー",
        ko = "클론 미리보기",
        frCa = "Aperçu du clonage",
        itCh = "Anteprima clonazione",
        ar = "معاينة الاستنساخ"
    ),
    AndroidUiTextTranslations(
        key = "cloneConfidence",
        ja = "クローンの信頼性",
        ko = "클론 신뢰도",
        frCa = "Confiance des clones",
        itCh = "Clonare fiducia",
        ar = "ثقة الاستنساخ"
    ),
    AndroidUiTextTranslations(
        key = "cloneSummary",
        ja = "抽出の概要",
        ko = "추출 요약",
        frCa = "Résumé de l'extraction",
        itCh = "Riepilogo dell'estrazione",
        ar = "ملخص الاستخراج"
    ),
    AndroidUiTextTranslations(
        key = "cloneEvidence",
        ja = "証拠",
        ko = "증거",
        frCa = "Preuve",
        itCh = "Prove",
        ar = "الأدلة"
    ),
    AndroidUiTextTranslations(
        key = "createAIFriend",
        ja = "友達を作成する",
        ko = "친구 만들기",
        frCa = "Créer un ami",
        itCh = "Crea amico",
        ar = "إنشاء صديق"
    ),
    AndroidUiTextTranslations(
        key = "generateMoment",
        ja = "モーメントを生成",
        ko = "모먼트 생성",
        frCa = "Générer un moment",
        itCh = "Genera momento",
        ar = "إنشاء لحظة"
    ),
    AndroidUiTextTranslations(
        key = "writeMoment",
        ja = "モーメントを書く",
        ko = "모먼트 쓰기",
        frCa = "Écrire un moment",
        itCh = "Scrivi un momento",
        ar = "كتابة لحظة"
    ),
    AndroidUiTextTranslations(
        key = "myself",
        ja = "自分",
        ko = "나",
        frCa = "Moi",
        itCh = "Io",
        ar = "أنا"
    ),
    AndroidUiTextTranslations(
        key = "selectFriend",
        ja = "友だちを選択",
        ko = "친구 선택",
        frCa = "Choisir un ami",
        itCh = "Seleziona amico",
        ar = "اختيار صديق"
    ),
    AndroidUiTextTranslations(
        key = "pleaseSelect",
        ja = "選択してください",
        ko = "선택해 주세요",
        frCa = "Veuillez choisir",
        itCh = "Seleziona",
        ar = "يرجى الاختيار"
    ),
    AndroidUiTextTranslations(
        key = "promptOptional",
        ja = "プロンプト（任意）",
        ko = "프롬프트(선택)",
        frCa = "Prompt (facultatif)",
        itCh = "Prompt (opzionale)",
        ar = "توجيه (اختياري)"
    ),
    AndroidUiTextTranslations(
        key = "promptPlaceholder",
        ja = "AIにモーメント内容の方向性を伝えるヒントを入力...",
        ko = "AI가 모먼트를 만들 때 참고할 방향을 입력하세요...",
        frCa = "Ajoutez une indication pour guider la génération du moment...",
        itCh = "Aggiungi un'indicazione per guidare il momento...",
        ar = "أضف تلميحًا لتوجيه إنشاء اللحظة..."
    ),
    AndroidUiTextTranslations(
        key = "inputMomentContent",
        ja = "モーメントの内容を入力...",
        ko = "모먼트 내용을 입력하세요...",
        frCa = "Saisir le contenu du moment...",
        itCh = "Inserisci il contenuto del momento...",
        ar = "اكتب محتوى اللحظة..."
    ),
    AndroidUiTextTranslations(
        key = "noMomentsYet",
        ja = "まだ瞬間はありません",
        ko = "아직 활동 시간이 없습니다.",
        frCa = "Pas encore de moments",
        itCh = "Nessun momento ancora",
        ar = "لا توجد لحظات بعد"
    ),
    AndroidUiTextTranslations(
        key = "noFriendsAddFirst",
        ja = "まだ友だちがいません。先に追加してください",
        ko = "아직 친구가 없습니다. 먼저 친구를 추가해 주세요",
        frCa = "Aucun ami pour le moment. Ajoutez-en un d'abord",
        itCh = "Nessun amico ancora. Aggiungine uno prima",
        ar = "لا يوجد أصدقاء بعد. أضف صديقًا أولاً"
    ),
    AndroidUiTextTranslations(
        key = "noGroupsHint",
        ja = "先に友だち管理でグループを作成してください",
        ko = "먼저 친구 관리에서 그룹을 만들어 주세요",
        frCa = "Créez d'abord un groupe dans la gestion des amis",
        itCh = "Crea prima un gruppo nella gestione amici",
        ar = "أنشئ مجموعة من إدارة الأصدقاء أولاً"
    ),
    AndroidUiTextTranslations(
        key = "selectMoments",
        ja = "モーメントを選択",
        ko = "모먼트 선택",
        frCa = "Choisir des moments",
        itCh = "Seleziona momenti",
        ar = "اختيار اللحظات"
    ),
    AndroidUiTextTranslations(
        key = "refreshingMoments",
        ja = "モーメントを更新中...",
        ko = "모먼트 새로고침 중...",
        frCa = "Actualisation des moments...",
        itCh = "Aggiornamento momenti...",
        ar = "جارٍ تحديث اللحظات..."
    ),
    AndroidUiTextTranslations(
        key = "refreshMomentsErrorTitle",
        ja = "更新できませんでした",
        ko = "새로고침 실패",
        frCa = "Actualisation impossible",
        itCh = "Impossibile aggiornare",
        ar = "تعذر التحديث"
    ),
    AndroidUiTextTranslations(
        key = "refreshMomentsNoFriends",
        ja = "新しいモーメントを生成できる友達がいません。",
        ko = "새 모먼트를 만들 수 있는 친구가 없습니다.",
        frCa = "Aucun ami disponible pour générer un nouveau moment.",
        itCh = "Non ci sono amici disponibili per generare un nuovo momento.",
        ar = "لا يوجد أصدقاء متاحون لإنشاء لحظة جديدة."
    ),
    AndroidUiTextTranslations(
        key = "refreshMomentsFallbackFailure",
        ja = "今は新しい友達のモーメントを生成できません。もう一度お試しください。",
        ko = "지금은 새 친구 모먼트를 만들 수 없습니다. 다시 시도해 주세요.",
        frCa = "Impossible de générer un nouveau moment d’ami pour l’instant. Veuillez réessayer.",
        itCh = "Al momento non è possibile generare un nuovo momento di un amico. Riprova.",
        ar = "تعذر إنشاء لحظة جديدة لصديق الآن. يرجى المحاولة مرة أخرى."
    ),
    AndroidUiTextTranslations(
        key = "generateMomentErrorTitle",
        ja = "モーメントを生成できませんでした",
        ko = "모먼트를 생성하지 못했습니다",
        frCa = "Impossible de générer le moment",
        itCh = "Impossibile generare il momento",
        ar = "تعذر إنشاء اللحظة"
    ),
    AndroidUiTextTranslations(
        key = "generateMomentFallbackFailure",
        ja = "今は別のモーメントを生成できません。もう一度お試しください。",
        ko = "지금은 새로운 모먼트를 만들 수 없습니다. 다시 시도해 주세요.",
        frCa = "Impossible de générer un moment distinct pour l’instant. Veuillez réessayer.",
        itCh = "Al momento non è possibile generare un momento distinto. Riprova.",
        ar = "تعذر إنشاء لحظة مختلفة الآن. يرجى المحاولة مرة أخرى."
    ),
    AndroidUiTextTranslations(
        key = "expandMore",
        ja = "続きを表示",
        ko = "더 보기",
        frCa = "Afficher la suite",
        itCh = "Mostra altro",
        ar = "عرض المزيد"
    ),
    AndroidUiTextTranslations(
        key = "expandAllComments",
        ja = "すべてのコメントを表示",
        ko = "모든 댓글 펼치기",
        frCa = "Afficher tous les commentaires",
        itCh = "Mostra tutti i commenti",
        ar = "عرض كل التعليقات"
    ),
    AndroidUiTextTranslations(
        key = "collapseAllComments",
        ja = "すべてのコメントを閉じる",
        ko = "모든 댓글 접기",
        frCa = "Réduire tous les commentaires",
        itCh = "Comprimi tutti i commenti",
        ar = "طي كل التعليقات"
    ),
    AndroidUiTextTranslations(
        key = "expandReplies",
        ja = "{0}件の返信を表示",
        ko = "답글 {0}개 펼치기",
        frCa = "Afficher {0} réponses",
        itCh = "Mostra {0} risposte",
        ar = "عرض {0} ردود"
    ),
    AndroidUiTextTranslations(
        key = "collapse",
        ja = "閉じる",
        ko = "접기",
        frCa = "Réduire",
        itCh = "Comprimi",
        ar = "طي"
    ),
    AndroidUiTextTranslations(
        key = "momentDetail",
        ja = "瞬間の詳細",
        ko = "순간 세부정보",
        frCa = "Détail du moment",
        itCh = "Dettaglio del momento",
        ar = "تفاصيل اللحظة"
    ),
    AndroidUiTextTranslations(
        key = "momentContent",
        ja = "モーメント内容",
        ko = "모먼트 내용",
        frCa = "Contenu du moment",
        itCh = "Contenuto del momento",
        ar = "محتوى اللحظة"
    ),
    AndroidUiTextTranslations(
        key = "momentImage",
        ja = "モーメント画像（任意）",
        ko = "모먼트 이미지(선택)",
        frCa = "Image du moment (facultatif)",
        itCh = "Immagine del momento (opzionale)",
        ar = "صورة اللحظة (اختياري)"
    ),
    AndroidUiTextTranslations(
        key = "selectImage",
        ja = "画像の選択",
        ko = "이미지 선택",
        frCa = "Sélectionnez une image",
        itCh = "Seleziona Immagine",
        ar = "حدد الصورة"
    ),
    AndroidUiTextTranslations(
        key = "selectPublisher",
        ja = "投稿者を選択",
        ko = "게시자 선택",
        frCa = "Choisir l'auteur",
        itCh = "Seleziona autore",
        ar = "اختيار الناشر"
    ),
    AndroidUiTextTranslations(
        key = "selfPost",
        ja = "自分として投稿する",
        ko = "본인으로 게시",
        frCa = "Publier en tant que soi",
        itCh = "Pubblica come me stesso",
        ar = "نشر باسم الذات"
    ),
    AndroidUiTextTranslations(
        key = "limitMomentAudience",
        ja = "この投稿の反応範囲を制限",
        ko = "이 모먼트의 반응 범위 제한",
        frCa = "Limiter les interactions de ce moment",
        itCh = "Limita le interazioni di questo momento",
        ar = "تقييد تفاعل هذه اللحظة"
    ),
    AndroidUiTextTranslations(
        key = "visibilityAndComment",
        ja = "公開範囲とコメント",
        ko = "공개 범위와 댓글",
        frCa = "Visibilité et commentaires",
        itCh = "Visibilità e commenti",
        ar = "الرؤية والتعليقات"
    ),
    AndroidUiTextTranslations(
        key = "specificFriends",
        ja = "指定した友だち",
        ko = "지정한 친구",
        frCa = "Amis spécifiques",
        itCh = "Amici specifici",
        ar = "أصدقاء محددون"
    ),
    AndroidUiTextTranslations(
        key = "audienceSummaryAll",
        ja = "現在制限はありません。 {0} 人の友達全員が交流できます。",
        ko = "지금은 제한이 없습니다. 모든 {0}명의 친구가 상호작용할 수 있습니다.",
        frCa = "Aucune restriction pour le moment. Tous les {0} amis peuvent interagir.",
        itCh = "Nessuna restrizione in questo momento. Tutti i {0} amici possono interagire.",
        ar = "لا يوجد قيود في الوقت الحالي. يمكن لجميع أصدقاء {0} التفاعل."
    ),
    AndroidUiTextTranslations(
        key = "audienceSummaryNone",
        ja = "現在、聴衆は空いているため、この瞬間に友人がインタラクトすることはありません。",
        ko = "청중은 현재 비어 있으므로 이 순간에는 어떤 친구도 상호 작용할 수 없습니다.",
        frCa = "Le public est actuellement vide, donc aucun ami n'interagira avec ce moment.",
        itCh = "Il pubblico è attualmente vuoto, quindi nessun amico interagirà con questo momento.",
        ar = "الجمهور فارغ حاليًا، لذا لن يتفاعل أي أصدقاء مع هذه اللحظة."
    ),
    AndroidUiTextTranslations(
        key = "audienceSummaryCount",
        ja = "現在、{0} 人の友達がこの瞬間と対話できます。",
        ko = "현재 {0}명의 친구가 이 순간과 상호작용할 수 있습니다.",
        frCa = "{0}\u00a0amis peuvent actuellement interagir avec ce moment.",
        itCh = "{0} amici possono attualmente interagire con questo momento.",
        ar = "يمكن لـ {0} من الأصدقاء التفاعل حاليًا مع هذه اللحظة."
    ),
    AndroidUiTextTranslations(
        key = "allowedGroups",
        ja = "許可されたグループ",
        ko = "허용된 그룹",
        frCa = "Groupes autorisés",
        itCh = "Gruppi consentiti",
        ar = "المجموعات المسموح بها"
    ),
    AndroidUiTextTranslations(
        key = "allowedFriends",
        ja = "許可された友だち",
        ko = "허용된 친구",
        frCa = "Amis autorisés",
        itCh = "Amici consentiti",
        ar = "الأصدقاء المسموح لهم"
    ),
    AndroidUiTextTranslations(
        key = "publishMoment",
        ja = "投稿する",
        ko = "게시",
        frCa = "Publier",
        itCh = "Pubblica",
        ar = "نشر"
    ),
    AndroidUiTextTranslations(
        key = "like",
        ja = "いいね",
        ko = "좋아요",
        frCa = "J'aime",
        itCh = "Mi piace",
        ar = "إعجاب"
    ),
    AndroidUiTextTranslations(
        key = "dislike",
        ja = "よくない",
        ko = "싫어요",
        frCa = "Je n'aime pas",
        itCh = "Non mi piace",
        ar = "عدم إعجاب"
    ),
    AndroidUiTextTranslations(
        key = "comment",
        ja = "コメント",
        ko = "댓글",
        frCa = "Commenter",
        itCh = "Commento",
        ar = "تعليق"
    ),
    AndroidUiTextTranslations(
        key = "comments",
        ja = "件のコメント",
        ko = "댓글",
        frCa = "commentaires",
        itCh = "commenti",
        ar = "تعليقات"
    ),
    AndroidUiTextTranslations(
        key = "momentStats",
        ja = "いいね {0} · よくない {1} · コメント {2}",
        ko = "좋아요 {0} · 싫어요 {1} · 댓글 {2}",
        frCa = "J’aime {0} · Je n’aime pas {1} · Commentaires {2}",
        itCh = "Mi piace {0} · Non mi piace {1} · Commenti {2}",
        ar = "إعجابات {0} · عدم إعجاب {1} · تعليقات {2}"
    ),
    AndroidUiTextTranslations(
        key = "audienceLimited",
        ja = "公開範囲制限あり",
        ko = "제한된 대상",
        frCa = "Audience limitée",
        itCh = "Pubblico limitato",
        ar = "جمهور محدود"
    ),
    AndroidUiTextTranslations(
        key = "audienceGroupsCount",
        ja = "グループ {0}",
        ko = "그룹 {0}",
        frCa = "Groupes {0}",
        itCh = "Gruppi {0}",
        ar = "المجموعات {0}"
    ),
    AndroidUiTextTranslations(
        key = "audienceFriendsCount",
        ja = "友達 {0}",
        ko = "친구 {0}",
        frCa = "Amis {0}",
        itCh = "Amici {0}",
        ar = "الأصدقاء {0}"
    ),
    AndroidUiTextTranslations(
        key = "replyTo",
        ja = "{0}に返信:",
        ko = "{0}에게 답글:",
        frCa = "Répondre à {0} :",
        itCh = "Rispondi a {0}:",
        ar = "رد على {0}:"
    ),
    AndroidUiTextTranslations(
        key = "reply",
        ja = "返信",
        ko = "답글",
        frCa = "Répondre",
        itCh = "Rispondi",
        ar = "رد"
    ),
    AndroidUiTextTranslations(
        key = "writeComment",
        ja = "コメントを書く...",
        ko = "댓글 쓰기...",
        frCa = "Écrire un commentaire...",
        itCh = "Scrivi un commento...",
        ar = "اكتب تعليقًا..."
    ),
    AndroidUiTextTranslations(
        key = "writeReply",
        ja = "返信を書く...",
        ko = "답글 쓰기...",
        frCa = "Écrire une réponse...",
        itCh = "Scrivi una risposta...",
        ar = "اكتب ردًا..."
    )
)
