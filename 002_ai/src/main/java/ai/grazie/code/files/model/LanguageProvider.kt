/*
 * Suspending lookup that maps a path of any type to a Language, or null.
 */
package ai.grazie.code.files.model

interface LanguageProvider<Path> {
    suspend fun language(path: Path): Language?
}
