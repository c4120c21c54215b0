/*
 * Registers Python's splitting options: the shared default strategies plus each Strategy entry not
 * marked internal, and a map from split-processing strategies to the Python processors that handle
 * them.
 */
@file:JvmName("PythonGrammarBasedSplitterKt")

package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.defaultSplittingStrategies
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.python.cli.completion.importsDropping.PythonImportsDropper

/**
 * Only FunctionName passes the filter, because every other entry sets isExposedViaCli to false.
 * Being a Set, the result collapses any duplicates.
 */
fun pythonSplittingStrategies(): Set<SplittingStrategy> =
    defaultSplittingStrategies() + PythonGrammarBasedSplitter.Strategy.entries.filterNot { it.internal }

/**
 * Only these two processing strategies have Python processors; looking up any other key yields
 * null.
 */
fun pythonSplitProcessingStrategies(): Map<SplitProcessingStrategy, SplitProcessor> = mapOf(
    SplitProcessingStrategy.DropSuffix to PythonDropSuffixSplitProcessor(),
    SplitProcessingStrategy.DropMiddleExclusiveImports to PythonImportsDropper
)
