/*
 * Builds a Java `Parser` that lexes and parses input with the platform syntax library at a fixed
 * JDK 21 language level and wraps the tree as a Fleet syntax node.
 */
package ai.grazie.code.features.java

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode
import com.intellij.java.syntax.JavaSyntaxDefinition
import com.intellij.platform.syntax.tree.parse
import com.intellij.platform.syntax.util.language.SyntaxElementLanguageProvider
import fleet.com.intellij.multiplatform.pom.java.LanguageLevel

public fun JavaParser(): Parser = Parser { input, cancellationProvider ->
  parse(
    input,
    { JavaSyntaxDefinition.createLexer(LanguageLevel.JDK_21) },
    { builder -> JavaSyntaxDefinition.parse(LanguageLevel.JDK_21, builder) },
    JavaSyntaxDefinition.whitespaces,
    JavaSyntaxDefinition.comments,
    SyntaxElementLanguageProvider {
      // Elements are mapped to the Java language only.
      sequenceOf(JavaSyntaxDefinition.language)
    },
    cancellationProvider,
    null,
    whitespaceOrCommentBindingPolicy = JavaSyntaxDefinition.whitespaceOrCommentBindingPolicy,
  ).asFleetSyntaxNode { JavaSyntaxDefinition.language }
}
