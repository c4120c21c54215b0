/*
 * Groups three string similarity scores between a parent class identifier and an object
 * identifier, each a thin pass-through to a shared similarity function with the arguments in the
 * same order.
 */
package ai.grazie.code.ml.fuzzy.resolve.features

import ai.grazie.code.ml.common.strings.DiceSimilarity
import ai.grazie.code.ml.common.strings.EditexSimilarity
import ai.grazie.code.ml.common.strings.JaccardSimilarity

object ClassObjectSimilarity {
    object Editex {
        fun calculate(
            parentClassIdentTokenized: String,
            objectIdentTokenized: String,
        ): Double = EditexSimilarity
            .calculate(parentClassIdentTokenized, objectIdentTokenized)
    }

    /**
     * Unlike Editex and Dice, this one takes token lists rather than strings, so callers must
     * tokenize both identifiers first.
     */
    object Jaccard {
        fun calculate(
            parentClassIdentTokenized: List<String>,
            objectIdentTokenized: List<String>
        ): Double =
            JaccardSimilarity.calculate(parentClassIdentTokenized, objectIdentTokenized)
    }

    object Dice {
        fun calculate(
            parentClassIdentTokenized: String,
            objectIdentTokenized: String,
        ): Double = DiceSimilarity.calculate(parentClassIdentTokenized, objectIdentTokenized)
    }
}
