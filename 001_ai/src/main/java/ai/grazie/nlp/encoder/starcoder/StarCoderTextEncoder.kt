/*
 * Builds a GPT-2 style BPE encoder from resources under the "encoder" prefix. It reads a JSON map
 * of token to id and a list of merge pairs from merges.txt.
 */
package ai.grazie.nlp.encoder.starcoder

import ai.grazie.nlp.encoder.GPT2TextEncoder
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.PrefixedDataLoader
import ai.grazie.utils.mpp.RootDataLoader

class StarCoderTextEncoder(vocabulary: Map<String, Int>, merges: List<Pair<String, String>>) : GPT2TextEncoder(vocabulary, merges) {
    companion object : FromResourceProvider<StarCoderTextEncoder> {
        override suspend fun load(loader: RootDataLoader): StarCoderTextEncoder {
            val loader = PrefixedDataLoader(DataLoader.Path("encoder"), loader)

            val vocabulary = JSON.Default.parse<Map<String, Int>>(loader.text("vocab.json"))
            // Skips the first and last lines of merges.txt. Each remaining line must hold at least
            // two space-separated parts. Only the first two parts form the merge pair, and any
            // extra parts are ignored.
            val merges = loader.text("merges.txt").lines()
                .drop(1).dropLast(1).map { it.split(" ").let { (f, s) -> f to s } }

            return StarCoderTextEncoder(vocabulary, merges)
        }
    }
}
