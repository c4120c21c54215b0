// Stand-in for fleet.com.intellij.util.BundleHelper: reads a message from a resource bundle.
package fleet.com.intellij.util

import java.text.MessageFormat
import java.util.ResourceBundle

object BundleHelper {
    /** The text of [key] in [bundle] with [params] put in its {0}, {1} ... places. */
    @JvmStatic
    fun message(bundle: ResourceBundle, key: String, vararg params: Any?): String {
        val pattern = bundle.getString(key)
        return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
    }
}
