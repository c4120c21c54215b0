/*
 * Defines three optimization modes; using MEMORY_EFFECTIVE triggers a deprecation warning.
 */
package ai.grazie.code.indexing.model.index

enum class OptimizationMode {
    USER,
    UNLIMITED,
    @Deprecated("Temporary mode for Toolbox integration")
    MEMORY_EFFECTIVE,
}
