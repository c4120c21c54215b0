/*
 * Gives JavaScript files their root element type, and it parses a whole file with a JSParser
 * driven by the builder.
 */
package fleet.com.intellij.lang.javascript.types;

import fleet.com.intellij.lang.Language;
import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.javascript.JSParser;
import fleet.com.intellij.openapi.util.Key;
import fleet.com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class JSFileElementType extends IFileElementType {
  private static final Key<JSFileElementType> TYPE = Key.create("js.file.element.type");

  protected JSFileElementType(Language language) {
    super(language);
  }

  /**
   * Builds a new instance on each call and caches nothing, so two calls with the same language
   * return distinct objects.
   */
  public static synchronized JSFileElementType create(final Language language) {
    final JSFileElementType type;
    type = new JSFileElementType(language);
    return type;
  }

  @Override
  public void parse(@NotNull PsiBuilder builder) {
    new JSParser().parseLight(this, builder);
  }
}
