/*
 * Builds an outline of a Python file's imports, variables, functions and classes as slices of its
 * source text. The text is fetched and parsed once. Each top-level node is then dispatched by
 * element type, filtered by the option flags, and turned into a Declaration whose text runs from
 * the offset given by getCurrentLineBeginning to the end of its header. Classes recurse into their
 * statement list with the same options. __init__ and __new__ gather their assignments to self or
 * cls as a body. A header with no body loses its trailing colon.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import com.intellij.platform.syntax.SyntaxElementType

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.mapNotNull

/**
 * Holds no state beyond its two providers; every extraction step lives in the companion and works
 * only on the passed text and nodes.
 */
class PsiPythonDeclarationsProvider<Path : Any, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PythonDeclarationsProvider<Path> {
    private val language = Language.python

    override suspend fun collectDeclarations(
        file: Path,
        options: PythonDeclarationsProvider.DeclarationOptions,
    ): Flow<PythonDeclarationsProvider.Declaration> {
        // A path with no text yields an empty flow rather than an error. Reading and parsing
        // happen when this function runs, while per-node extraction runs only as the returned flow
        // is collected.
        val documentText = documentProvider.textByPath(file) ?: return emptyFlow()
        val syntaxNode = syntaxNodeProvider.parse(documentText, language)
        // Only direct children of the root are visited, and nesting is reached only through class
        // recursion. A function declared inside a top-level if block, for example, is not
        // reported.
        return syntaxNode.children()
            .asFlow()
            .mapNotNull { it.collectDeclarationsInSubtree(documentText, options) }
    }

