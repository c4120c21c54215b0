/*
 * Builds a GPT-2 style encoder from two resources under encoder/: a JSON map from token to id and
 * a list of merge pairs, both passed unchanged to GPT2TextEncoder.
 */
package ai.grazie.nlp.encoder.starcoder

import ai.grazie.nlp.encoder.GPT2TextEncoder
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.PrefixedDataLoader
import ai.grazie.utils.mpp.RootDataLoader

public class StarCoderTextEncoder(vocabulary: Map<String, Int>, merges: List<Pair<String, String>>)
    : GPT2TextEncoder(vocabulary, merges) {
    public companion object : FromResourceProvider<StarCoderTextEncoder> {
        override suspend fun load(loader: RootDataLoader): StarCoderTextEncoder {
            with (PrefixedDataLoader(DataLoader.Path("encoder"), loader)) {
                val vocabulary = JSON.Default.parse<Map<String, Int>>(text("vocab.json"))

                // The first and the last line of merges.txt are not merge rules
                val merges = text("merges.txt").lines().drop(1).dropLast(1).map {
                    // Only the first two space-separated fields are kept; a line without a space
                    // makes row[1] throw.
                    val row = it.split(" ")
                    row[0] to row[1]
                }

                return StarCoderTextEncoder(vocabulary, merges)
            }
        }
    }
}
