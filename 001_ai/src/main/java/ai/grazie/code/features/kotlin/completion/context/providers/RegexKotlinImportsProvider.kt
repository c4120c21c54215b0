/*
 * Streams the imports found in a Kotlin file's header as qualified names, reading the text through
 * the document provider. collectImports skips to the first import line and keeps going while lines
 * are blank, comments or imports. It passes each import to parseImportLine, which drops trailing
 * comments and semicolons, splits off an alias and divides the dotted path into source segments
 * and a final name.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * Regex-based imports provider.
 * Collects top-level imports by scanning the file header (import lines).
 */
public class RegexKotlinImportsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>
) : ImportsProvider<Path> {

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        val text = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()

        return flow {
            // Any other line, such as a declaration or a line opening a block comment, ends the
            // scan, so imports after it are not collected.
            text.lineSequence()
            .dropWhile { !importDirectiveRegex.matches(it) }
            .map { it.trim().trim(';') }
            .takeWhile { it.isBlank() || it.startsWith("//") || importDirectiveRegex.matches(it) }
            .filterNot { it.isBlank() || it.startsWith("//") }
            .forEach { line -> parseImportLine(line)?.let { emit(it) } }
        }
    }

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.Kotlin

    public companion object {
        private val importDirectiveRegex = Regex("""^\s*(import)\s+(.+?)\s*$""")

        public fun parseImportLine(line: String): ImportedQualifiedName? {
            val withoutComment = line
                .substringBefore("//")
                .trim()
                .trimEnd(';')

            val match = importDirectiveRegex.find(withoutComment) ?: return null

            val importedNameWithAlias = match.groupValues[2]
            val alias: String? =
                if (importedNameWithAlias.contains(" as ")) importedNameWithAlias.substringAfter(" as ").trim()
                else null

            val importedName =
                if (alias != null) importedNameWithAlias.substringBefore(" as ").trim()
                else importedNameWithAlias

            // For "import kotlin.collections.List as L" this gives source [kotlin, collections],
            // name List and alias L; an empty segment, as in "a..B", rejects the line.
            val parts = importedName.split('.')
            if (parts.any { it.isEmpty() }) return null

            val name = parts.last()
            val source = parts.dropLast(1)
            // A single-segment import such as "import Foo" has no source and is rejected.
            if (source.isEmpty()) return null

            return ImportedQualifiedName(source = source, name = name, alias = alias)
        }
    }
}
