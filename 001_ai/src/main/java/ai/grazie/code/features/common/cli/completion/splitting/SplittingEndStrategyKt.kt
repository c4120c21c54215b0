/*
 * Process-wide switch held in a system property; allRandomLineEndings is true once the property
 * exists, whatever its value.
 */
@file:JvmName("SplittingEndStrategyKt")

package ai.grazie.code.features.common.cli.completion.splitting

// Toggles a JVM-wide system property flag
fun randomLineEndings(all: Boolean) {
    if (all) System.setProperty("CE_ALL_RANDOM_LINE_ENDS", "true")
    else System.clearProperty("CE_ALL_RANDOM_LINE_ENDS")
}

fun allRandomLineEndings() = System.getProperty("CE_ALL_RANDOM_LINE_ENDS") != null
