/*
 * Defines three fixed modes as a plain enum with no fields or behaviour.
 */
package ai.grazie.code.indexing.model.index

enum class OptimizationMode {
    USER,
    UNLIMITED,
    MEMORY_EFFECTIVE,
}
