package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lexer.FlexLexer
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import java.io.Reader

/**
 * Hand-written lexer of the JavaScript family, giving the [JSTokenTypes] tokens: keywords, identifiers, numbers,
 * strings, template strings, regular expressions, comments, whitespace, punctuation and, with [jsx], JSX tags.
 * A `>` is always a single GT (the parser joins `>>` and `>=`); `/` starts a regular expression where an
 * operand is expected. Tags start with `<` where an operand is expected and a name or `>` follows.
 */
open class _JavaScriptLexer(
  @Suppress("UNUSED_PARAMETER") reader: Reader?,
  @Suppress("UNUSED_PARAMETER") highlightMode: Boolean,
  @Suppress("UNUSED_PARAMETER") jsDocTypesMode: Boolean,
  private val jsx: Boolean,
  private val typeScript: Boolean,
) : FlexLexer {
  private enum class Kind { CODE, TEMPLATE, TAG, CHILDREN, ATTR_VALUE }

  /** A lexer mode; for CODE the open braces that it must see closed, for TAG whether it is a closing tag. */
  private class Mode(val kind: Kind, var depth: Int = 0, val closing: Boolean = false, val quote: Char = '"', val embedded: Boolean = false)

  private var buffer: CharSequence = ""
  private var end = 0
  private var pos = 0
  private var tokenStart = 0
  private var state = 0
  private val modes = ArrayList<Mode>()
  private var lastSignificant: IElementType? = null
  private var restartableAtTokenStart = true

  /** A restart is clean only at the top level of code, where an operand may start; judged at the start of the last token. */
  val isRestartableState: Boolean
    get() = restartableAtTokenStart

  val nonRestartableInitialState: Int = NON_RESTARTABLE_STATE

  /** Forgets modes and the previous token, as at the start of a text. */
  fun clearState() {
    modes.clear()
    modes.add(Mode(Kind.CODE))
    lastSignificant = null
    restartableAtTokenStart = true
  }

  override fun yybegin(state: Int) {
    this.state = state
  }

  override fun yystate(): Int = if (pos >= end) -1 else state

  override fun getTokenStart(): Int = tokenStart

  override fun getTokenEnd(): Int = pos

  override fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int) {
    buffer = buf
    this.end = end
    pos = start
    tokenStart = start
    state = initialState
    clearState()
  }

  override fun advance(): IElementType? {
    tokenStart = pos
    restartableAtTokenStart = modes.size == 1 && modes[0].kind == Kind.CODE && operandExpected()
    if (pos >= end) return null
    val type = when (modes.last().kind) {
      Kind.CODE -> code()
      Kind.TEMPLATE -> template()
      Kind.TAG -> tag()
      Kind.CHILDREN -> children()
      Kind.ATTR_VALUE -> attrValue()
    }
    if (type !== JSTokenTypes.WHITE_SPACE && type !in JSTokenTypes.COMMENTS) lastSignificant = type
    return type
  }

  private fun ch(offset: Int = 0): Char = if (pos + offset < end) buffer[pos + offset] else '\u0000'

  private fun startsWith(s: String): Boolean = pos + s.length <= end && (s.indices).all { buffer[pos + it] == s[it] }

  private fun isIdStart(c: Char) = c == '_' || c == '$' || Character.isLetter(c)

  private fun isIdPart(c: Char) = isIdStart(c) || Character.isDigit(c) || c == '\u200c' || c == '\u200d'

  /** True where an operand may start, so `/` opens a regular expression and `<` may open a tag. */
  private fun operandExpected(): Boolean {
    val last = lastSignificant ?: return true
    if (last === JSTokenTypes.IDENTIFIER || last === JSTokenTypes.PRIVATE_IDENTIFIER || last in JSTokenTypes.LITERALS ||
        last === JSTokenTypes.RPAR || last === JSTokenTypes.RBRACKET || last === JSTokenTypes.RBRACE ||
        last === JSTokenTypes.XML_RBRACE || last === JSTokenTypes.PLUSPLUS || last === JSTokenTypes.MINUSMINUS ||
        last === JSTokenTypes.BACKQUOTE || last === JSTokenTypes.GT) return false
    if (last is JSKeywordElementType) return last in OPERAND_BEFORE_KEYWORDS
    return true
  }

  private fun code(): IElementType {
    val c = ch()
    val mode = modes.last()
    when {
      c.isWhitespace() -> {
        while (pos < end && ch().isWhitespace()) pos++
        return JSTokenTypes.WHITE_SPACE
      }
      startsWith("//") -> {
        while (pos < end && ch() != '\n' && ch() != '\r') pos++
        return JSTokenTypes.END_OF_LINE_COMMENT
      }
      startsWith("/*") -> {
        val doc = startsWith("/**") && !startsWith("/**/")
        val close = indexOf("*/", pos + 2)
        pos = if (close < 0) end else close + 2
        return if (doc) JSElementTypes.DOC_COMMENT else JSTokenTypes.C_STYLE_COMMENT
      }
      isIdStart(c) || c == '\\' -> {
        while (pos < end && (isIdPart(ch()) || ch() == '\\')) pos++
        val word = buffer.subSequence(tokenStart, pos).toString()
        return KEYWORDS[word] ?: JSTokenTypes.IDENTIFIER
      }
      c == '#' && isIdStart(ch(1)) -> {
        pos++
        while (pos < end && isIdPart(ch())) pos++
        return JSTokenTypes.PRIVATE_IDENTIFIER
      }
      c.isDigit() || (c == '.' && ch(1).isDigit()) -> return number()
      c == '"' || c == '\'' -> {
        pos++
        while (pos < end && ch() != c && ch() != '\n') pos += if (ch() == '\\') 2 else 1
        if (pos < end && ch() == c) pos++
        pos = minOf(pos, end)
        return JSTokenTypes.STRING_LITERAL
      }
      c == '`' -> {
        pos++
        modes.add(Mode(Kind.TEMPLATE))
        return JSTokenTypes.BACKQUOTE
      }
      c == '/' && operandExpected() -> return regexp()
      c == '<' && jsx && operandExpected() && isTagStart() -> {
        pos++
        modes.add(Mode(Kind.TAG))
        return JSTokenTypes.XML_START_TAG_START
      }
      c == '{' -> {
        pos++
        mode.depth++
        return JSTokenTypes.LBRACE
      }
      c == '}' -> {
        pos++
        mode.depth--
        if (mode.depth <= 0 && modes.size > 1) {
          modes.removeAt(modes.size - 1)
          return if (mode.embedded) JSTokenTypes.XML_RBRACE else JSTokenTypes.RBRACE
        }
        return JSTokenTypes.RBRACE
      }
    }
    if (c == '?' && ch(1) == '.' && !ch(2).isDigit()) {
      pos += 2
      return JSTokenTypes.ELVIS
    }
    for ((text, type) in PUNCTUATION) {
      if (startsWith(text)) {
        pos += text.length
        return type
      }
    }
    pos++
    return TokenType.BAD_CHARACTER
  }

  private fun indexOf(s: String, from: Int): Int {
    var i = from
    while (i + s.length <= end) {
      if (s.indices.all { buffer[i + it] == s[it] }) return i
      i++
    }
    return -1
  }

  private fun number(): IElementType {
    if (ch() == '0' && ch(1).lowercaseChar() in "xob") {
      pos += 2
      while (pos < end && (ch().isLetterOrDigit() || ch() == '_')) pos++
      return JSTokenTypes.NUMERIC_LITERAL
    }
    while (pos < end && (ch().isDigit() || ch() == '_')) pos++
    if (ch() == '.') {
      pos++
      while (pos < end && (ch().isDigit() || ch() == '_')) pos++
    }
    if (ch().lowercaseChar() == 'e' && (ch(1).isDigit() || (ch(1) in "+-" && ch(2).isDigit()))) {
      pos += 2
      while (pos < end && ch().isDigit()) pos++
    }
    if (ch() == 'n') pos++
    return JSTokenTypes.NUMERIC_LITERAL
  }

  private fun regexp(): IElementType {
    pos++
    var inClass = false
    while (pos < end) {
      val c = ch()
      if (c == '\n' || c == '\r') break
      pos++
      when {
        c == '\\' -> pos = minOf(pos + 1, end)
        c == '[' -> inClass = true
        c == ']' -> inClass = false
        c == '/' && !inClass -> {
          while (pos < end && isIdPart(ch())) pos++
          return JSTokenTypes.REGEXP_LITERAL
        }
      }
    }
    return JSTokenTypes.REGEXP_LITERAL
  }

  /** `<` opens a tag when `>` (a fragment) or a name follows; in TypeScript not when a type parameter list does. */
  private fun isTagStart(): Boolean {
    val next = ch(1)
    if (next == '>') return true
    if (!isIdStart(next)) return false
    if (!typeScript) return true
    var i = pos + 1
    while (i < end && isIdPart(buffer[i])) i++
    while (i < end && buffer[i] == ' ') i++
    if (i < end && buffer[i] == ',') return false
    return !(buffer.subSequence(minOf(i, end), minOf(i + 8, end)).toString() == "extends ")
  }

  private fun template(): IElementType {
    if (ch() == '`') {
      pos++
      modes.removeAt(modes.size - 1)
      return JSTokenTypes.BACKQUOTE
    }
    if (startsWith("\${")) {
      pos++
      modes.add(Mode(Kind.CODE))
      return JSTokenTypes.DOLLAR
    }
    while (pos < end && ch() != '`' && !startsWith("\${")) pos += if (ch() == '\\') 2 else 1
    pos = minOf(pos, end)
    return JSTokenTypes.STRING_TEMPLATE_PART
  }

  private fun tag(): IElementType {
    val c = ch()
    val mode = modes.last()
    when {
      c.isWhitespace() -> {
        while (pos < end && ch().isWhitespace()) pos++
        return JSTokenTypes.XML_TAG_WHITE_SPACE
      }
      c == '/' && ch(1) == '>' -> {
        pos += 2
        modes.removeAt(modes.size - 1)
        return JSTokenTypes.XML_EMPTY_TAG_END
      }
      c == '>' && mode.depth > 0 -> {
        pos++
        mode.depth--
        return JSTokenTypes.GT
      }
      c == '>' -> {
        pos++
        modes.removeAt(modes.size - 1)
        if (mode.closing) {
          if (modes.last().kind == Kind.CHILDREN) modes.removeAt(modes.size - 1)
        }
        else modes.add(Mode(Kind.CHILDREN))
        return JSTokenTypes.XML_TAG_END
      }
      isIdStart(c) -> {
        while (pos < end && (isIdPart(ch()) || ch() in "-.:")) pos++
        val previous = lastSignificant
        return if (previous === JSTokenTypes.XML_START_TAG_START || previous === JSTokenTypes.XML_END_TAG_START) JSTokenTypes.XML_TAG_NAME
        else JSTokenTypes.XML_NAME
      }
      c == '=' -> {
        pos++
        return JSTokenTypes.XML_ATTR_EQUAL
      }
      c == '"' || c == '\'' -> {
        pos++
        modes.add(Mode(Kind.ATTR_VALUE, quote = c))
        return JSTokenTypes.XML_ATTR_VALUE_START
      }
      c == '{' -> {
        pos++
        modes.add(Mode(Kind.CODE, depth = 1, embedded = true))
        return JSTokenTypes.XML_LBRACE
      }
      c == '<' -> {
        pos++
        mode.depth++
        return JSTokenTypes.LT
      }
    }
    pos++
    return TokenType.BAD_CHARACTER
  }

  private fun attrValue(): IElementType {
    val quote = modes.last().quote
    if (ch() == quote) {
      pos++
      modes.removeAt(modes.size - 1)
      return JSTokenTypes.XML_ATTR_VALUE_END
    }
    while (pos < end && ch() != quote) pos++
    return JSTokenTypes.XML_ATTR_VALUE
  }

  private fun children(): IElementType {
    val c = ch()
    when (c) {
      '<' -> {
        if (ch(1) == '/') {
          pos += 2
          modes.add(Mode(Kind.TAG, closing = true))
          return JSTokenTypes.XML_END_TAG_START
        }
        pos++
        modes.add(Mode(Kind.TAG))
        return JSTokenTypes.XML_START_TAG_START
      }
      '{' -> {
        pos++
        modes.add(Mode(Kind.CODE, depth = 1, embedded = true))
        return JSTokenTypes.XML_LBRACE
      }
    }
    while (pos < end && ch() != '<' && ch() != '{') pos++
    return JSTokenTypes.XML_TAG_CONTENT
  }

  companion object {
    const val NON_RESTARTABLE_STATE: Int = 1 shl 20

    /** Keyword texts that may be used as names, with their tokens. */
    private val KEYWORDS: Map<String, IElementType> by lazy {
      JSTokenTypes::class.java.fields.mapNotNull { it.get(null) as? JSKeywordElementType }
        .filter { it in JSKeywordSets.IDENTIFIER_NAMES || it in JSKeywordSets.JS_RESERVED_WORDS }
        .associateBy { it.keyword }
    }

    /** Keywords after which an operand follows, as after an operator. */
    private val OPERAND_BEFORE_KEYWORDS = setOf(
      JSTokenTypes.RETURN_KEYWORD, JSTokenTypes.TYPEOF_KEYWORD, JSTokenTypes.INSTANCEOF_KEYWORD, JSTokenTypes.IN_KEYWORD,
      JSTokenTypes.OF_KEYWORD, JSTokenTypes.NEW_KEYWORD, JSTokenTypes.DELETE_KEYWORD, JSTokenTypes.VOID_KEYWORD,
      JSTokenTypes.THROW_KEYWORD, JSTokenTypes.CASE_KEYWORD, JSTokenTypes.DO_KEYWORD, JSTokenTypes.ELSE_KEYWORD,
      JSTokenTypes.YIELD_KEYWORD, JSTokenTypes.AWAIT_KEYWORD, JSTokenTypes.DEFAULT_KEYWORD, JSTokenTypes.EXTENDS_KEYWORD,
    )

    /** Operators and punctuation, longer ones first. */
    private val PUNCTUATION: List<Pair<String, IElementType>> = listOf(
      "..." to JSTokenTypes.DOT_DOT_DOT, "===" to JSTokenTypes.EQEQEQ, "!==" to JSTokenTypes.NEQEQ,
      "**=" to JSTokenTypes.MULTMULTEQ, "<<=" to JSTokenTypes.LTLTEQ, "&&=" to JSTokenTypes.AND_AND_EQ,
      "||=" to JSTokenTypes.OR_OR_EQ, "??=" to JSTokenTypes.QUEST_QUEST_EQ,
      "=>" to JSTokenTypes.EQGT, "==" to JSTokenTypes.EQEQ, "!=" to JSTokenTypes.NE, "<=" to JSTokenTypes.LE,
      "<<" to JSTokenTypes.LTLT, "++" to JSTokenTypes.PLUSPLUS, "--" to JSTokenTypes.MINUSMINUS, "**" to JSTokenTypes.MULTMULT,
      "+=" to JSTokenTypes.PLUSEQ, "-=" to JSTokenTypes.MINUSEQ, "*=" to JSTokenTypes.MULTEQ, "/=" to JSTokenTypes.DIVEQ,
      "%=" to JSTokenTypes.PERCEQ, "&=" to JSTokenTypes.ANDEQ, "|=" to JSTokenTypes.OREQ, "^=" to JSTokenTypes.XOREQ,
      "&&" to JSTokenTypes.ANDAND, "||" to JSTokenTypes.OROR, "??" to JSTokenTypes.QUEST_QUEST, "::" to JSTokenTypes.COLON_COLON,
      "(" to JSTokenTypes.LPAR, ")" to JSTokenTypes.RPAR, "[" to JSTokenTypes.LBRACKET, "]" to JSTokenTypes.RBRACKET,
      ";" to JSTokenTypes.SEMICOLON, "," to JSTokenTypes.COMMA, "." to JSTokenTypes.DOT, "<" to JSTokenTypes.LT,
      ">" to JSTokenTypes.GT, "=" to JSTokenTypes.EQ, "+" to JSTokenTypes.PLUS, "-" to JSTokenTypes.MINUS,
      "*" to JSTokenTypes.MULT, "/" to JSTokenTypes.DIV, "%" to JSTokenTypes.PERC, "&" to JSTokenTypes.AND,
      "|" to JSTokenTypes.OR, "^" to JSTokenTypes.XOR, "!" to JSTokenTypes.EXCL, "~" to JSTokenTypes.TILDE,
      "?" to JSTokenTypes.QUEST, ":" to JSTokenTypes.COLON, "@" to JSTokenTypes.AT, "#" to JSTokenTypes.SHARP,
    )
  }
}

