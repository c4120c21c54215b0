package ai.grazie.code.features.javascript.completion.context.providers.api

/**
 * Import options (import attributes such as `with { type: "json" }`): each key holds either
 * nested options or a string value.
 */
data class Options(val values: Map<String, Either<Options, String>>)
