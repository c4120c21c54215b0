/*
 * Serves classpath resources resolved next to StarCoderTextEncoder as a stream, as bytes read from
 * that stream, or as UTF-8 text decoded from those bytes.
 */
package ai.grazie.code.features.common

import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.RootStreamDataLoader
import java.io.InputStream
import kotlin.text.Charsets

public object StarCoderLoader : RootStreamDataLoader {
    override fun stream(path: DataLoader.Path): InputStream {
        // getResourceAsStream returns null for a missing resource, and the !! turns that into a
        // NullPointerException.
        return StarCoderTextEncoder::class.java.getResourceAsStream(path.toAbsolutePath())!!
    }

    override suspend fun bytes(path: DataLoader.Path): ByteArray {
        return stream(path).readBytes()
    }

    override suspend fun text(path: DataLoader.Path): String {
        return bytes(path).toString(Charsets.UTF_8)
    }
}
