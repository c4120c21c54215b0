/*
 * Turns Java source into condensed declaration text. The file's characters are fetched by path and
 * parsed into a syntax tree. The companion extension then keeps only option-enabled, non-private
 * nodes, joins the text of non-empty leaves, and squeezes blank lines. That extension is shared
 * with the offset-based provider.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

class PsiJavaDeclarationsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : JavaDeclarationsProvider<Path> {
    private val language = Language.java

    companion object {
        /**
         * Collapses any run of whitespace ending in a newline to one newline, e.g. "a  \n\n  \nb"
         * becomes "a\nb".
         */
        private val newlineRegex = Regex("(\\s*\\n)+")

        internal fun SyntaxNode.collectDeclarationsInSubtree(options: JavaDeclarationsProvider.DeclarationOptions): String {
            // The predicate rejects a node if its modifier list holds the private keyword while
            // options.private is off, or if its type is disabled below.
            return this@collectDeclarationsInSubtree
                .descendants {
                    (options.private || it.findFirstChild(JavaSyntaxElementType.MODIFIER_LIST)?.findFirstChild(
                        JavaSyntaxTokenType.PRIVATE_KEYWORD) == null) &&
                        when (it.type) {
                            // Package statements are rejected whatever the options are.
                            JavaSyntaxElementType.PACKAGE_STATEMENT -> false
                            JavaSyntaxElementType.IMPORT_LIST -> options.imports
                            JavaSyntaxElementType.CLASS -> options.classesAndObjects
                            JavaSyntaxElementType.METHOD -> options.functionAndConstructors
                            JavaSyntaxElementType.FIELD -> options.properties
                            // Code blocks are always rejected, so bodies do not count as
                            // declarations.
                            JavaSyntaxElementType.CODE_BLOCK -> false
                            JavaDocSyntaxElementType.DOC_COMMENT -> options.comments
                            else -> true
                        }
                }
                .filter {
                    when (it.type) {
                        // Line and block comments are plain tokens, not DOC_COMMENT nodes, so they
                        // are checked again here against options.comments.
                        JavaSyntaxTokenType.END_OF_LINE_COMMENT,
                        JavaSyntaxTokenType.C_STYLE_COMMENT -> options.comments
                        else -> true
                    }
                }
                .filter { it.children().none() }
                .filter { it.startOffset != it.endOffset }
                .distinctBy { it.startOffset }
                .joinToString("") { it.text }
                .replace(newlineRegex, "\n")
                .trim()
        }
    }

    override suspend fun collectDeclarations(file: Path, options: JavaDeclarationsProvider.DeclarationOptions): String? {
        // A document that cannot be read gives an empty string, not null.
        val documentText = Documents.charsByPath(documentProvider, file) ?: return ""
        val syntaxNode = syntaxNodeProvider.parse(documentText, language)
        return syntaxNode.collectDeclarationsInSubtree(options)
    }
}
