/*
 * Parses a single script expression whose text is wrapped in braces, as in a JSX attribute or
 * child expression. A token remapper first turns the outer braces into XML brace tokens. Then a
 * parser from the builder's factory, or a JSX_HARMONY JSX parser by default, reads one expression.
 */
package fleet.com.intellij.lang.javascript.types;

import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader;
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser;
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil;
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser;
import fleet.com.intellij.psi.tree.ILazyParseableElementType;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class JSEmbeddedExpressionElementType extends ILazyParseableElementType {
  public JSEmbeddedExpressionElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public void parse(@NotNull PsiBuilder builder) {
    // Only the edge braces are remapped. In "{a}" the LBRACE starts at 0 and the RBRACE ends at 3,
    // the text length, so both become XML braces. A brace in the middle, as in "{ {x:1} }", stays
    // an ordinary brace.
    builder.setTokenTypeRemapper((source, start, end, text) -> {
      if (source == JSTokenTypes.LBRACE && start == 0) return JSTokenTypes.XML_LBRACE;
      if (source == JSTokenTypes.RBRACE && end == text.length()) return JSTokenTypes.XML_RBRACE;

      return source;
    });
    Function<PsiBuilder, JavaScriptParser> parserFactory = builder.getUserData(JSParsingContextUtil.PARSER_FACTORY_KEY);
    JavaScriptParser parser =
      parserFactory != null
      ? parserFactory.apply(builder)
      : new JSXParser(JavaScriptSupportLoader.JSX_HARMONY, builder);
    // No root marker is opened here, unlike the block statement type.
    parser.getExpressionParser().parseScriptExpression();
  }
}
