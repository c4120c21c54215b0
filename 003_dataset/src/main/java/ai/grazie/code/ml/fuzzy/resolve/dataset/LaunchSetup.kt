/*
 * Serializable launch settings holding minimum and maximum definition counts and feature names.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.serialization.Serializable

@Serializable
data class LaunchSetup(val minDefinitions: Int,
                       val maxDefinitions: Int,
                       val features: Set<String>)
