/*
 * Applies a file patch by finding the patch's original text inside the file content token by
 * token, using a loose matching rule, and splicing in the replacement's tokens. The content, the
 * original and the replacement are each split by tokenize into non-empty tokens. TokenList.find
 * locates the first run of content tokens that matches the original, and replace rebuilds the list
 * so that its joined text is the result.
 */
package ai.grazie.code.features.edit.patch.applier

import ai.grazie.code.features.edit.patch.FilePatch

internal class TokenApplyStrategy private constructor(private val matcher: (TokenApplyStrategy.Token, TokenApplyStrategy.Token) -> Boolean): FilePatchApplier {
    companion object {
        val caseInsensitive = TokenApplyStrategy { fst, snd ->
            fst.content.equals(snd.content, ignoreCase = true)
        }

        /**
         * Any two whitespace tokens match whatever their length or characters, so differing
         * indentation or line breaks still match; other tokens must be identical.
         */
        val whitespaceIgnoring = TokenApplyStrategy { fst, snd ->
            if (fst.isWhitespace && snd.isWhitespace) {
                true
            } else {
                fst.content == snd.content
            }
        }

        val caseInsensitiveAndWhitespaceIgnoring = TokenApplyStrategy { fst, snd ->
            if (fst.isWhitespace && snd.isWhitespace) {
                true
            } else {
                fst.content.equals(snd.content, ignoreCase = true)
            }
        }

        /**
         * Separators are whitespace runs or zero-width word boundaries. Each gap before a
         * separator and the separator itself become tokens. For "a  b" this gives "a", "  ", "b".
         */
        internal fun tokenize(text: String, separatorPattern: Regex = "\\s+|\\b".toRegex()): List<Token> {
            val tokens = mutableListOf<Token>()
            var start = 0

            for (separator in separatorPattern.findAll(text)) {
                tokens += Token(text.substring(start, separator.range.first), start..<separator.range.first)
                tokens += Token(separator.value, separator.range)

                start = separator.range.last + 1
            }
            if (start < text.length) {
                tokens += Token(text.substring(start), start..<text.length)
            }

            // Zero-width boundary matches and empty gaps have first > last, so this filter removes
            // them.
            return tokens.filterNot { it.range.isEmpty() }
        }
    }

    data class Token(val content: String, val range: IntRange) {
        val isWhitespace: Boolean
        val length: Int

        init {
            isWhitespace = content.isBlank()
            length = range.last - range.first + 1
        }
    }

    data class TokenList(val tokens: List<Token>) {
        val length: Int
        val text: String

        init {
            length = tokens.sumOf { it.length }
            text = tokens.joinToString("") { it.content }
        }

        fun subList(range: IntRange): TokenList {
            // Converts the inclusive range to the exclusive end that subList expects.
            return TokenList(tokens.subList(range.first, range.last + 1))
        }

        /**
         * Checks every start position and returns the first window, with an exclusive end. An
         * empty other matches at 0 as 0..<0. An other longer than this list makes the loop range
         * empty, so the result is null.
         */
        fun find(other: TokenList, equals: (Token, Token) -> Boolean = { fst, snd -> fst.content == snd.content }): IntRange? {
            for (i in 0..(tokens.size - other.tokens.size)) {
                var found = true
                for (j in other.tokens.indices) {
                    if (!equals(tokens[i + j], other.tokens[j])) {
                        found = false
                        break
                    }
                }
                if (found) return i..<i + other.tokens.size
            }

            return null
        }

        fun replace(range: IntRange, replacement: TokenList): TokenList {
            // An empty range such as 0..<0 inserts the replacement at the start without removing
            // any tokens.
            return TokenList(tokens.subList(0, range.first) + replacement.tokens + tokens.subList(range.last + 1, tokens.size))
        }
    }

    override fun apply(content: String, patch: FilePatch): FilePatchApplier.PatchApplyResult {
        // A rewrite returns the replacement as the whole file. Other patches that neither delete
        // nor replace return the content unchanged.
        if (!patch.isDelete && !patch.isReplace) {
            if (patch.isRewrite) return FilePatchApplier.PatchApplyResult.Success(patch.replacement)
            return FilePatchApplier.PatchApplyResult.Success(content)
        }

        val contentTokens = TokenList(tokenize(content))
        val originalTokens = TokenList(tokenize(patch.original))

        // The matcher is used only to locate the original. The matched content tokens are swapped
        // for the replacement as written, so their own case and spacing are dropped.
        val range = contentTokens.find(originalTokens, matcher) ?:
            return FilePatchApplier.PatchApplyResult.Failure.OriginalNotFound

        val replacementTokens = TokenList(tokenize(patch.replacement))

        return FilePatchApplier.PatchApplyResult.Success(
            contentTokens.replace(range, replacementTokens).text
        )
    }
}
