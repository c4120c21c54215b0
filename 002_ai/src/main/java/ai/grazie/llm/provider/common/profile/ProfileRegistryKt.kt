/*
 * Provides the logger that profile registration writes its info messages to.
 */
package ai.grazie.llm.provider.common.profile

import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.create

internal val profileRegistryLogger = LoggerFactory.create(ProfileRegistry::class)
