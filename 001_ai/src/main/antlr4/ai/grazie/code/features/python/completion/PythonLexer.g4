/*
 * Python lexer for the completion splitters. Every character of the source lands in some token
 * (blanks, newlines and comments on the hidden channel), so the summed token texts give offsets.
 * The members turn physical lines into logical ones: a zero-width LINE_BREAK follows the newline
 * of each line that holds code outside brackets, and zero-width INDENT/DEDENT tokens come before the first token of
 * a line whose indentation differs from the enclosing block.
 * The token order fixes the token types the splitters test (ELIF 14, ELSE 15, EXCEPT 23,
 * STRING 83, NEWLINE 98, WS 99, COMMENT 100).
 */
lexer grammar PythonLexer;

tokens { INDENT, DEDENT, LINE_BREAK }

@members {
    private final java.util.ArrayDeque<Token> pending = new java.util.ArrayDeque<>();
    private final java.util.ArrayDeque<Integer> indents = new java.util.ArrayDeque<>();
    private int opened = 0;
    private int lineIndent = 0;
    private boolean atLineStart = true;

    @Override
    public Token nextToken() {
        if (!pending.isEmpty()) return pending.poll();
        Token token = super.nextToken();
        if (token.getCharPositionInLine() == 0) {
            lineIndent = token.getType() == WS ? indentWidth(token.getText()) : 0;
        }
        if (token.getType() == Token.EOF) {
            if (!atLineStart) pending.add(zeroWidth(LINE_BREAK, token));
            while (!indents.isEmpty()) {
                indents.pop();
                pending.add(zeroWidth(DEDENT, token));
            }
            atLineStart = true;
        } else if (token.getType() == NEWLINE) {
            pending.add(token);
            // A line ends where code was seen outside brackets; blank and comment lines end nothing.
            if (!atLineStart && opened == 0) {
                pending.add(zeroWidth(LINE_BREAK, token));
                atLineStart = true;
            }
            return pending.poll();
        } else if (token.getChannel() == DEFAULT_TOKEN_CHANNEL && atLineStart) {
            int current = indents.isEmpty() ? 0 : indents.peek();
            if (lineIndent > current) {
                indents.push(lineIndent);
                pending.add(zeroWidth(INDENT, token));
            }
            while (!indents.isEmpty() && lineIndent < indents.peek()) {
                indents.pop();
                pending.add(zeroWidth(DEDENT, token));
            }
            atLineStart = false;
        } else {
            return token;
        }
        pending.add(token);
        return pending.poll();
    }

    /** An empty token of the given type placed just before {@code at}. */
    private Token zeroWidth(int type, Token at) {
        int start = at.getType() == NEWLINE ? at.getStopIndex() + 1 : at.getStartIndex();
        return _factory.create(_tokenFactorySourcePair, type, "", DEFAULT_TOKEN_CHANNEL, start, start - 1,
            at.getLine(), at.getCharPositionInLine());
    }

    /** Indentation width of leading blanks, a tab moving on to the next multiple of eight. */
    private static int indentWidth(String blanks) {
        int width = 0;
        for (char c : blanks.toCharArray()) {
            if (c == '\t') width = (width / 8 + 1) * 8;
            else if (c == ' ') width++;
            else break;
        }
        return width;
    }
}

DEF : 'def';
RETURN : 'return';
RAISE : 'raise';
FROM : 'from';
IMPORT : 'import';
NONLOCAL : 'nonlocal';
AS : 'as';
GLOBAL : 'global';
ASSERT : 'assert';
IF : 'if';
ELIF : 'elif';
ELSE : 'else';
WHILE : 'while';
FOR : 'for';
IN : 'in';
TRY : 'try';
NONE : 'None';
FINALLY : 'finally';
WITH : 'with';
EXCEPT : 'except';
LAMBDA : 'lambda';
OR : 'or';
AND : 'and';
NOT : 'not';
IS : 'is';
CLASS : 'class';
YIELD : 'yield';
DEL : 'del';
PASS : 'pass';
CONTINUE : 'continue';
BREAK : 'break';
ASYNC : 'async';
AWAIT : 'await';
PRINT : 'print';
EXEC : 'exec';
TRUE : 'True';
FALSE : 'False';