/** Lexer of JavaScript with JSX tags. */
class _JSXLexer(reader: Reader?, highlightMode: Boolean, jsDocTypesMode: Boolean) :
  _JavaScriptLexer(reader, highlightMode, jsDocTypesMode, jsx = true, typeScript = false)

/** Lexer of ECMAScript 6 without tags. */
class _ECMA_6Lexer(reader: Reader?, highlightMode: Boolean, jsDocTypesMode: Boolean) :
  _JavaScriptLexer(reader, highlightMode, jsDocTypesMode, jsx = false, typeScript = false)

/** Lexer of Flow, which has JSX tags. */
class _FLOWLexer(reader: Reader?, highlightMode: Boolean, jsDocTypesMode: Boolean) :
  _JavaScriptLexer(reader, highlightMode, jsDocTypesMode, jsx = true, typeScript = false)

/** Lexer of TypeScript without tags, where `<` is always a type bracket or an operator. */
class _TSLexer(reader: Reader?, highlightMode: Boolean, jsDocTypesMode: Boolean) :
  _JavaScriptLexer(reader, highlightMode, jsDocTypesMode, jsx = false, typeScript = true)

/** Lexer of TypeScript with JSX tags. */
class _TSXLexer(reader: Reader?, highlightMode: Boolean, jsDocTypesMode: Boolean) :
  _JavaScriptLexer(reader, highlightMode, jsDocTypesMode, jsx = true, typeScript = true)
