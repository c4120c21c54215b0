/*
 * Loads a configuration by reading a JSON file and decoding it into one subclass of the sealed
 * Config.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import java.io.File

import kotlinx.serialization.Serializable

@Serializable
sealed class Config {
    companion object {
        fun load(path: String): Config {
            val json = File(path).readText()
            // The JSON's class discriminator picks which Config subclass gets built.
            return jsonSerializer.decodeFromString<Config>(json)
        }
    }
}
