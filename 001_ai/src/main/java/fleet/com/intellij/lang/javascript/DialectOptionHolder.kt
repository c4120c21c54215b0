/*
 * Describes one JavaScript dialect by its name string and answers what the parser and lexer may
 * accept for it. The flags are fixed at construction from the name and the two boolean arguments.
 * The feature set is built lazily by the open defineFeatures on the first hasFeature call. The
 * lexer constructor is found by reflection on the first createLexer call, from a class named after
 * the dialect. The companion object holds the shared instances that other code, such as the
 * embedded content types in JSElementTypes, passes around.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature

import java.io.Reader
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.EnumSet

import org.jetbrains.annotations.NonNls

/**
 * Only name drives the derived flags, and the isECMA6 argument is just ORed into the field below.
 * For example, DialectOptionHolder("TS", true) gets isTypeScript true, while isECMA6, isFlow and
 * isTSX stay false, because "TS" matches none of the names checked.
 */
open class DialectOptionHolder @JvmOverloads constructor(@param:NonNls private val name: String, @JvmField val isTypeScript: Boolean = false, isECMA6: Boolean = false) {

  @JvmField
  val isECMA4: Boolean = name == "ECMA_4"
  @JvmField
  val isFlow: Boolean = name == "FLOW"
  @JvmField
  val isTSX: Boolean = name == "TSX"
  @JvmField
  val isQML: Boolean = name == "QmlLang"
  /**
   * True for the E4X, JSX, FLOW and TSX names, and read only by defineFeatures, where ECMA_4 also
   * earns E4X through its own flag.
   */
  private val hasE4X: Boolean = name == "E4X" || name == "JSX" || isFlow || isTSX

  /**
   * FLOW and QmlLang count as ECMA6 here, but TS and TSX do not unless the constructor flag is
   * passed, which is why most feature checks test isECMA6 || isTypeScript.
   */
  @JvmField
  val isECMA6: Boolean = isECMA6 || name == "ECMA_6" || isFlow || isQML || name == "JSX" || name == "JS_1_6" || name == "JS_1_7" || name == "JS_1_8"

  /**
   * Computed on first access rather than in the constructor, so a subclass's defineFeatures
   * override runs only after that subclass's own fields are initialized.
   */
  private val features: Set<JSLanguageFeature> by lazy { defineFeatures() }
  /**
   * Resolved only on the first createLexer call, so a dialect with no matching lexer class fails
   * there with a RuntimeException, not at construction.
   */
  private val lexerConstructor: Constructor<*> by lazy { findLexerClass() }

  // Looks up the generated lexer class for this dialect by naming convention
  protected fun findLexerClass(): Constructor<*> {
    try {
      // The class name comes from the dialect name, so "ECMA_6" looks up
      // fleet.com.intellij.lang.javascript._ECMA_6Lexer. The constructor must take a Reader and
      // two primitive booleans, or getConstructor throws NoSuchMethodException.
      val c = Class.forName("fleet.com.intellij.lang.javascript._" + name + "Lexer")
      return c.getConstructor(Reader::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
    } catch (e: ClassNotFoundException) {
      // Both checked reflection failures are rethrown unchecked, so callers of the lazy property
      // need no throws handling.
      throw RuntimeException(e)
    } catch (e: NoSuchMethodException) {
      throw RuntimeException(e)
    }

  }

  open fun hasJSSyntax(): Boolean = true

  /**
   * In this class hasJSSyntax always returns true, so only ECMA_4 answers false here unless a
   * subclass overrides hasJSSyntax.
   */
  fun supportsTypeGuard(): Boolean {
    return hasJSSyntax() && !isECMA4
  }

  protected open fun defineFeatures(): Set<JSLanguageFeature> {
    // Each block below only adds to the set and none removes, so the result is the union of every
    // matching rule; the order of the blocks does not change it.
    val features: MutableSet<JSLanguageFeature> = EnumSet.noneOf(JSLanguageFeature::class.java)

    if (hasE4X || isECMA4) {
      features.add(JSLanguageFeature.E4X)
    }

    if (isECMA4) {
      features.add(JSLanguageFeature.FOR_EACH)
    }

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.FOR_OF)
    }

