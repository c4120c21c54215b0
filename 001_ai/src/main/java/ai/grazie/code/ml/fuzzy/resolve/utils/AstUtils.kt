/*
 * Parses Java, Kotlin, Python, JavaScript and TypeScript source into syntax trees and answers
 * structural queries over them: the identifier or call at an offset, the declaration named by an
 * identifier node, every call, the enclosing class name, declared modifiers and a call's receiver
 * name. Callers get a tree from getAst, which is null for other languages, and pass it with the
 * same Language to the query functions, because each query chooses node and token types by
 * language. Declarations are matched to identifiers only by equal start and end offsets, so the
 * identifier should come from a tree built from the same text.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode
import ai.grazie.code.insight.psi.getTextAsStr

import com.intellij.java.syntax.JavaSyntaxDefinition
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.CancellationProvider
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.tree.parse
import com.intellij.platform.syntax.util.language.SyntaxElementLanguageProvider

import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.multiplatform.pom.java.LanguageLevel
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.PythonSyntaxDefinition
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

// Node types that declare a class in any of the supported languages
private val classTypes = setOf(
    KtNodeTypes.CLASS,
    JavaSyntaxElementType.CLASS,
    PyElementTypes.CLASS_DECLARATION,
    JSElementTypes.CLASS,
    JSElementTypes.TYPESCRIPT_CLASS
)

// Identifier token types of all supported languages
private val identifierTypes = setOf(
    KtTokens.IDENTIFIER,
    JavaSyntaxTokenType.IDENTIFIER,
    PyTokenTypes.IDENTIFIER,
    JSTokenTypes.IDENTIFIER
)

/**
 * Lexes and parses at the JDK 21 language level with Java's own whitespace, comment and binding
 * rules, then wraps the tree as a SyntaxNode tagged with the Java language so the generic queries
 * below can walk it.
 */
private fun parseJava(text: CharSequence): SyntaxNode {
    return parse(
        input = text,
        createLexer = { JavaSyntaxDefinition.createLexer(LanguageLevel.JDK_21) },
        createParser = { builder -> JavaSyntaxDefinition.parse(LanguageLevel.JDK_21, builder) },
        whitespaceTokens = JavaSyntaxDefinition.whitespaces,
        commentTokens = JavaSyntaxDefinition.comments,
        languageProvider = SyntaxElementLanguageProvider { sequenceOf(JavaSyntaxDefinition.language) },
        cancellationProvider = CancellationProvider {},
        isPartialParsing = null,
        whitespaceOrCommentBindingPolicy = JavaSyntaxDefinition.whitespaceOrCommentBindingPolicy
    ).asFleetSyntaxNode { JavaSyntaxDefinition.language }
}

@Suppress("UnstableApiUsage")
private fun parseKotlin(text: CharSequence): SyntaxNode {
    // Unlike the Java parse, no whitespace or comment binding policy is passed here, and the
    // language is a SyntaxLanguage built from the name "Kotlin" rather than taken from a syntax
    // definition.
    return parse(
        input = text,
        createLexer = AstUtilsParseKotlinClosure,
        createParser = KotlinParser(false, true)::parse,
        whitespaceTokens = KtTokens.WHITESPACES,
        commentTokens = KtTokens.COMMENTS,
        languageProvider = SyntaxElementLanguageProvider { sequenceOf(SyntaxLanguage("Kotlin")) },
        cancellationProvider = CancellationProvider {},
        isPartialParsing = null
    ).asFleetSyntaxNode { SyntaxLanguage("Kotlin") }
}

private fun parsePython(text: CharSequence): SyntaxNode {
    // Uses the positional overload that takes the whole Python syntax definition instead of
    // separate lexer, parser and token sets.
    return parse(
        text,
        PythonSyntaxDefinition,
        SyntaxElementLanguageProvider { sequenceOf(PythonSyntaxDefinition.language) },
        CancellationProvider {},
        null
    ).asFleetSyntaxNode { PythonSyntaxDefinition.language }
}

/**
 * Returns null for any language outside the five handled here, so callers must check before
 * querying; JavaScript and TypeScript go through parse2 with their own parsers.
 */
fun getAst(text: String, language: Language): SyntaxNode? {
    return when {
        language == Language.Java -> parseJava(text)
        language == Language.Kotlin -> parseKotlin(text)
        language == Language.python -> parsePython(text)
        language == Language.javaScript -> parse2(parser = JsxPsiParser(), text = text)
        language == Language.typeScript -> parse2(parser = TxPsiParser(), text = text)
        else -> null
    }
}

fun getIdentifierAtOffset(ast: SyntaxNode, language: Language, offset: Int): SyntaxNode? {
    // Of the nodes descendantsByOffset yields for the offset, the first whose type is the
    // language's identifier token wins; JavaScript and TypeScript share one token type, and the
    // result is null when no identifier covers the offset.
    return ast.descendantsByOffset(offset).firstOrNull { element ->
        when {
            language == Language.Java -> element.type == JavaSyntaxTokenType.IDENTIFIER
            language == Language.Kotlin -> element.type == KtTokens.IDENTIFIER
            language == Language.python -> element.type == PyTokenTypes.IDENTIFIER
            language == Language.javaScript || language == Language.typeScript -> element.type == JSTokenTypes.IDENTIFIER
            else -> false
        }
    }
}

