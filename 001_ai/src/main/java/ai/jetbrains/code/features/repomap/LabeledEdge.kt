package ai.jetbrains.code.features.repomap

/**
 * Repo map edge from a referring file to a referenced file; [labels] are the referring symbols,
 * each kept once. Equality is identity, so the graph can hold edges whose labels grow.
 */
class LabeledEdge(label: String) {
    /**
     * Insertion order is kept, so toString lists labels as first added, e.g. "[a, b]".
     */
    val labels: MutableSet<String> = linkedSetOf(label)

    fun addLabel(label: String) {
        labels.add(label)
    }

    override fun toString(): String = labels.joinToString(prefix = "[", postfix = "]")
}
