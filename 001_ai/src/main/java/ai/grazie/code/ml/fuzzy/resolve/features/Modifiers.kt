/*
 * Checks a declaration's modifier strings for override, private or protected, trimming and
 * lowercasing each entry so "  Private" or "@Override" still match.
 */
package ai.grazie.code.ml.fuzzy.resolve.features

object Modifiers {
    fun isOverride(modifiers: List<String>): Boolean {
        // Accepts both the keyword form and the annotation form of override.
        return modifiers.any { line ->
            line
                .trim()
                .lowercase() in setOf(
                "override",
                "@override"
            )
        }
    }

    fun isPrivate(modifiers: List<String>): Boolean {
        return modifiers.any { line ->
            line
                .trim()
                .lowercase() == "private"
        }
    }

    fun isProtected(modifiers: List<String>): Boolean {
        return modifiers.any { line ->
            line
                .trim()
                .lowercase() == "protected"
        }
    }
}
