package com.jetbrains.ml.api.feature

/**
 * Moves feature names between a namespace and the global names: the global name of a local
 * name `x` is `namespace` + [namespaceSeparator] + `x`.
 */
interface InNamespaceUtil {
    val namespace: String
    val namespaceSeparator: Char

    /**
     * Built on each access. For example, namespace ctx and separator '/' give the prefix ctx/.
     */
    private val prefix: String
        get() = "$namespace$namespaceSeparator"

    fun <T> FeatureDeclaration<T>.toGlobal(): FeatureDeclaration<T> = renamed(prefix + name)

    fun Feature.toGlobal(): Feature = renamed(prefix + name)

    /**
     * The set of local signatures whose global names this set holds; the signatures it needs
     * outside the namespace are left out.
     */
    fun FeatureSet.toLocal(): FeatureSet {
        val global = this
        return object : FeatureSet {
            /**
             * A local name x is tested as ctx/x against the global set.
             */
            override fun contains(signature: FeatureSignature): Boolean = signature.copy(name = prefix + signature.name) in global

            /**
             * Missing global names outside the namespace are dropped, and the rest lose the
             * prefix, so ctx/x comes back as x.
             */
            override fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature> =
                global.selectMissingSignatures(provided.map { it.copy(name = prefix + it.name) })
                    .filter { it.name.startsWith(prefix) }
                    .map { it.copy(name = it.name.removePrefix(prefix)) }
        }
    }
}
