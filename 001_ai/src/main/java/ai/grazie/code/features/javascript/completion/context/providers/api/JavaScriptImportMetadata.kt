package ai.grazie.code.features.javascript.completion.context.providers.api

/**
 * What an import refers to: a module specifier ([Either.Left]) or a parsed data URI ([Either.Right]),
 * and its options (null when the import has none).
 */
data class JavaScriptImportMetadata(val resource: Either<String, DataURI>, val options: Options?)
