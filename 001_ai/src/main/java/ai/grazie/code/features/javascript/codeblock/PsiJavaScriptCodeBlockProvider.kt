package ai.grazie.code.features.javascript.codeblock

import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.insight.psi.textAsStr
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlin.collections.dropLast
import kotlin.collections.emptyList
import kotlin.collections.asSequence
import kotlin.collections.take
import kotlin.sequences.Sequence
import kotlin.sequences.drop
import kotlin.sequences.dropWhile
import kotlin.sequences.filter
import kotlin.sequences.generateSequence
import kotlin.sequences.plus
import kotlin.sequences.takeWhile
import kotlin.sequences.toList

/**
 * A provider that retrieves JavaScript-specific code blocks (classes and functions) using PSI.
 *
 * Top-level classes and functions are extracted, as well as those declared within classes.
 *
 * The class also considers functions and classes assigned to a variable, field or expression.
 */
class PsiJavaScriptCodeBlockProvider<Path>(
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiCodeBlockProvider<Path>(documentProvider, syntaxNodeProvider, Language.javaScript) {

    override fun isIgnoredNode(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    override fun isMatchedNode(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? {
        // Only nodes at file level or nested solely within classes produce a block; everything
        // else, such as local functions, yields null.
        if (!node.isTopLevel && !node.declaredWithinReachableClass) return null
        return when {
            node.type == JSElementTypes.CLASS -> {
                // A class whose declaration trims to nothing is skipped entirely, but a missing
                // body still yields a block without a delimiter.
                val declaration = node.getClassDeclaration() ?: return null
                val body = node.getClassBody()
                CodeBlock(
                    type = CodeBlockType.CLASS,
                    identifier = node.getIdentifier(),
                    declaration = declaration,
                    delimiter = if (body != null) DELIMITER else null,
                    body = body,
                    documentation = node.firstChildToCodeElement(JSElementTypes.DOC_COMMENT),
                )
            }

            node.type == JSElementTypes.FUNCTION_DECLARATION -> {
                // The declaration covers the children before the block statement, such as the
                // keyword, name and parameters, with doc comments removed because they are
                // reported separately as documentation.
                val declaration =
                    node
                        .children()
                        .takeWhile { !it.isBlockStatement }
                        .removeComment()
                        .trimWhitespaces()
                        .toCodeElement()
                        ?: return null
                // Children from the first block statement onward form the body, and trailing
                // whitespace is trimmed.
                val body =
                    node
                        .children()
                        .dropWhile { !it.isBlockStatement }
                        .trimWhitespaces()
                        .toCodeElement()
                CodeBlock(
                    type = CodeBlockType.FUNCTION,
                    identifier = node.getIdentifier(),
                    declaration = declaration,
                    delimiter = if (body != null) DELIMITER else null,
                    body = body,
                    documentation = node.firstChildToCodeElement(JSElementTypes.DOC_COMMENT),
                )
            }

            // Function expressions are checked before class expressions, so a statement whose
            // binding holds both is treated as a function.
            node.isFunctionExpression -> {
                val declaration = node.getFunctionExpressionDeclaration() ?: return null
                val identifier =
                    if (node.isAssignmentExpression) {
                        node.getAssignmentIdentifier()
                    } else {
                        node.getExpressionIdentifier()
                    }
                // The body is taken from the FUNCTION_EXPRESSION node, not the statement, because
                // the block statement is a child of the expression.
                val function =
                    node.binding()?.findFirstChild(JSElementTypes.FUNCTION_EXPRESSION)
                        ?: return null
                // Everything from the block statement onward forms the body; with no block
                // statement, for example an arrow function with an expression body, the result is
                // empty and the block has no body or delimiter.
                val body =
                    function
                        .children()
                        .dropWhile { !it.isBlockStatement }
                        .trimWhitespaces()
                        .toCodeElement()

                CodeBlock(
                    type = CodeBlockType.FUNCTION,
                    identifier = identifier,
                    declaration = declaration,
                    delimiter = if (body != null) DELIMITER else null,
                    body = body,
                    documentation = node.firstChildToCodeElement(JSElementTypes.DOC_COMMENT),
                )
            }

            node.isClassExpression -> {
                val declaration = node.getClassExpressionDeclaration() ?: return null
                val klass =
                    node.binding()?.findFirstChild(JSElementTypes.CLASS_EXPRESSION)
                        ?: return null
                val body = klass.getClassBody()
                val identifier =
                    if (node.isAssignmentExpression) {
                        node.getAssignmentIdentifier()
                    } else {
                        node.getExpressionIdentifier()
                    }
                CodeBlock(
                    type = CodeBlockType.CLASS,
                    identifier = identifier,
                    declaration = declaration,
                    delimiter = if (body != null) DELIMITER else null,
                    body = body,
                    documentation = node.firstChildToCodeElement(JSElementTypes.DOC_COMMENT),
                )
            }

            else -> {
                null
            }
        }
    }

    override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> {
        return if (node.isClassExpression) {
            // For a class expression, its members live under the CLASS_EXPRESSION inside the
            // binding rather than directly under the statement, so they are collected from there;
            // if that path is missing, the default collection is used.
            node
                .binding()
                ?.findFirstChild(JSElementTypes.CLASS_EXPRESSION)
                ?.children()
                ?.filter {
                    // Member statements holding function or class expressions are already matched
                    // through expressionNodeTypes; the extra checks keep them even if the matched
                    // set changes.
                    it.elementTypeIn(matchedTypes) ||
                        it.isClassExpression ||
                        it.isFunctionExpression
                } ?: super.collectChildCodeBlockNodes(node)
        } else {
            super.collectChildCodeBlockNodes(node)
        }
    }

    /** Finds the first binding node within the given node. */
    private fun SyntaxNode.binding(): SyntaxNode? {
        // Only the first binding child is considered, so later declarators in the same statement
        // are never inspected.
        return findFirstChild { it.elementTypeIn(bindingNodeTypes) }
    }

    /**
     * Checks if the current node is declared at the top level,
     * which happens when its parent is the file node.
     */
    private val SyntaxNode.isTopLevel: Boolean
        get() = parent()?.type == JSFileElementTypes.FILE

    /**
     * Checks if the current node is declared within a reachable JavaScript class definition.
     *
     * The traversal includes class expressions, and it fails when any of the ancestors is not a class node.
     */
    private val SyntaxNode.declaredWithinReachableClass: Boolean
        get() {
            // a class expression is reached through its statement, so its intermediate parents are skipped
            val ancestorsInclusive =
                generateSequence(this) {
                    // Returning null at the FILE node ends the sequence, and the FILE node itself
                    // is the last element produced.
                    when {
                        it.type == JSFileElementTypes.FILE -> {
                            null
                        }

                        it.type == JSElementTypes.CLASS_EXPRESSION -> {
                            // Jumps three levels up from a class expression so that the binding
                            // and statement nodes wrapping it are not counted as non-class
                            // ancestors, which would otherwise fail the all-class check below.
                            it.parent()?.parent()?.parent()
                        }
                        else -> {
                            it.parent()
                        }
                    }
                }
            // Drops the node itself and the FILE node that ends the walk, so only intermediate
            // ancestors remain; a top-level node leaves an empty list and is reported as not
            // within a class.
            val ancestors = ancestorsInclusive.drop(1).toList().dropLast(1)
            if (ancestors.isEmpty()) return false

            val classNodeTypes = TokenSet.create(JSElementTypes.CLASS, JSElementTypes.CLASS_EXPRESSION)
            // Any non-class ancestor, such as a function body or block, rejects the node, so
            // members of classes nested inside functions are never extracted.
            return ancestors.all { it.elementTypeIn(classNodeTypes) }
        }

    /**
     * A function is considered as an expression when it is the right-hand side of an assignment.
     * This means that by checking if the node has a function child, it can be directly returned
     * as a function expression.
     * */
    private val SyntaxNode.isFunctionExpression: Boolean
        get() {
            val binding = binding()
            return elementTypeIn(expressionNodeTypes) &&
                binding != null &&
                binding.findFirstChild(JSElementTypes.FUNCTION_EXPRESSION) != null
        }

    /**
     * A class is considered as an expression when it is the right-hand side of an assignment.
     * */
    private val SyntaxNode.isClassExpression: Boolean
        get() {
            val binding = binding()
            return elementTypeIn(expressionNodeTypes) &&
                binding != null &&
                binding.findFirstChild(JSElementTypes.CLASS_EXPRESSION) != null
        }

    /** Checks whether the node is a block statement. */
    private val SyntaxNode.isBlockStatement: Boolean
        get() = this.elementTypeIn(JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS)

    /** Retrieves the identifier of a variable or field expression. */
    private fun SyntaxNode.getExpressionIdentifier(): CodeElement? {
        val expectedAssignmentNodeTypes =
            TokenSet.create(
                JSElementTypes.VARIABLE,
                JSElementTypes.FIELD,
            )
        // Only the first VARIABLE or FIELD is used, so in const a = ..., b = ... only the name a
        // is reported.
        return findFirstChild { it.elementTypeIn(expectedAssignmentNodeTypes) }?.getIdentifier()
    }

    /** Retrieves the identifier of an expression with assignment. */
    private fun SyntaxNode.getAssignmentIdentifier(): CodeElement? {
        val assignmentExpr = findFirstChild(JSElementTypes.ASSIGNMENT_EXPRESSION)
        val expr = assignmentExpr?.findFirstChild(JSElementTypes.DEFINITION_EXPRESSION)
        return expr?.let { CodeElement(it.textAsStr, it.startOffsetAsInt) }
    }

    /**
     * Extracts the class expression's declaration from a node.
     *
     * A class expression's parts of declarations are considered as:
     * - the statement's parts before the binding, without doc comments, e.g. the keyword const
     * - the binding's parts before the class expression, e.g. identifier or field and the operator =
     * - the class expression's parts before its body
     * */
    private fun SyntaxNode.getClassExpressionDeclaration(): CodeElement? {
        if (!elementTypeIn(expressionNodeTypes)) return null
        val binding =
            findFirstChild { it.elementTypeIn(bindingNodeTypes) }
                ?: return null
        // Keeps the statement's leading tokens, such as const or let, while dropping the doc
        // comment that is reported separately as documentation.
        val classExprParts =
            children()
                .takeWhile { !it.elementTypeIn(bindingNodeTypes) }
                .removeComment()
        val bindingParts =
            binding
                .children()
                .takeWhile { it.type != JSElementTypes.CLASS_EXPRESSION }
        val expr =
            binding.findFirstChild(JSElementTypes.CLASS_EXPRESSION)
                ?: return null
        // A class expression's body starts at LBRACE, so its declaration covers the class keyword,
        // the name and any heritage clause.
        val expressionParts = expr.children().takeWhile { it.type != JSTokenTypes.LBRACE }
        // For const A = class B {}, this gives "const A = class B" once surrounding whitespace is
        // trimmed.
        return (classExprParts + bindingParts + expressionParts).trimWhitespaces().toCodeElement()
    }

    /**
     * Extracts the function expression's declaration from a node.
     *
     * A function expression's parts of declarations are considered as:
     * - the statement's parts before the binding, without doc comments, e.g. the keyword const
     * - the binding's parts before the function expression, e.g. identifier and the operator =
     * - the function expression's parts before its block statement
     * */
    private fun SyntaxNode.getFunctionExpressionDeclaration(): CodeElement? {
        if (!elementTypeIn(expressionNodeTypes)) return null
        val binding =
            findFirstChild { it.elementTypeIn(bindingNodeTypes) }
                ?: return null
        val functionExprParts =
            children()
                .takeWhile { !it.elementTypeIn(bindingNodeTypes) }
                .removeComment()
        val bindingParts =
            binding
                .children()
                .takeWhile { it.type != JSElementTypes.FUNCTION_EXPRESSION }
        val expr =
            binding.findFirstChild(JSElementTypes.FUNCTION_EXPRESSION)
                ?: return null
        val expressionParts = expr.children().takeWhile { !it.isBlockStatement }
        // For const f = function (a) {...}, this gives "const f = function (a)".
        return (functionExprParts + bindingParts + expressionParts).trimWhitespaces().toCodeElement()
    }

    /**
     * Extracts the class body from a node. The class body is considered as starting from the LBRACE
     * that follows the class declaration; without an LBRACE there is no body.
     * */
    private fun SyntaxNode.getClassBody(): CodeElement? {
        val children = children()
        // Without this check, dropWhile would consume every child and leave an empty body that
        // cannot be told apart from a class with no braces.
        val isValidBody = children.any { it.type == JSTokenTypes.LBRACE }
        return if (isValidBody) {
            children
                .dropWhile { it.type != JSTokenTypes.LBRACE }
                .trimWhitespaces()
                .toCodeElement()
        } else {
            null
        }
    }

    /** Extracts the class declaration from a node without the body or doc comments. */
    private fun SyntaxNode.getClassDeclaration(): CodeElement? {
        // Stops at the first LBRACE, so a class without braces keeps all of its children as the
        // declaration.
        val beginToBracket = children().takeWhile { it.type != JSTokenTypes.LBRACE }
        return beginToBracket.removeComment().trimWhitespaces().toCodeElement()
    }

    /** Checks whether the given node represents an assignment expression. */
    private val SyntaxNode.isAssignmentExpression: Boolean
        get() =
            this.type == JSElementTypes.EXPRESSION_STATEMENT &&
                findFirstChild(JSElementTypes.ASSIGNMENT_EXPRESSION) != null

    /** Retrieves the identifier if a valid node is found; otherwise, returns `null`. */
    private fun SyntaxNode.getIdentifier(): CodeElement? = getIdentifier(JSTokenTypes.IDENTIFIER)

    /** Removes leading and trailing whitespace elements from the sequence of nodes. */
    private fun Sequence<SyntaxNode>.trimWhitespaces(): Sequence<SyntaxNode> =
        this
            .dropWhile { it.type == JSTokenTypes.WHITE_SPACE }
            .toList()
            .let { list ->
                if (list.isEmpty()) {
                    // An all-whitespace or empty input becomes an empty sequence, which
                    // toCodeElement is expected to turn into null so callers can return early.
                    emptyList()
                } else {
                    // A list that is non-empty after dropping leading whitespace always starts
                    // with a non-whitespace node, so end is at least 0 here; the -1 branch never
                    // matches.
                    val end = list.indexOfLast { it.type != JSTokenTypes.WHITE_SPACE }
                    if (end == -1) emptyList() else list.take(end + 1)
                }
            }.asSequence()

    /** Removes doc comments from the sequence of nodes. */
    private fun Sequence<SyntaxNode>.removeComment(): Sequence<SyntaxNode> =
        this
            .filter { it.type != JSElementTypes.DOC_COMMENT }

    companion object {
        /**
         * A single space placed between the declaration and the body when both are present.
         */
        private const val DELIMITER = " "

        /** Statement node types that may hold an assignment or a variable or field declaration. */
        private val expressionNodeTypes =
            TokenSet.create(
                JSElementTypes.VAR_STATEMENT,
                JSElementTypes.EXPRESSION_STATEMENT,
                JSElementTypes.FIELD_STATEMENT,
            )

        /** Node types that bind a value to a name. */
        private val bindingNodeTypes =
            TokenSet.create(
                JSElementTypes.ASSIGNMENT_EXPRESSION,
                JSElementTypes.VARIABLE,
                JSElementTypes.FIELD,
            )

        /** Node types that represent JavaScript code fragments that should be ignored. */
        private val ignoredTypes =
            TokenSet.create(
                JSElementTypes.IMPORT_STATEMENT,
                JSElementTypes.PACKAGE_STATEMENT,
                JSElementTypes.OBJECT_LITERAL_EXPRESSION,
            )

        /** Node types that represent JavaScript code fragments that should be matched. */
        private val matchedTypes =
            TokenSet.create(
                JSElementTypes.CLASS,
                JSElementTypes.FUNCTION_DECLARATION,
            ) + expressionNodeTypes
    }
}
