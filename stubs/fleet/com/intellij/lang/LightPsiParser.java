// Stand-in for fleet.com.intellij.lang.LightPsiParser: a parser that only fills a PsiBuilder's markers.
package fleet.com.intellij.lang;

import fleet.com.intellij.psi.tree.IElementType;

public interface LightPsiParser {
  void parseLight(IElementType root, PsiBuilder builder);
}
