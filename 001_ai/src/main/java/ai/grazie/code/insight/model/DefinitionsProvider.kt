package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

/**
 * Looks up where names are defined.
 */
interface DefinitionsProvider<Definition> {
    /** Every name that has a definition. */
    suspend fun getAllDefinedNames(): Flow<String>

    /** The definitions of [name]; empty when it has none. */
    suspend fun getDefinitions(name: String): Flow<Definition>
}
