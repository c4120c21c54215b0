/*
 * Builds import metadata for a module specifier string by pairing a resource with optional import
 * options. Each entry point first resolves the resource through createURI. It then adds options
 * read from an import call's object literal, options read from a with clause, or no options at
 * all.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.features.javascript.completion.context.providers.api.DataURI
import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.features.javascript.completion.context.providers.api.JavaScriptImportMetadata
import ai.grazie.code.features.javascript.completion.context.providers.api.UriDataSchemeParser

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class MetadataExtractor {
    fun extract(module: String): JavaScriptImportMetadata {
        return JavaScriptImportMetadata(createURI(module), options = null)
    }

    fun extractFromImportCall(importCall: SyntaxNode, module: String): JavaScriptImportMetadata {
        val uri = createURI(module)
        val options = OptionsExtractor().extractFromImportCall(importCall)
        return JavaScriptImportMetadata(uri, options)
    }

    fun extractFromWithClause(withClause: SyntaxNode?, module: String): JavaScriptImportMetadata {
        val uri = createURI(module)
        // When there is no with clause, the options are null rather than an empty Options.
        val options = withClause?.let { OptionsExtractor().extractFromWithClause(it) }
        return JavaScriptImportMetadata(uri, options)
    }

    private fun createURI(module: String): Either<String, DataURI> {
        return if (UriDataSchemeParser.isDataURI(module)) {
            // A string that looks like a data URI but fails to parse falls back to the raw module
            // string on the Left side.
            UriDataSchemeParser().parse(module)?.let { Either.Right(it) } ?: Either.Left(module)
        } else {
            Either.Left(module)
        }
    }
}
