package fleet.com.intellij.lang.javascript

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * Messages of the JavaScript parser, from messages/fleet/JavaScriptParserBundle.properties.
 */
object JavaScriptParserBundle {
  const val BUNDLE: String = "messages.fleet.JavaScriptParserBundle"

  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  /** The message of [key] with [params] put in its {0}, {1} ... places. */
  @JvmStatic
  fun message(key: String, vararg params: Any?): String {
    val pattern = bundle.getString(key)
    // MessageFormat is applied only when there are params, so a message without them keeps doubled
    // quotes such as '' as written.
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