    if (isECMA6 || isTypeScript) {
      // lets
      features.add(JSLanguageFeature.LET_DEFINITIONS)
      // consts
      features.add(JSLanguageFeature.CONST_DEFINITIONS)
    }

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.YIELD_GENERATORS)
    }

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.DESTRUCTURING_ASSIGNMENT)
    }

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.DESTRUCTURING_PARAMETERS)
    }

    // ES5 functions
    features.add(JSLanguageFeature.ACCESSORS)

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.ARROW_FUNCTIONS)
    }

    // Rest parameters also go to ECMA_4, unlike most ECMA6 features.
    if (isECMA4 || isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.REST_PARAMETERS)
    }

    if (isTypeScript || isFlow) {
      features.add(JSLanguageFeature.GENERICS)
    }

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.IMPORT_DECLARATIONS)
    }

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.EXPORT_DECLARATIONS)
    }

    // Classes
    if (isECMA4 || isTypeScript || isECMA6) {
      features.add(JSLanguageFeature.CLASSES)
    }

    if (isECMA6 || isTypeScript) {
      // annotations
      features.add(JSLanguageFeature.ANNOTATIONS)
      // es2017 async await
      features.add(JSLanguageFeature.ASYNC_AWAIT)
      features.add(JSLanguageFeature.SHORTHAND_PROPERTY_NAMES)
      features.add(JSLanguageFeature.COMPUTED_PROPERTY_NAMES)
      features.add(JSLanguageFeature.METHOD_DEFINITION_SHORTHANDS)
    }

    // es2015 features
    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.BINARY_AND_OCTAL_LITERALS)
      features.add(JSLanguageFeature.STRING_TEMPLATES)
    }


    // Tested on isECMA6 alone, so a TypeScript holder built without the ECMA6 flag, such as TS or
    // TSX, gets no bind expressions or braced unicode escapes.
    if (isECMA6) {
      //bind expressions
      features.add(JSLanguageFeature.BIND_EXPRESSIONS)
      //unicode escapes with braces
      features.add(JSLanguageFeature.UNICODE_ESCAPES_WITH_BRACES)
    }

    if (isFlow || isTypeScript || isECMA4) {
      features.add(JSLanguageFeature.TYPES)
      features.add(JSLanguageFeature.INTERFACES)

    }

    if (isFlow || isTypeScript || isECMA6) {
      features.add(JSLanguageFeature.TRAILING_FUNCTION_COMMA)
      features.add(JSLanguageFeature.OPTIONAL_CATCH_BINDING)
    }

    // FLOW is ECMA6 through its name, so it takes this branch but skips BIG_INT and optional
    // chaining, while still getting private sharp syntax, throw expressions, decorators and pipes.
    if (isECMA6) {
      if (!isFlow) {
        features.add(JSLanguageFeature.BIG_INT)
        features.add(JSLanguageFeature.OPTIONAL_CHAINING_OPERATOR)
      }
      features.add(JSLanguageFeature.PRIVATE_SHARP_SYNTAX)
      features.add(JSLanguageFeature.THROW_EXPRESSIONS)
      features.add(JSLanguageFeature.DECORATOR_DECLARATIONS)
      features.add(JSLanguageFeature.PIPE_EXPRESSIONS)
    }
    // TypeScript gets BIG_INT and PRIVATE_SHARP_SYNTAX even without the ECMA6 flag. Traced for TS,
    // the set holds FOR_OF, CLASSES, TYPES, GENERICS, ENUMS and BIG_INT, but neither E4X nor
    // BIND_EXPRESSIONS.
    if (isTypeScript) {
      features.add(JSLanguageFeature.BIG_INT)
      features.add(JSLanguageFeature.PRIVATE_SHARP_SYNTAX)
    }
    if (isTypeScript || isECMA4 || isFlow) {
      features.add(JSLanguageFeature.VISIBILITY_MODIFIERS)
    }

    if (isTypeScript || isECMA4 || isECMA6) {
      features.add(JSLanguageFeature.PARAMETER_INITIALIZERS)
    }

    if (isTypeScript || isFlow) {
      features.add(JSLanguageFeature.ENUMS)
    }

    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.NULLISH_COALESCING)
    }

    // Wrapped read-only, so callers holding the lazily built set cannot add to it.
    return Collections.unmodifiableSet(features)
  }

  fun hasFeature(feature: JSLanguageFeature): Boolean {
    return features.contains(feature)
  }

  /**
   * Open, and true for the TSX and FLOW holders and for the JSX name; FLOW also counts as JSX
   * here.
   */
  open val isJSX: Boolean
    get() = this.isTSX || this.isFlow || "JSX" == this.name


  /**
   * This class does not override equals, so the comparison is by identity against the two shared
   * companion instances. A separately built holder named "ECMA_4" would still count as JavaScript.
   */
  val isJavaScript: Boolean
    get() = this != ECMA_4 && !isTypeScript && this != OTHER

  fun hasE4XStandard(): Boolean = this.isECMA4

  /**
   * Passes a null Reader, so the returned object has no input until a wrapper such as FlexAdapter
   * feeds it a buffer. The result is typed Any and callers cast it, as JSFlexAdapter does.
   * InvocationTargetException wraps anything the lexer's own constructor throws.
   */
  fun createLexer(highlightMode: Boolean, jsDocTypesMode: Boolean): Any {
    try {
      return lexerConstructor.newInstance(null, highlightMode, jsDocTypesMode)
    } catch (e: InstantiationException) {
      throw RuntimeException(e)
    } catch (e: IllegalAccessException) {
      throw RuntimeException(e)
    } catch (e: InvocationTargetException) {
      throw RuntimeException(e)
    }

  }

  /**
   * Shared instances, created once per class load. JS_WITHOUT_JSX is named "ECMA_6" and
   * JS_WITH_JSX is named "JSX", and both come out isECMA6. Only TS and TSX pass isTypeScript.
   */
  companion object {
    @JvmField
    val ECMA_4: DialectOptionHolder = DialectOptionHolder("ECMA_4")
    @JvmField
    val JS_WITH_JSX: DialectOptionHolder = DialectOptionHolder("JSX")
    @JvmField
    val JS_WITHOUT_JSX: DialectOptionHolder = DialectOptionHolder("ECMA_6")
    @JvmField
    val JS_1_5: DialectOptionHolder = DialectOptionHolder("JS_1_5")
    @JvmField
    val TS: DialectOptionHolder = DialectOptionHolder("TS", true)
    @JvmField
    val TSX: DialectOptionHolder = DialectOptionHolder("TSX", true)
    @JvmField
    val FLOW: DialectOptionHolder = DialectOptionHolder("FLOW")
    @JvmField
    val OTHER: DialectOptionHolder = DialectOptionHolder("OTHER")
  }
}
