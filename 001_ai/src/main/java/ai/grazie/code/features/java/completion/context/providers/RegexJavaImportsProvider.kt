/*
 * Extracts the qualified names imported by a Java source file, using regular expressions rather
 * than a parser. collectImports reads the text, keeps the run of import lines that starts at the
 * first import and stops at the first other non-blank line, and passes each line to
 * parseImportLine. parseImportLine splits the name into its qualifier segments and final simple
 * name.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal class RegexJavaImportsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>,
) : ImportsProvider<Path> {
    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A path with no text gives an empty flow rather than failing.
        val documentText = documentProvider.charsByPath(file) ?: return emptyFlow()
        return flow {
            // Only the contiguous import block is scanned; blank and comment lines inside it are skipped
            val lines = documentText.lineSequence()
                .map { it.substringBefore("//").trim().trim(';') }
                .dropWhile { !importDirectiveRegex.matches(it) }
                .takeWhile { line ->
                    line.isBlank() || line.startsWith("//") || importDirectiveRegex.matches(line)
                }
                .filterNot { it.isBlank() || it.startsWith("//") }
            for (line in lines) {
                // Lines that parseImportLine rejects are skipped, so the flow can emit fewer names
                // than there are import lines.
                val importedName = parseImportLine(line) ?: continue
                emit(importedName)
            }
        }
    }

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.Java

    companion object {
        /**
         * Group 2 captures the name after import or import static, up to a space or a dollar sign;
         * the trailing \s* lets callers that use matches() accept a line that still ends in
         * spaces.
         */
        private val importDirectiveRegex = """^\s*(import)\s+(?:static\s+)?([^ ${'$'}]+)\s*""".toRegex()

        fun parseImportLine(line: String): ImportedQualifiedName? {
            val preparedLine = line.substringBefore("//").trim().trimEnd(';')
            val result = importDirectiveRegex.find(preparedLine) ?: return null
            val qualifiedName = result.groupValues[2]
            val parts = qualifiedName.split('.')
            // For example, "import java.util.*" gives source [java, util] and name "*", while
            // "import a..B" is rejected because it has an empty segment.
            if (parts.any { it.isEmpty() }) return null
            val name = parts.last()
            val source = parts.dropLast(1)
            // A single-segment import such as "import Foo" has no qualifier and yields null.
            if (source.isEmpty()) return null
            return ImportedQualifiedName(source, name, null)
        }
    }
}
