/*
 * Tells HTML script handling to parse script content as TypeScript, using the TS_EMBEDDED_CONTENT
 * element type.
 */
package fleet.com.intellij.lang.typescript;

import fleet.com.intellij.lang.html.HtmlScriptContentProvider;
import fleet.com.intellij.lang.javascript.JSElementTypes;
import fleet.com.intellij.psi.tree.IElementType;

public class TypeScriptContentProvider implements HtmlScriptContentProvider {
  @Override
  public IElementType getScriptElementType() {
    return JSElementTypes.TS_EMBEDDED_CONTENT;
  }
}
