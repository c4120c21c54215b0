package com.jetbrains.ml.tools.model

/** A prediction holding a raw (logit) score. */
interface Logit {
    /**
     * A raw score not bounded to 0..1; sigmoid maps one to a probability.
     */
    val logit: Double
}

/** A prediction holding a probability. */
interface Probability {
    val probability: Double
}

/** A prediction holding a logit per class name. */
interface ClassesLogits {
    val logits: Map<String, Double>
}

/** A prediction holding a probability per class name. */
interface ClassesProbabilities {
    val probabilities: Map<String, Double>
}
