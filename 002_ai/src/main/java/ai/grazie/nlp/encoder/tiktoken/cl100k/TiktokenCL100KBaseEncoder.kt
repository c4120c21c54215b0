/*
 * Builds a tiktoken-style encoder: load reads encoder/cl100k_base.txt, turns each non-blank line
 * into a byte-sequence key with its integer index, and passes that map with a fixed split regex to
 * TiktokenEncoder.
 */
package ai.grazie.nlp.encoder.tiktoken.cl100k

import ai.grazie.nlp.encoder.ByteArrayKey
import ai.grazie.nlp.encoder.TiktokenEncoder
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.PrefixedDataLoader
import ai.grazie.utils.mpp.RootDataLoader
import java.util.Base64

internal class TiktokenCL100KBaseEncoder(vocabulary: Map<ByteArrayKey, Int>)
    : TiktokenEncoder(vocabulary, PATTERN, -1) {
    companion object : FromResourceProvider<TiktokenEncoder> {
        /**
         * Splits text into contractions in either case, letter runs with one optional leading
         * non-letter, digit groups of at most three, punctuation runs, and whitespace runs.
         */
        private val PATTERN =
            "('s|'S|'t|'T|'re|'Re|'rE|'RE|'ve|'Ve|'vE|'VE|'m|'M|'ll|'Ll|'lL|'LL|'d|'D)|[^\\r\\n\\p{L}\\p{N}]?\\p{L}+|\\p{N}{1,3}| ?[^\\s\\p{L}\\p{N}]+[\\r\\n]*|\\s*[\\r\\n]+|\\s+(?!\\S)|\\s+".toRegex()

        override suspend fun load(loader: RootDataLoader): TiktokenEncoder {
            with (PrefixedDataLoader(DataLoader.Path("encoder"), loader)) {
                // Each line holds a Base64-encoded token and its index, separated by a space
                val vocabulary = text("cl100k_base.txt").lines()
                    .filter { it.isNotBlank() }
                    .associate {
                        // A line without a space makes the destructuring throw; fields after the
                        // second are ignored.
                        val (token, index) = it.split(" ")
                        val decoded = Base64.getDecoder().decode(token)
                        ByteArrayKey(decoded) to index.toInt()
                    }
                return TiktokenCL100KBaseEncoder(vocabulary)
            }
        }
    }
}
