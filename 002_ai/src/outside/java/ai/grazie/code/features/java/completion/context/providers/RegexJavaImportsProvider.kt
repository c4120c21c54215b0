/*
 * Extracts imported names from Java source text with line-based regex matching instead of parsing.
 * collectImports reads the document once and keeps the first contiguous block of import lines,
 * with blank lines allowed inside it. It passes each of those lines to parseImportLine, which
 * splits the name into package path and simple name. isApplicable limits use to paths whose
 * language is Java.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * This implementation is a naive approximation:
 * 1. It finds the begin of the import section and reads it until its end.
 * 2. It ignores comments in it.
 * 3. It doesn't handle wildcards and static imports.
 */
internal class RegexJavaImportsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>,
) : ImportsProvider<Path> {
    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A document with no text yields an empty flow.
        val documentText = documentProvider.charsByPath(file) ?: return emptyFlow()

        return flow {
            // The check uses matches, so a whole line must be an import. The first line that is
            // neither blank nor an import ends the scan, so any import after it is not read.
            documentText
                .lineSequence()
                .map { it.substringBefore("//").trim().trim(';') }
                .dropWhile { !importDirectiveRegex.matches(it) }
                .takeWhile { it.isBlank() || it.startsWith("//") || importDirectiveRegex.matches(it) }
                .filterNot { it.isBlank() || it.startsWith("//") }
                .forEach { line ->
                    parseImportLine(line)?.let { emit(it) }
                }
        }
    }

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == Language.Java
    }

    companion object {
        /**
         * Group 2 excludes spaces and '$', so a name containing '$' fails the whole-line match in
         * collectImports.
         */
        private val importDirectiveRegex = "^\\s*(import)\\s+(?:static\\s+)?([^ $]+)\\s*".toRegex()

        fun parseImportLine(line: String): ImportedQualifiedName? {
            val lineWithoutComments = line
                .substringBefore("//")
                .trim()
                .trimEnd(';')
            val importDirectiveGroups = importDirectiveRegex.find(lineWithoutComments) ?: return null
            val importedQualifiedName = importDirectiveGroups.groupValues[2]
            val parts = importedQualifiedName.split('.')
            // Empty segments, as in "a..b", reject the line.
            if (parts.any { it.isEmpty() }) return null
            val simpleName = parts.last()
            val parentPath = parts.dropLast(1)
            // Example: "import java.util.List;" gives path [java, util] and simple name List,
            // while "import List" has no path and returns null.
            if (parentPath.isEmpty()) return null
            return ImportedQualifiedName(
                qualifiedPath = parentPath,
                simpleName = simpleName,
                null,
            )
        }
    }
}
