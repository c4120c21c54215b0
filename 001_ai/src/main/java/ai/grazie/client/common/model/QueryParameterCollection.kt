package ai.grazie.client.common.model

import java.net.URLEncoder

/** Query parameters in order; a name may repeat. */
class QueryParameterCollection {
    /**
     * A list rather than a map, so order is kept and a repeated name gives repeated pairs.
     */
    private val entries = mutableListOf<Pair<String, String>>()

    /**
     * Never replaces an earlier value of the same name.
     */
    fun add(name: String, value: String) {
        entries.add(name to value)
    }

    /** The URL-encoded query, e.g. `a=1&b=x+y`, empty without parameters. */
    fun encode(): String = entries.joinToString("&") { (name, value) ->
        URLEncoder.encode(name, Charsets.UTF_8) + "=" + URLEncoder.encode(value, Charsets.UTF_8)
    }
}