fun getCallUnderCaret(ast: SyntaxNode, language: Language, caretOffset: Int): SyntaxNode? {
    // Uses lastOrNull where getIdentifierAtOffset uses firstOrNull, so when several calls cover
    // the caret, as in f(g(x)), the one chosen is the last in the order descendantsByOffset yields
    // them.
    return ast.descendantsByOffset(caretOffset).lastOrNull { element ->
        when {
            language == Language.Java -> element.type == JavaSyntaxElementType.METHOD_CALL_EXPRESSION
            language == Language.Kotlin -> element.type == KtNodeTypes.CALL_EXPRESSION
            language == Language.python -> element.type == PyElementTypes.CALL_EXPRESSION
            language == Language.javaScript || language == Language.typeScript -> element.type == JSElementTypes.CALL_EXPRESSION
            else -> false
        }
    }
}

/**
 * Scans the whole tree for the first declaration whose name token spans exactly the same offsets
 * as definitionIdentifier; the result is null for a null identifier, when nothing matches, or for
 * an unsupported language.
 */
fun getMethodDeclarationNode(ast: SyntaxNode, language: Language, definitionIdentifier: SyntaxNode?): SyntaxNode? {
    if (definitionIdentifier == null) {
        return null
    }

    if (language == Language.Java) {
        // A Java METHOD matches only when its first IDENTIFIER child has the same start and end
        // offsets.
        return ast.descendants().filter {
            it.type == JavaSyntaxElementType.METHOD
        }.firstOrNull { method ->
            val identifier = method.findFirstChild(JavaSyntaxTokenType.IDENTIFIER)
            identifier != null
                    && identifier.startOffset == definitionIdentifier.startOffset
                    && identifier.endOffset == definitionIdentifier.endOffset
        }
    } else if (language == Language.Kotlin) {
        val classMethod = ast.descendants().filter {
            it.type == KtNodeTypes.FUN
        }.firstOrNull { method ->
            val identifier = method.findFirstChild(KtTokens.IDENTIFIER)
            identifier != null
                    && identifier.startOffset == definitionIdentifier.startOffset
                    && identifier.endOffset == definitionIdentifier.endOffset
        }
        // Fall back to the primary constructor of the class named by the identifier
        return classMethod ?: definitionIdentifier.parent()?.findFirstChild {
            it.type == KtNodeTypes.PRIMARY_CONSTRUCTOR
        }
    } else if (language == Language.python) {
        // Functions, classes and names bound to a lambda
        return ast.descendants().filter { element ->
            element.type == PyElementTypes.FUNCTION_DECLARATION
                    || element.type == PyElementTypes.CLASS_DECLARATION
                    || (element.type == PyElementTypes.TARGET_EXPRESSION
                    && element.parent()?.children()?.any { it.type == PyElementTypes.LAMBDA_EXPRESSION } == true)
        }.firstOrNull { method ->
            method.children().any { child ->
                child.type == PyTokenTypes.IDENTIFIER
                        && child.startOffset == definitionIdentifier.startOffset
                        && child.endOffset == definitionIdentifier.endOffset
            }
        }
    } else if (language == Language.javaScript || language == Language.typeScript) {
        // Every element type in JSElementTypes.FUNCTIONS is a candidate, matched through an
        // IDENTIFIER child at the identifier's exact offsets.
        return ast.descendants().filter {
            it.elementTypeIn(JSElementTypes.FUNCTIONS)
        }.firstOrNull { method ->
            method.children().any { child ->
                child.type == JSTokenTypes.IDENTIFIER
                        && child.startOffset == definitionIdentifier.startOffset
                        && child.endOffset == definitionIdentifier.endOffset
            }
        }
    }
    // Only reached for languages other than the five above, since each of their branches returns.
    return null
}

/**
 * Returns a lazy sequence in the order descendants yields nodes, so each new iteration walks the
 * tree again; it is empty for unsupported languages.
 */
fun getFunctionsCalls(ast: SyntaxNode, language: Language): Sequence<SyntaxNode> {
    return when {
        language == Language.Java -> ast.descendants().filter { it.type == JavaSyntaxElementType.METHOD_CALL_EXPRESSION }
        language == Language.Kotlin -> ast.descendants().filter { it.type == KtNodeTypes.CALL_EXPRESSION }
        language == Language.python -> ast.descendants().filter { it.type == PyElementTypes.CALL_EXPRESSION }
        language == Language.javaScript || language == Language.typeScript ->
            ast.descendants().filter { it.type == JSElementTypes.CALL_EXPRESSION }

        else -> emptySequence()
    }
}

