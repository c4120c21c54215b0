package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.PackageProvider

/**
 * Regex-based implementation of [PackageProvider] that extracts packages from Kotlin source files by using regular expressions.
 *
 * @param documentProvider Used to read documents (files) from a path.
 */
public class RegexKotlinPackageProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : PackageProvider<Path> {
    /**
     * Returns null when the file cannot be read or has no package directive.
     */
    override suspend fun getPackageName(file: Path): String? {
        val lines = Documents.charsByPath(documentProvider, file) ?: return null
        // The sequence is lazy, so lines after the first match are never examined.
        return lines.lineSequence()
            // Lookup each line of the file for a Package directive
            .map { packageDirectiveRegex.find(it)?.groupValues?.get(2)?.trim() }
            // The strategy is, that we just take the first matching package directive
            // You can't declare a file with multiple package directives
            .firstNotNullOfOrNull { it }
    }

    public companion object {
        // Matches a package directive; group 2 holds the package name
        private val packageDirectiveRegex = "^\\s*(package)\\b(\\s*([^. ;$]+(\\.[^. ;$]+)*)\\s*)".toRegex()
    }
}
