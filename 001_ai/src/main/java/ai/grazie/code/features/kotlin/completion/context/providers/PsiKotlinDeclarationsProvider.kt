/*
 * Turns Kotlin source into text that holds only its declarations. collectDeclarations loads a
 * file's text, parses it into a syntax tree and passes the root to a companion extension. That
 * extension walks the tree, drops the nodes the options exclude and joins the text of the leaf
 * tokens that remain. Because the extension is shared, a caller can turn any subtree into text the
 * same way.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider.DeclarationOptions

internal class PsiKotlinDeclarationsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : KotlinDeclarationsProvider<Path> {
    private val language = Language.Kotlin

    override suspend fun collectDeclarations(
        file: Path,
        options: DeclarationOptions,
    ): String {
        // A file with no text gives an empty string and is never parsed.
        val documentText = documentProvider.charsByPath(file) ?: return ""
        val syntaxNode = syntaxNodeProvider.parse(documentText, language)

        return syntaxNode.collectDeclarationsInSubtree(options)
    }

    companion object {
        /**
         * Rebuilds source text from the leaf tokens left after the walk, so whitespace between
         * kept tokens stays; the regex then turns "}  \n\n    fun" into "}\n    fun", because
         * indentation after the last newline is kept, and trim removes leading and trailing
         * whitespace.
         */
        internal fun SyntaxNode.collectDeclarationsInSubtree(
            options: DeclarationOptions,
        ): String =
            descendants { node ->
                if (!options.private) {
                    val modifierList = node.findFirstChild(KtNodeTypes.MODIFIER_LIST)

                    if (modifierList?.findFirstChild(KtTokens.PRIVATE_MODIFIER) != null) {
                        return@descendants false
                    }
                }

                when (node.type) {
                    // Braced bodies and the package line are always dropped, so a function keeps
                    // its signature but loses a block body.
                    KtNodeTypes.BLOCK,
                    KtNodeTypes.PACKAGE_DIRECTIVE,
                    -> false

                    KtNodeTypes.CLASS,
                    KtNodeTypes.OBJECT_DECLARATION,
                    -> options.classesAndObjects

                    KtNodeTypes.CLASS_INITIALIZER,
                    KtNodeTypes.FUN,
                    KtNodeTypes.SECONDARY_CONSTRUCTOR,
                    -> options.functionAndConstructors

                    KtNodeTypes.IMPORT_LIST -> options.imports

                    KtNodeTypes.PROPERTY -> options.properties

                    KtTokens.DOC_COMMENT -> options.comments

                    else -> true
                }
            }
                .filter {
                    when (it.type) {
                        // Plain and line comments are removed here, after the walk, while doc
                        // comments are dropped during it.
                        KtTokens.BLOCK_COMMENT,
                        KtTokens.EOL_COMMENT,
                        -> options.comments

                        else -> true
                    }
                }
                .filter { it.children().none() }
                .joinToString("") { it.text }
                .replace(newlineRegex, "\n")
                .trim()

        // Collapses runs of whitespace-only lines into a single newline
        private val newlineRegex = """(\s*\n)+""".toRegex()
    }
}
