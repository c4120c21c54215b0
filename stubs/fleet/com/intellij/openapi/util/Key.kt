// Stand-in for fleet.com.intellij.openapi.util.Key: a typed key for user data, compared by identity.
package fleet.com.intellij.openapi.util

class Key<T>(private val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmStatic
        fun <T> create(name: String): Key<T> = Key(name)
    }
}
