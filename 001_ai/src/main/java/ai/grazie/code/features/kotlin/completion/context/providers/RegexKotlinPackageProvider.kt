package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.PackageProvider
import ai.solromex.rag.base.files.DocumentProvider

/**
 * Regex-based package provider.
 * Extracts the package from a file header and returns it as a dot-joined FQN (e.g., "ai.grazie.code").
 * Returns null if no package is present.
 */
public class RegexKotlinPackageProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : PackageProvider<Path> {
    override suspend fun getPackageName(file: Path): String? {
        val text = Documents.charsByPath(documentProvider, file) ?: return null

        // Scans every line and takes the first match, not only the header; null when none matches.
        return text.lineSequence()
            .firstNotNullOfOrNull { packageDirectiveRegex.find(it)?.let { match -> match.groupValues[2].trim() } }
    }

    public companion object {
        /**
         * Group 2 includes the surrounding whitespace, hence the trim; each segment excludes dots,
         * spaces, ';' and '$'.
         */
        private val packageDirectiveRegex = Regex("""^\s*(package)\b(\s*([^. ;$]+(\.[^. ;$]+)*)\s*)""")
    }
}
