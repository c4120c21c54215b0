package ai.grazie.code.files.model

/**
 * A language provider that knows no language.
 */
internal object DummyLanguageProvider : LanguageProvider<Any?> {
    /**
     * This is always null, whatever the path.
     */
    override suspend fun language(path: Any?): Language? = null
}
