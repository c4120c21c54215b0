/*
 * Tells HTML script handling to parse script content as TypeScript with JSX, using the
 * TSX_EMBEDDED_CONTENT element type.
 */
package fleet.com.intellij.lang.typescript;

import fleet.com.intellij.lang.html.HtmlScriptContentProvider;
import fleet.com.intellij.lang.javascript.JSElementTypes;
import fleet.com.intellij.psi.tree.IElementType;

public class TypeScriptJsxContentProvider  implements HtmlScriptContentProvider {
  @Override
  public IElementType getScriptElementType() {
    return JSElementTypes.TSX_EMBEDDED_CONTENT;
  }
}
