package ai.grazie.llm.provider.openai.profile

public enum class OpenAIRegion(val configValue: String) {
    US("US"),
    EU("EU"),
    DEFAULT("__default__");

    public companion object {
        /**
         * @param value the value from config
         * @return corresponding enum value
         * @throws IllegalArgumentException when provided value is unknown
         */
        public fun fromConfig(value: String): OpenAIRegion {
            // Matching ignores case, so "eu" gives EU; any other value, including the empty
            // string, throws.
            return entries.find { it.configValue.equals(value, ignoreCase = true) } ?: throw IllegalArgumentException("Wrong region name: $value")
        }
    }
}
