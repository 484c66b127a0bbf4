/*
 * Names the engines a contract can require, each mapped to the exact string its JSON uses.
 */
package cn.fenririx.confession.android.data

enum class SharedSocialEngineRequiredEngine(val rawValue: String) {
    AgentActionLoop("agent_action_loop"),
    PersonalAgenda("personal_agenda"),
    BilateralCognition("bilateral_cognition"),
    LongTermMemory("long_term_memory"),
    ConsistencyRepair("consistency_repair")
}
