package ai.grazie.llm.profile

/**
 * Who may use a profile: everyone ([PUBLIC]), only some users ([RESTRICTED]), or only development ([DEVELOPMENT]).
 */
enum class LLMAccessLevel {
    /**
     * Declaration order sets ordinals; reordering changes ordinal and compareTo results.
     */
    PUBLIC,
    RESTRICTED,
    DEVELOPMENT
}
