// Stand-in for fleet.com.intellij.analysis.AnalysisBundle: messages of the analysis layer; gives the key and its parameters.
package fleet.com.intellij.analysis

object AnalysisBundle {
    /**
     * Gives the key and its parameters, unlike the real bundle, which returns the formatted
     * message text.
     */
    @JvmStatic
    fun message(key: String, vararg params: Any?): String = if (params.isEmpty()) key else key + " " + params.joinToString(", ")
}