/**
 * Climbs from the declaration to its parent and, when that is a Kotlin CLASS_BODY or Python
 * STATEMENT_LIST, one level further; the node reached must be a class type or the result is "".
 * Example: in Kotlin class A { fun f() {} } the path FUN, CLASS_BODY, CLASS yields "A", while a
 * top-level function yields "".
 */
fun getClassIdentifier(methodDeclarationNode: SyntaxNode): String {
    var parentClassNode = methodDeclarationNode.parent() ?: return ""

    // Skip the class body node to reach the class declaration itself
    if (parentClassNode.type in setOf(KtNodeTypes.CLASS_BODY, PyElementTypes.STATEMENT_LIST)) {
        parentClassNode = parentClassNode.parent() ?: return ""
    }

    if (parentClassNode.type !in classTypes) {
        return ""
    }

    // Takes the text of the class's first identifier child, which is its name; "" if there is
    // none.
    return parentClassNode.findFirstChild { it.type in identifierTypes }?.getTextAsStr() ?: ""
}

/**
 * Returns null when the node has no modifier list, and an empty list for Python and any other
 * language, so null and empty mean different things to callers.
 */
fun extractModifiers(methodNode: SyntaxNode, language: Language): List<String>? {
    return when {
        language == Language.Kotlin -> {
            // Kotlin drops whitespace and annotation entries, keeping keywords such as private or
            // suspend; Java and JavaScript keep every child and only trim its text.
            methodNode.findFirstChild { it.type == KtNodeTypes.MODIFIER_LIST }?.children()
                ?.filter { it.type != KtTokens.WHITE_SPACE && it.type != KtNodeTypes.ANNOTATION_ENTRY }
                ?.map { it.getTextAsStr().trim() }
        }

        language == Language.Java -> {
            methodNode.findFirstChild { it.type == JavaSyntaxElementType.MODIFIER_LIST }
                ?.children()?.map { it.getTextAsStr().trim() }
        }

        language == Language.javaScript || language == Language.typeScript -> {
            methodNode.findFirstChild { it.type == JSElementTypes.ATTRIBUTE_LIST }?.children()
                ?.map { it.getTextAsStr().trim() }
        }

        else -> emptySequence()
    }?.toList()
}

/**
 * Produces the receiver name for a call-like node, or "" whenever the expected structure is
 * absent.
 */
fun getObjectIdentifier(node: SyntaxNode, language: Language): String {
    if (language == Language.Java) {
        var objIdentifier = node.children().firstOrNull() ?: return ""
        // While the current Java node has a DOT child, this steps into its last child and returns
        // the text of the node it stops at; a reference with no DOT returns its whole text.
        if (objIdentifier.type == JavaSyntaxElementType.REFERENCE_EXPRESSION) {
            // Descend into qualified references down to the last segment
            while (objIdentifier.findFirstChild { it.type == JavaSyntaxTokenType.DOT } != null) {
                objIdentifier = objIdentifier.children().last()
            }
            return objIdentifier.getTextAsStr()
        }
        return ""
    } else if (language == Language.Kotlin) {
        // Starts two levels above node and takes that node's first child, whatever its type.
        val dotQualifiedExpr = node.parent()?.parent() ?: return ""
        if (dotQualifiedExpr.children().any()) {
            var child = dotQualifiedExpr.children().first()
            // Unwrap nested qualified expressions until the receiver is reached
            while (child.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION) {
                // A dot-qualified child whose last part is a call is unwrapped to its first part,
                // otherwise to its last part. Example: for x.g().f() the first child x.g() ends in
                // a call, giving "x"; for a.b.f() the first child a.b ends in b, giving "b".
                child = if (child.children().last().type == KtNodeTypes.CALL_EXPRESSION) {
                    child.children().first()
                } else {
                    child.children().last()
                }
            }
            return child.getTextAsStr()
        }
        return ""
    } else if (language == Language.python) {
        if (node.children().any()) {
            val preDotExpr = node.children().first()
            // A receiver that is itself a call, as in make().run(), yields ""; otherwise its first
            // direct IDENTIFIER child's text is returned, or "" if it has none.
            if (preDotExpr.type != PyElementTypes.CALL_EXPRESSION) {
                return preDotExpr.findFirstChild { it.type == PyTokenTypes.IDENTIFIER }
                    ?.getTextAsStr() ?: ""
            }
        }
        return ""
    } else if (language == Language.javaScript || language == Language.typeScript) {
        if (node.children().any()) {
            val preDotExpr = node.children().first()
            // A receiver that is a class expression yields ""; otherwise it is read the same way
            // as the Python receiver.
            if (preDotExpr.type != JSElementTypes.CLASS_EXPRESSION) {
                return preDotExpr.findFirstChild { it.type == JSTokenTypes.IDENTIFIER }
                    ?.getTextAsStr() ?: ""
            }
        }
        return ""
    }
    // Reached only for languages without a branch above.
    return ""
}
