/*
 * Declares a typed configuration lookup by string key that returns a nullable value.
 */
package ai.grazie.llm.provider.common.profile

import java.lang.reflect.Type

interface ConfigurationProviderWrapper {
    fun <N> fetch(key: String, type: Type) : N?
}
