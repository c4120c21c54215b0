/*
 * Lists the syntax features a JavaScript dialect can support and turns each into a display name on
 * demand. A constant stores only a bundle key. getName passes that key to
 * JavaScriptParserBundle.message, and toString returns the same text, so printing a constant gives
 * the localized label rather than the constant identifier.
 */
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/**
 * Syntax features a JavaScript dialect may support; each one carries the bundle key of its display name.
 */
enum class JSLanguageFeature(@PropertyKey(resourceBundle = "messages.fleet.JavaScriptParserBundle") private val key: String) {

  /**
   * Declaration order fixes each constant's ordinal and the iteration order of values() and of any
   * EnumSet, so inserting or moving a constant shifts both. E4X is also what
   * TypeScriptExpressionParser.isRegularTypeScript checks: a dialect that has it is parsed as the
   * JSX flavour.
   */
  E4X("js.language.feature.xml.tags"),
  FOR_EACH("js.language.feature.for.each.statements"),
  FOR_OF("js.language.feature.for.of.loops"),
  LET_DEFINITIONS("js.language.feature.let.definitions"),
  CONST_DEFINITIONS("js.language.feature.const.definitions"),
  YIELD_GENERATORS("js.language.feature.generators"),
  DESTRUCTURING_ASSIGNMENT("js.language.feature.destructuring.assignments"),
  DESTRUCTURING_PARAMETERS("js.language.feature.destructuring.parameters"),
  ACCESSORS("js.language.feature.getters.and.setters"),

  ARROW_FUNCTIONS("js.language.feature.arrow.functions"),
  REST_PARAMETERS("js.language.feature.rest.parameters"),

  GENERICS("js.language.feature.generics"),
  IMPORT_DECLARATIONS("js.language.feature.es6.import.declarations"),
  EXPORT_DECLARATIONS("js.language.feature.es6.export.declarations"),
  CLASSES("js.language.feature.classes"),
  INTERFACES("js.language.feature.interfaces"),
  ANNOTATIONS("js.language.feature.annotations"),
  TYPES("js.language.feature.types"),
  ASYNC_AWAIT("js.language.feature.async.await"),
  BINARY_AND_OCTAL_LITERALS("js.language.feature.binary.0b.and.new.octal.0o.literals"),
  SHORTHAND_PROPERTY_NAMES("js.language.feature.shorthand.property.names"),
  COMPUTED_PROPERTY_NAMES("js.language.feature.computed.property.names"),
  METHOD_DEFINITION_SHORTHANDS("js.language.feature.method.definition.shorthands"),
  STRING_TEMPLATES("js.language.feature.string.templates"),
  OPTIONAL_CATCH_BINDING("js.language.feature.optional.catch.bindings"),
  BIND_EXPRESSIONS("js.language.feature.bind.expressions"),
  UNICODE_ESCAPES_WITH_BRACES("js.language.feature.unicode.escapes.with.braces"),

  TRAILING_FUNCTION_COMMA("js.language.feature.trailing.commas.in.function.parameter.lists.and.calls"),
  BIG_INT("js.language.feature.arbitrary.precision.integers"),
  OPTIONAL_CHAINING_OPERATOR("js.language.feature.optional.chaining.operator"),
  VISIBILITY_MODIFIERS("js.language.feature.class.member.visibility.modifiers"),
  PRIVATE_SHARP_SYNTAX("js.language.feature.ecmascript.syntax.for.private.members"),
  THROW_EXPRESSIONS("js.language.feature.throw.expressions"),
  DECORATOR_DECLARATIONS("js.language.feature.decorator.declarations"),
  PIPE_EXPRESSIONS("js.language.feature.pipe.expressions"),
  PARAMETER_INITIALIZERS("js.language.feature.default.parameter.values"),

  REFERENCE_NAMESPACE("js.language.feature.reference.namespace"),
  NULLISH_COALESCING("js.language.feature.nullish.coalescing"),

  ENUMS("js.language.feature.enums");

  /**
   * The message is looked up again on every call and nothing is cached in the enum, so the text
   * follows whatever the bundle returns at that moment.
   */
  @Nls(capitalization = Nls.Capitalization.Sentence)
  fun getName(): String = JavaScriptParserBundle.message(key)

  /**
   * Use the inherited name property instead of toString when the constant identifier itself is
   * needed, for example as a stable key.
   */
  override fun toString(): String {
    return getName()
  }
}
