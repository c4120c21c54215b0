package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider.Declaration
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider.DeclarationOptions
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider.DeclarationType
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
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
 * PSI-based implementation that collects top-level declarations from Python sources.
 *
 * This provider parses a Python file and extracts **high-level declarations** :
 * - `imports` top-level `import` and `from ... import ...` statements;
 * - `functions` top-level `def` functions (and selected methods of classes) as a signature plus an optional
 * partial body for `self.x = ...` in `__init__`-like methods;
 * - `classes` top-level `class` declarations, optionally including nested declarations;
 * - `variables` top-level assignments and type alias statements.
 */
internal class PsiPythonDeclarationsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PythonDeclarationsProvider<Path> {
    private val language = Language.Python

    override suspend fun collectDeclarations(
        file: Path,
        options: PythonDeclarationsProvider.DeclarationOptions
    ): Flow<PythonDeclarationsProvider.Declaration> {
        // A file with no readable text yields no declarations instead of failing.
        val document = Documents.textByPath(this.documentProvider, file) ?: return emptyFlow()
        val rootNode = this.syntaxNodeProvider.parse(document, this.language)

        // Only direct children of the root are examined, so declarations nested in top-level `if`
        // or `try` blocks are not reported.
        return rootNode.children().asFlow()
            .mapNotNull { it.collectDeclarationsInSubtree(document, options) }
    }

