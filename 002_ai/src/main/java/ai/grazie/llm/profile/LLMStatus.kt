package ai.grazie.llm.profile

/**
 * Configuration of a profile availability, deprecation, and maintenance related info.
 */
class LLMStatus(
    val enabled: Boolean = true,
    val deprecated: Boolean = false,
    val preview: Boolean = false,
    val accessLevel: LLMAccessLevel = LLMAccessLevel.PUBLIC,
    val replaceModel: CloudLLMProfile? = null
) {
}
