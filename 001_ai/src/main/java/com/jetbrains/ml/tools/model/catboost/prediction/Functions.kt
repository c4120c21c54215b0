package com.jetbrains.ml.tools.model.catboost.prediction

import kotlin.math.exp
import kotlin.math.ln

/** Maps a logit to a probability. */
internal fun sigmoid(x: Double): Double = 1.0 / (1.0 + exp(-x))

/** Maps a probability to a logit; the inverse of [sigmoid]. */
internal fun logit(p: Double): Double = ln(p / (1.0 - p))

/** Turns logits into probabilities that sum to one. */
internal fun softmax(logits: DoubleArray): List<Double> {
    // Subtracting the maximum keeps exp from overflowing. For example, [1000, 1001] becomes [-1,
    // 0], giving about [0.27, 0.73]. An empty array throws here.
    val max = logits.max()
    val exps = logits.map { exp(it - max) }
    val sum = exps.sum()
    return exps.map { it / sum }
}
