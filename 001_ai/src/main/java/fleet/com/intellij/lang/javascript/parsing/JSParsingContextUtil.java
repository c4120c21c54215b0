/*
 * Keeps two parse-context flags as user data on the PsiBuilder, so nested parsing code can read
 * them without passing them around: whether parsing is inside a generator and whether it is inside
 * an async function. Code entering a function calls saveAndUpdateParsingContext, which returns the
 * old flags and installs new ones. It later hands those back to restoreParsingContext. In the
 * saved EnumSet, MULT_FOUND stands for generator and ASYNC_FOUND for async.
 */
package fleet.com.intellij.lang.javascript.parsing;

import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import fleet.com.intellij.openapi.util.Key;
import fleet.com.intellij.psi.PsiElement;

import java.util.EnumSet;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class JSParsingContextUtil {

  public static final Key<Function<PsiBuilder, JavaScriptParser>> PARSER_FACTORY_KEY = Key.create("js.parser.factory");

  public static final Key<Boolean> ASYNC_METHOD_KEY = Key.create("js.asyncMethod");

  private static final Key<Boolean> IS_GENERATOR_FUNCTION_KEY = Key.create("js.generator.Function");

  /**
   * Code outside of any function is parsed as an async context, so top-level await is accepted.
   */
  static final boolean IS_TOP_LEVEL_ASYNC = true;

  static void fillBuilderData(@NotNull PsiElement context, PsiBuilder builder) {
    throw new Error(context.getClass().getName() + ": " + context.getText());
  }

  public static boolean isAsyncContext(PsiBuilder builder) {
    Boolean asyncValue = builder.getUserData(ASYNC_METHOD_KEY);
    // With no flag stored, as before any function has been entered, the answer falls back to
    // IS_TOP_LEVEL_ASYNC.
    if (asyncValue == null) {
      return IS_TOP_LEVEL_ASYNC;
    }
    return asyncValue;
  }

  static boolean isGeneratorContext(PsiBuilder builder) {
    // An unset generator flag counts as false, whereas an unset async flag counts as true.
    return Boolean.TRUE.equals(builder.getUserData(IS_GENERATOR_FUNCTION_KEY));
  }

  public static void setIsGenerator(boolean isGenerator, PsiBuilder builder) {
    builder.putUserData(IS_GENERATOR_FUNCTION_KEY, isGenerator);
  }

  @NotNull
  public static EnumSet<JSModifiersStructure.JSModifiersParseResult> saveAndUpdateParsingContext(@NotNull EnumSet<JSModifiersStructure.JSModifiersParseResult> newContext,
                                                                                                 @NotNull PsiBuilder builder) {
    // Both flags must be read before restoreParsingContext overwrites them with the new context.
    boolean wasGeneratorContext = isGeneratorContext(builder);
    boolean wasAsyncContext = isAsyncContext(builder);

    restoreParsingContext(newContext, builder);

    // Example: at top level with nothing stored, the generator flag reads false and the async flag
    // reads true, so the returned set is {ASYNC_FOUND}. Inside an async generator it is
    // {MULT_FOUND, ASYNC_FOUND}.
    return wasGeneratorContext ? (
      wasAsyncContext ?
      EnumSet.of(JSModifiersStructure.JSModifiersParseResult.MULT_FOUND, JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND) :
      EnumSet.of(JSModifiersStructure.JSModifiersParseResult.MULT_FOUND)
    ) : (wasAsyncContext ? EnumSet.of(JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND) : EnumSet.<JSModifiersStructure.JSModifiersParseResult>noneOf(
      JSModifiersStructure.JSModifiersParseResult.class));
  }

  public static void restoreParsingContext(@NotNull EnumSet<JSModifiersStructure.JSModifiersParseResult> savedContext,
                                           @NotNull PsiBuilder builder) {
    setIsGenerator(savedContext.contains(JSModifiersStructure.JSModifiersParseResult.MULT_FOUND), builder);
    // An explicit Boolean is always written here, so once this has run, isAsyncContext stops
    // falling back to the top-level default and reports exactly what was saved.
    builder.putUserData(ASYNC_METHOD_KEY, savedContext.contains(JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND));
  }
}
