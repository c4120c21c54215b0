/*
 * Adapts a collector of UsageInfo so that it accepts syntax nodes from one file, keeping that
 * file's name, text, language and tree fixed for every node.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.files.model.Language
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.FlowCollector

// Builds a UsageInfo for each node and forwards only the non-null ones
class MapNotNullCollector<T>(
    private val thisUnsafeFlow: FlowCollector<UsageInfo>,
    private val usageFilename: String,
    private val text: String,
    private val language: Language,
    private val ast: SyntaxNode
) : FlowCollector<SyntaxNode> {
    /**
     * Each node is paired with the same stored tree and text when its usage info is built.
     */
    override suspend fun emit(value: SyntaxNode) {
        val info = UsageInfo.build(
            usageFilename,
            text,
            language,
            ast,
            value
        )
        if (info != null) {
            thisUnsafeFlow.emit(info)
        }
    }
}