    companion object {
        /**
         * Returns the declaration represented by this node, if its kind is enabled in [options].
         */
        internal fun SyntaxNode.collectDeclarationsInSubtree(text: String, options: DeclarationOptions): Declaration? =
            when (val elementType = this.type as? SyntaxElementType ?: return null) {
                PyElementTypes.CLASS_DECLARATION ->
                    if (options.classes) this.getDeclarationForClass(text, options) else null

                PyElementTypes.FUNCTION_DECLARATION ->
                    if (options.functions) this.getDeclarationForFunction(text) else null

                PyElementTypes.ASSIGNMENT_STATEMENT ->
                    if (options.variables) this.getDeclarationForAssignment(text) else null

                PyElementTypes.TYPE_DECLARATION_STATEMENT ->
                    if (options.variables) this.getDeclarationForTypeDeclaration(text) else null

                in PyElementTypes.IMPORT_STATEMENTS ->
                    if (options.imports) this.getDeclarationForImport(text) else null

                else -> null
            }

        /**
         * Converts a `class` subtree into a `Declaration` with type `CLASS`.
         */
        private fun SyntaxNode.getDeclarationForClass(text: String, options: DeclarationOptions): Declaration? {
            require(this.type == PyElementTypes.CLASS_DECLARATION)
            // Tokens before the first statement break form the header; an empty header means the
            // node cannot be rendered, so the class is skipped.
            val classTokens = this.childrenUntilStatementBreak() ?: return null
            val statementList = this.findFirstChild(PyElementTypes.STATEMENT_LIST) ?: return null

            // Nested declarations reuse the same options, so a method appears inside its class
            // only when functions are enabled, and nested classes recurse the same way.
            val body = statementList.children()
                .mapNotNull { it.collectDeclarationsInSubtree(text, options) }
                .toList()
            return signatureAndBodyToDeclaration(text, DeclarationType.CLASS, classTokens, body)
        }

        /**
         * Converts a function signature and `self.*` / `cls.*` assignments to a `Declaration` with type `FUNCTION`.
         */
        private fun SyntaxNode.getDeclarationForFunction(text: String): Declaration? {
            require(this.type == PyElementTypes.FUNCTION_DECLARATION)
            val signatureTokens = this.childrenUntilStatementBreak() ?: return null
            // A function with no identifier cannot be classified and is skipped.
            val functionName = this.findFirstChild(PyTokenTypes.IDENTIFIER)?.text ?: return null
            // Only constructors contribute a body: `__init__` assigns on `self` and `__new__` on
            // `cls`; every other function is reported as a signature alone.
            val qualifier = when (functionName) {
                "__init__" -> "self"
                "__new__" -> "cls"
                else -> null
            }

            // Stays null when there is no qualifier or no statement list, which makes the
            // declaration signature-only.
            var body: List<Declaration>? = null
            if (qualifier != null) {
                body = this.findFirstChild(PyElementTypes.STATEMENT_LIST)
                    ?.collectAttributeAssignmentsTo(text, qualifier)
            }
            return signatureAndBodyToDeclaration(text, DeclarationType.FUNCTION, signatureTokens, body)
        }

        /**
         * Produces a `Declaration` from signature tokens and an optional collected body of nested declarations.
         */
        private fun signatureAndBodyToDeclaration(
            text: String,
            type: DeclarationType,
            signature: List<SyntaxNode>,
            body: List<Declaration>?,
        ): Declaration? =
            if (body.isNullOrEmpty()) {
                // With no collected body the trailing colon is dropped, so `def f(x):` is reported
                // as `def f(x)`; a non-empty body keeps the colon so the nested declarations read
                // as its block.
                val signatureNoColon = when (signature.last().type) {
                    PyTokenTypes.COLON -> signature.dropLast(1)
                    else -> signature
                }
                // Starting at the line beginning keeps leading indentation and any decorators or
                // keywords that share the line with the first token.
                subtreeToString(text, signatureNoColon, startAtLineBeginning = true)
                    ?.let { Declaration(type, it) }
            } else {
                subtreeToString(text, signature, startAtLineBeginning = true)
                    ?.let { Declaration(type, it, body) }
            }

        /**
         * Converts an assignment subtree into a `Declaration` with type `VARIABLE`.
         */
        private fun SyntaxNode.getDeclarationForAssignment(text: String): Declaration? {
            require(this.type == PyElementTypes.ASSIGNMENT_STATEMENT)
            // A null or empty child list passes through to `subtreeToString`, which returns null,
            // so the statement is dropped.
            return this.childrenUntilStatementBreak().let {
                subtreeToString(text, it, startAtLineBeginning = true)
                    ?.let { assignment -> Declaration(DeclarationType.VARIABLE, assignment) }
            }
        }

        /**
         * Converts a `type` statement subtree into a `Declaration` with type `VARIABLE`.
         */
        private fun SyntaxNode.getDeclarationForTypeDeclaration(text: String): Declaration? {
            require(this.type == PyElementTypes.TYPE_DECLARATION_STATEMENT)
            return this.childrenUntilStatementBreak().let {
                subtreeToString(text, it, startAtLineBeginning = true)
                    ?.let { assignment -> Declaration(DeclarationType.VARIABLE, assignment) }
            }
        }

        /**
         * Converts an import statement subtree into a `Declaration` with type `IMPORT`.
         */
        private fun SyntaxNode.getDeclarationForImport(text: String): Declaration? {
            require(this.elementTypeIn(PyElementTypes.IMPORT_STATEMENTS))

            return this.childrenUntilStatementBreak().let {
                subtreeToString(text, it, startAtLineBeginning = true)
                    ?.let { assignment -> Declaration(DeclarationType.IMPORT, assignment) }
            }
        }

        /**
         * Collects simple attribute assignments of the form `<qualifier>.x = ...` inside a method body.
         */
        private fun SyntaxNode.collectAttributeAssignmentsTo(text: String, qualifier: String): List<Declaration> {
            require(this.type == PyElementTypes.STATEMENT_LIST)
            // Uses all descendants, so assignments nested in `if`, `for` or `try` blocks inside
            // the method are included, not just direct statements of the body.
            return this.descendants()
                .filter { it.type == PyElementTypes.ASSIGNMENT_STATEMENT && it.isAttributeAssignmentTo(text, qualifier) }
                .mapNotNull { it.getDeclarationForAssignment(text) }
                .toList()
        }

        /**
         * Checks whether an assignment targets an attribute on the provided qualifier (`self`, `cls`, etc.).
         */
        private fun SyntaxNode.isAttributeAssignmentTo(text: String, qualifier: String): Boolean {
            require(this.type == PyElementTypes.ASSIGNMENT_STATEMENT)

            // Any target counts, so in `a = self.x = 1` the whole statement is kept because one of
            // its targets is on the qualifier.
            return this.descendants()
                .filter { it.type == PyElementTypes.TARGET_EXPRESSION }
                .any { expression ->
                    expression.children()
                        .toList()
                        .let { list ->
                            val lastReferenceIndex = list.indexOfLast { it.type == PyElementTypes.REFERENCE_EXPRESSION }
                            // Keeps the children up to and including the last reference, so for
                            // `self.x` the text compared is `self`; with no reference the list is
                            // empty, the string is null and the comparison fails.
                            list.take(if (lastReferenceIndex < 0) 0 else lastReferenceIndex + 1)
                        }
                        .let { subtreeToString(text, it, startAtLineBeginning = false) == qualifier }
                }
        }

        /**
         * Collects direct children until the first top-level `STATEMENT_BREAK` token.
         */
        private fun SyntaxNode.childrenUntilStatementBreak(): List<SyntaxNode>? =
            this.children()
                .takeWhile { it.type != PyTokenTypes.STATEMENT_BREAK }
                .toList()
                .takeIf { it.isNotEmpty() }

        /**
         * Extracts the source substring spanning the given nodes.
         */
        private fun subtreeToString(text: String, nodes: List<SyntaxNode>?, startAtLineBeginning: Boolean): String? {
            // Null or empty input has no span to cut, so no text is produced.
            if (nodes.isNullOrEmpty()) return null

            val startOffset = nodes.first().startOffset.toInt()
            // Only attribute targets are read from the node start, because a qualifier check must
            // compare the exact expression text, not its line.
            val begin = if (startAtLineBeginning) Documents.getCurrentLineBeginning(text, startOffset) else startOffset

            val endOffset = nodes.last().endOffset.toInt()
            // end is exclusive in SyntaxNode; substring uses inclusive end index
            val range = begin..<endOffset
            return if (range.isEmpty()) null else text.substring(range)
        }
    }
}
