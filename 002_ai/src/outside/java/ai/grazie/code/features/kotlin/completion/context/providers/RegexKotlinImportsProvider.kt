package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * Regex-based implementation of [ImportsProvider] that extracts imports from Kotlin source files by using regular expressions.
 *
 * @param documentProvider Used to read documents (files) from a path.
 * @param languageProvider Used to check the language of a document to see if entities can be extracted from it.
 */
public class RegexKotlinImportsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>,
) : ImportsProvider<Path> {
    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // An unreadable or missing file yields an empty flow rather than an error, so callers see
        // no imports.
        val contents = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        return flow {
            // Lines before the first import are skipped. Blank and comment lines between imports
            // are kept through takeWhile, and the first other line ends the scan. The checks run
            // on trimmed text, so indented imports and comments also count.
            contents.lineSequence()
                // Imports begin here
                .dropWhile { !importDirectiveRegex.matches(it) }
                .map { it.trim().trim(';') }
                // Imports come before all other code
                .takeWhile { it.isBlank() || it.startsWith("//") || importDirectiveRegex.matches(it) }
                // We don't want empty lines or comment-only lines
                .filterNot { it.isBlank() || it.startsWith("//") }
                .forEach { line -> parseImportLine(line)?.let { emit(it) } }
        }
    }

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == Language.kotlin
    }

    /**
     * The parser is public and stateless, so it can be used on single lines without reading a
     * file.
     */
    public companion object {
        /**
         * Parses an import directive line.
         * E.g. `import foo.bar.Baz as foobarbaz.someMethod()`
         *
         * @param line The line (e.g. `import foo.bar.Baz as foobarbaz.someMethod()`) to parse.
         */
        public fun parseImportLine(line: String): ImportedQualifiedName? {
            // Import directive and qualified name are expected on a single line
            val importLine = line
                // We remove comments
                .substringBefore("//")
                // We remove surrounding whitespaces
                .trim()
                // We remove a semicolon at the end of the directive if present
                // This filters out intra-line comments (e.g. """import a.b.c; // Comment here""")
                .trimEnd(';')

            // We get all information
            val importMatch = importDirectiveRegex.find(importLine) ?: return null
            // Group 2 is the qualified name after `import`, with its `as` alias if present.
            val qualifiedNameAndAlias = importMatch.groupValues[2]
            val alias = if (qualifiedNameAndAlias.contains(" as ")) qualifiedNameAndAlias.substringAfter(" as ").trim() else null
            val qualifiedName = if (alias != null) qualifiedNameAndAlias.substringBefore(" as ").trim() else qualifiedNameAndAlias
            // For example, `foo.bar.Baz` gives root [foo, bar] and target Baz. Text like
            // `foo..Baz` gives an empty component and is rejected below.
            val path = qualifiedName.split('.')

            // Sanity checks
            // No component may be empty
            if (path.any { it.isEmpty() }) return null
            val target = path.last()
            val root = path.dropLast(1)
            // A single-segment name such as `import Foo` has no root and returns null.
            if (root.isEmpty()) return null

            return ImportedQualifiedName(root, target, alias)
        }

        // We only need to search for each import directive
        private val importDirectiveRegex = "^\\s*(import)\\s+([^ $]+(?:\\s+as\\s+[^ $]+)?)\\s*".toRegex()
    }
}
