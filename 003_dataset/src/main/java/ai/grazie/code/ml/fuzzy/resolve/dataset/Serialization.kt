/*
 * Shared JSON settings: snake_case property names, with the polymorphic type under a "type" key.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

val jsonSerializer = Json {
  classDiscriminator = "type"
  namingStrategy = JsonNamingStrategy.SnakeCase
}
