package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy

/** Settings of the HCL directory variables-and-locals strategy. */
data class HclDirectoryVariablesAndLocalsStrategyConfiguration(
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
)
