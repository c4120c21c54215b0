// Stand-in for fleet.com.intellij.lang.PsiParser: a parser that builds a tree for a root type into a PsiBuilder.
package fleet.com.intellij.lang;

import fleet.com.intellij.psi.tree.IElementType;

public interface PsiParser {
  ASTNode parse(IElementType root, PsiBuilder builder);
}
