/*
 * Uses the shared default strategy set for Java, published under a fixed JVM class name.
 */
@file:JvmName("JavaSplitterKt")

package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.defaultSplittingStrategies

internal fun javaSplittingStrategies(): Set<SplittingStrategy> = defaultSplittingStrategies()