    companion object {
        internal fun SyntaxNode.collectDeclarationsInSubtree(
            text: String,
            options: PythonDeclarationsProvider.DeclarationOptions,
        ): PythonDeclarationsProvider.Declaration? {
            // Nodes whose type is not a SyntaxElementType return null here, and the cast in the
            // when relies on this check.
            if (type !is SyntaxElementType) return null

            return when (type as SyntaxElementType) {
                // Each branch tests its option flag before building any text. For classes, the
                // same options also decide which members are collected.
                PyElementTypes.CLASS_DECLARATION -> if (options.classes) getDeclarationForClass(text, this, options) else null
                PyElementTypes.FUNCTION_DECLARATION -> if (options.functions) getDeclarationForFunction(text, this) else null
                PyElementTypes.ASSIGNMENT_STATEMENT -> if (options.variables) getDeclarationForAssignment(text, this) else null
                PyElementTypes.TYPE_DECLARATION_STATEMENT -> if (options.variables) getDeclarationForTypeDeclaration(text, this) else null
                in PyElementTypes.IMPORT_STATEMENTS -> if (options.imports) getDeclarationForImport(text, this) else null

                else -> null
            }
        }

        private fun getDeclarationForClass(
            text: String,
            node: SyntaxNode,
            options: PythonDeclarationsProvider.DeclarationOptions,
        ): PythonDeclarationsProvider.Declaration? {
            require(node.type == PyElementTypes.CLASS_DECLARATION)
            // The class header is the children before the first STATEMENT_BREAK; with none, the
            // class is skipped.
            val cls = node.childrenUntilStatementBreak() ?: return null
            // A class node without a statement list is omitted entirely rather than reported as a
            // bare header.
            val statements = node.findFirstChild(PyElementTypes.STATEMENT_LIST) ?: return null
            // Members go through the same dispatch and options, so nested classes, methods and
            // class-level assignments appear in source order under this declaration.
            val body = statements
                .children()
                .asSequence()
                .mapNotNull { it.collectDeclarationsInSubtree(text, options) }
                .toList()
            return signatureAndBodyToDeclaration(
                text,
                PythonDeclarationsProvider.DeclarationType.CLASS,
                cls,
                body,
            )
        }

        private fun getDeclarationForFunction(text: String, node: SyntaxNode): PythonDeclarationsProvider.Declaration? {
            require(node.type == PyElementTypes.FUNCTION_DECLARATION)
            val signature = node.childrenUntilStatementBreak() ?: return null
            // The name is the first IDENTIFIER direct child; without one, the function is skipped.
            val name = node.findFirstChild(PyTokenTypes.IDENTIFIER)?.text ?: return null
            // Constructors expose the attributes they assign to the instance or class
            val qualifier = when (name) {
                "__init__" -> "self"
                "__new__" -> "cls"
                else -> null
            }
            // For any other name, body stays null. An __init__ with no matching assignments gives
            // an empty list, which the next step treats the same way.
            val body = qualifier?.let {
                node
                    .findFirstChild(PyElementTypes.STATEMENT_LIST)
                    ?.collectAttributeAssignmentsTo(text, qualifier)
            }
            return signatureAndBodyToDeclaration(
                text,
                PythonDeclarationsProvider.DeclarationType.FUNCTION,
                signature,
                body,
            )
        }

        private fun signatureAndBodyToDeclaration(
            text: String,
            type: PythonDeclarationsProvider.DeclarationType,
            signature: List<SyntaxNode>,
            body: List<PythonDeclarationsProvider.Declaration>?,
        ): PythonDeclarationsProvider.Declaration? {
            // A null or empty body makes a flat declaration. For a header such as def f(a): the
            // colon token is dropped, giving def f(a), while a class with members keeps class A:
            // so its body reads as nested.
            if (body.isNullOrEmpty()) {
                // The signature is never empty here, because childrenUntilStatementBreak returns
                // null instead of an empty list, so last() cannot throw.
                val signatureNoColon = if (signature.last().type == PyTokenTypes.COLON) {
                    signature.dropLast(1)
                } else {
                    signature
                }

                return signatureNoColon
                    .subtreeToString(text, startAtLineBeginning = true)
                    ?.let {
                        PythonDeclarationsProvider.Declaration(type, it)
                    }
            }

            // With a body, the full header including the colon is kept and the members are
            // attached.
            return signature
                .subtreeToString(text, startAtLineBeginning = true)
                ?.let {
                    PythonDeclarationsProvider.Declaration(type, it, body)
                }
        }

        private fun getDeclarationForAssignment(text: String, node: SyntaxNode): PythonDeclarationsProvider.Declaration? {
            require(node.type == PyElementTypes.ASSIGNMENT_STATEMENT)
            // A null children list flows into subtreeToString, which maps it to null, so no early
            // return is needed.
            return node
                .childrenUntilStatementBreak()
                .subtreeToString(text, startAtLineBeginning = true)
                ?.let {
                    PythonDeclarationsProvider.Declaration(
                        PythonDeclarationsProvider.DeclarationType.VARIABLE,
                        it,
                    )
                }
        }

        private fun getDeclarationForTypeDeclaration(text: String, node: SyntaxNode): PythonDeclarationsProvider.Declaration? {
            require(node.type == PyElementTypes.TYPE_DECLARATION_STATEMENT)
            return node
                .childrenUntilStatementBreak()
                .subtreeToString(text, startAtLineBeginning = true)
                ?.let {
                    // Type declaration statements are reported as VARIABLE too, so
                    // options.variables covers both kinds.
                    PythonDeclarationsProvider.Declaration(
                        PythonDeclarationsProvider.DeclarationType.VARIABLE,
                        it,
                    )
                }
        }

        private fun getDeclarationForImport(text: String, node: SyntaxNode): PythonDeclarationsProvider.Declaration? {
            // Tests membership in the whole IMPORT_STATEMENTS set, matching the in-branch of the
            // dispatch.
            require(node.elementTypeIn(PyElementTypes.IMPORT_STATEMENTS))
            return node
                .childrenUntilStatementBreak()
                .subtreeToString(text, startAtLineBeginning = true)
                ?.let {
                    PythonDeclarationsProvider.Declaration(
                        PythonDeclarationsProvider.DeclarationType.IMPORT,
                        it,
                    )
                }
        }

        private fun SyntaxNode.collectAttributeAssignmentsTo(text: String, qualifier: String): List<PythonDeclarationsProvider.Declaration> {
            require(type == PyElementTypes.STATEMENT_LIST)
            // Scans descendants at any depth, so assignments inside nested blocks count too. Each
            // match is reported with its whole assignment statement as a VARIABLE.
            return descendants()
                .asSequence()
                .filter { it.type == PyElementTypes.ASSIGNMENT_STATEMENT && it.isAttributeAssignmentTo(text, qualifier) }
                .mapNotNull { getDeclarationForAssignment(text, it) }
                .toList()
        }

        // True if some assignment target is an attribute of the given qualifier
        private fun SyntaxNode.isAttributeAssignmentTo(text: String, qualifier: String): Boolean {
            require(type == PyElementTypes.ASSIGNMENT_STATEMENT)
            val target = descendants()
                .asSequence()
                .filter { it.type == PyElementTypes.TARGET_EXPRESSION }
                .firstOrNull {
                    // Keeps the target's children up to and including its last
                    // REFERENCE_EXPRESSION and compares that exact text with the qualifier. For
                    // self.x, built from the reference self, a dot and x, the prefix is self and
                    // matches. A plain x has no reference child, so the list empties,
                    // subtreeToString returns null and the test fails. self.x.y yields self.x,
                    // which does not match.
                    it.children()
                        .toList()
                        .dropLastWhile { child -> child.type != PyElementTypes.REFERENCE_EXPRESSION }
                        .subtreeToString(text, startAtLineBeginning = false) == qualifier
                }
            return target != null
        }

        /**
         * Children from the first STATEMENT_BREAK on are excluded. When that leaves nothing, the
         * result is null rather than an empty list.
         */
        private fun SyntaxNode.childrenUntilStatementBreak(): List<SyntaxNode>? =
            children()
                .takeWhile { it.type != PyTokenTypes.STATEMENT_BREAK }
                .toList()
                .takeIf { it.isNotEmpty() }

        private fun List<SyntaxNode>?.subtreeToString(text: String, startAtLineBeginning: Boolean): String? {
            if (this.isNullOrEmpty()) return null

            // The range is inclusive, so the last character is endOffset minus one. With
            // startAtLineBeginning false, nodes spanning offsets 4 to 9 give 4..8, five
            // characters. A zero-length span, start 4 and end 4, gives 4..3, which is empty and
            // yields null.
            val range = IntRange(
                start = first().startOffset.toInt().let {
                    if (startAtLineBeginning) {
                        getCurrentLineBeginning(text, it)
                    } else {
                        it
                    }
                },
                endInclusive = last().endOffset.toInt() - 1,
            )

            return if (range.isEmpty()) null else text.substring(range)
        }
    }
}