DOT : '.';
ELLIPSIS : '...';
REVERSE_QUOTE : '`';
STAR : '*';
COMMA : ',';
COLON : ':';
SEMI_COLON : ';';
POWER : '**';
ASSIGN : '=';
OR_OP : '|';
XOR : '^';
AND_OP : '&';
LEFT_SHIFT : '<<';
RIGHT_SHIFT : '>>';
ADD : '+';
MINUS : '-';
DIV : '/';
MOD : '%';
IDIV : '//';
NOT_OP : '~';
LESS_THAN : '<';
GREATER_THAN : '>';
EQUALS : '==';
GT_EQ : '>=';
LT_EQ : '<=';
NOT_EQ_1 : '<>';
NOT_EQ_2 : '!=';
AT : '@';
ARROW : '->';
ADD_ASSIGN : '+=';
SUB_ASSIGN : '-=';
MULT_ASSIGN : '*=';
AT_ASSIGN : '@=';
DIV_ASSIGN : '/=';
MOD_ASSIGN : '%=';
AND_ASSIGN : '&=';
OR_ASSIGN : '|=';
XOR_ASSIGN : '^=';
LEFT_SHIFT_ASSIGN : '<<=';
RIGHT_SHIFT_ASSIGN : '>>=';
POWER_ASSIGN : '**=';
IDIV_ASSIGN : '//=';

STRING : STRING_PREFIX? (SHORT_STRING | LONG_STRING);

DECIMAL_INTEGER : [1-9] ('_'? [0-9])* | '0' ('_'? '0')*;
OCT_INTEGER : '0' [oO] ('_'? [0-7])+;
HEX_INTEGER : '0' [xX] ('_'? [0-9a-fA-F])+;
BIN_INTEGER : '0' [bB] ('_'? [01])+;
IMAG_NUMBER : (FLOAT | DIGITS) [jJ];
FLOAT_NUMBER : FLOAT;

OPEN_PAREN : '(' {opened++;};
CLOSE_PAREN : ')' {if (opened > 0) opened--;};
OPEN_BRACKET : '[' {opened++;};
CLOSE_BRACKET : ']' {if (opened > 0) opened--;};
OPEN_BRACE : '{' {opened++;};
CLOSE_BRACE : '}' {if (opened > 0) opened--;};
WALRUS : ':=';

NAME : [\p{L}\p{Nl}_] [\p{L}\p{Nl}\p{Mn}\p{Mc}\p{Nd}\p{Pc}]*;

// A newline opens the line it leads into: it takes that line's number and column 0.
NEWLINE : ('\r'? '\n' | '\r') {_tokenStartLine = getLine(); _tokenStartCharPositionInLine = 0;} -> channel(HIDDEN);
WS : ([ \t\f] | '\\' ('\r'? '\n' | '\r'))+ -> channel(HIDDEN);
COMMENT : '#' ~[\r\n]* -> channel(HIDDEN);
ERROR_TOKEN : . -> channel(HIDDEN);

fragment STRING_PREFIX : [rRuUbBfF] | [bBfF] [rR] | [rR] [bBfF];
fragment SHORT_STRING
    : '\'' ('\\' . | ~[\\\r\n'])* '\''
    | '"' ('\\' . | ~[\\\r\n"])* '"'
    ;
fragment LONG_STRING
    : '\'\'\'' ('\\' . | .)*? '\'\'\''
    | '"""' ('\\' . | .)*? '"""'
    ;
fragment DIGITS : [0-9] ('_'? [0-9])*;
fragment FLOAT : (DIGITS? '.' DIGITS | DIGITS '.') EXPONENT? | DIGITS EXPONENT;
fragment EXPONENT : [eE] [+-]? DIGITS;
