/*
 * Holds the shared logger and the key prefix used by model configuration lookups.
 */
package ai.grazie.llm.provider.common.profile

import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.create

internal val modelConfigLogger = LoggerFactory.create(ModelConfigProvider::class)

internal const val MODEL_PREFIX: String = "llm_model_"
