// Stand-in for com.intellij.java.syntax.JavaSyntaxDefinition: the Java lexer, parser and trivia sets for the syntax-tree layer.
package com.intellij.java.syntax

import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespaceOrCommentBindingPolicy
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.treesitter.TreeLexer
import fleet.com.intellij.multiplatform.pom.java.LanguageLevel

/**
 * Java parsing through the tree-sitter Java grammar, which reads all Java versions up to the
 * newest it knows, so the language level changes nothing. The tree is built in Java's node types
 * (see [com.intellij.java.syntax.element.JavaSyntaxElementType]).
 */
object JavaSyntaxDefinition {
    val language: SyntaxLanguage = SyntaxLanguage("JAVA")

    val whitespaces: SyntaxElementTypeSet = syntaxElementTypeSetOf(SyntaxTokenTypes.WHITE_SPACE)

    /** Doc comments are left out: they belong to the declaration after them. */
    val comments: SyntaxElementTypeSet =
        syntaxElementTypeSetOf(JavaSyntaxTokenType.END_OF_LINE_COMMENT, JavaSyntaxTokenType.C_STYLE_COMMENT)

    /** The tree comes whole from the grammar, doc comments already inside what they document, so nothing is bound here. */
    val whitespaceOrCommentBindingPolicy = WhitespaceOrCommentBindingPolicy { false }

    /** The tokens of a Java text: the leaves of the tree [parse] builds of it. */
    fun createLexer(languageLevel: LanguageLevel): Lexer = TreeLexer(::buildJavaTree)

    /**
     * The language level is ignored in this stub, unlike the real definition, which passes it to
     * its lexer and parser.
     */
    fun parse(languageLevel: LanguageLevel, builder: SyntaxTreeBuilder) {
        builder.setRoot(TreeLexer.treeFor(builder.text, ::buildJavaTree))
    }
}
