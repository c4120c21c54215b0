/*
 * Sorts the tokens after a '<' into a generic type parameter list or a form that is still open
 * between a tag and generics. after_lt tries generics first and falls back to tag_or_generics.
 * generics accepts an optional const and a name followed by one of three endings: '>' '(' with a
 * parameter list, extends not followed by '=', or a comma. Every rule shares the parser state b
 * and a depth l that grows by one per nested call, and each first passes l and its own name to
 * recursion_guard_. A match is wrapped as a GENERICS or TAG_OR_GENERICS element through
 * enter_section_ and exit_section_ pairs.
 */
package fleet.com.intellij.lang.javascript.parsing;

import fleet.com.intellij.lang.javascript.JSKeywordSets;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.psi.tree.IElementType;

public class JSTagOrGenericParser {
    /**
     * Instance entry that starts the descent at depth 0 by delegating to the static overload.
     */
    protected boolean parse_root_(IElementType t, JSTagOrGenericUtil.State b) {
        return parse_root_(t, b, 0);
    }

    public static boolean parse_root_(
            IElementType t, JSTagOrGenericUtil.State b, int l) {
        // The root consists of after_lt alone, entered one level deeper.
        return after_lt(b, l + 1);
    }

    /* ********************************************************** */
    // generics | tag_or_generics
    static boolean after_lt(JSTagOrGenericUtil.State b, int l) {
        // Every rule starts this way: if recursion_guard_ refuses this depth and rule name, the
        // rule returns false before any token is consumed.
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "after_lt")) return false;
        // Both alternatives begin with a const keyword or an identifier name, so any other next
        // token ends the attempt before either is tried.
        if (!JSTagOrGenericUtil.nextTokenIs(b, "", JSTokenTypes.CONST_KEYWORD, JSKeywordSets.IDENTIFIER_NAMES))
            return false;
        boolean r;
        r = generics(b, l + 1);
        // Order matters: for `<T = U` generics fails at the '=', because none of its three endings
        // starts with it, and only then is tag_or_generics tried. That rule matches only if the
        // position is back on the name after the failed generics attempt.
        if (!r) r = tag_or_generics(b, l + 1);
        return r;
    }

    /* ********************************************************** */
    // CONST_KEYWORD? IDENTIFIER_NAMES ('>' '(' parameter_list | EXTENDS_KEYWORD !EQ | ',')
    public static boolean generics(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics")) return false;
        // Repeats the first-token check because generics is public and can be called without going
        // through after_lt.
        if (!JSTagOrGenericUtil.nextTokenIs(b, "<generics>", JSTokenTypes.CONST_KEYWORD, JSKeywordSets.IDENTIFIER_NAMES))
            return false;
        // The section opens with GENERICS and closes with the combined r, so the element goes with
        // a full match of all three parts.
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b, l, 0, JSTagOrGenericUtil.ElementType.GENERICS, "<generics>");
        boolean r;
        // Example `<const T,`: generics_0 takes const, the next line takes T, and generics_2 takes
        // the comma.
        r = generics_0(b, l + 1);
        r = r && JSTagOrGenericUtil.consumeToken(b, JSKeywordSets.IDENTIFIER_NAMES);
        r = r && generics_2(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    // CONST_KEYWORD?
    private static boolean generics_0(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_0")) return false;
        // The result is ignored, so a missing const is allowed and this rule always succeeds.
        JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.CONST_KEYWORD);
        return true;
    }

    // '>' '(' parameter_list | EXTENDS_KEYWORD !EQ | ','
    private static boolean generics_2(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_2")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // The three endings are tried in order and the first match wins: `<T>(x: U)` takes the
        // first, `<T extends U` the second, and `<T, U>` the comma.
        r = generics_2_0(b, l + 1);
        if (!r) r = generics_2_1(b, l + 1);
        if (!r) r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COMMA);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // '>' '(' parameter_list
    private static boolean generics_2_0(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_2_0")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // '>' and '(' must both follow, in that order; `<T>x` fails here because the '(' is
        // missing.
        r = JSTagOrGenericUtil.consumeTokens(b, 0, JSTokenTypes.GT, JSTokenTypes.LPAR);
        r = r && generics_2_0_2(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // parameter_list
    private static boolean generics_2_0_2(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_2_0_2")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        r = parameter_list(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // EXTENDS_KEYWORD !EQ
    private static boolean generics_2_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_2_1")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.EXTENDS_KEYWORD);
        // extends counts only when no '=' follows it, so `<T extends U` passes while `<a
        // extends={x}` fails this branch.
        r = r && generics_2_1_1(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // !EQ
    private static boolean generics_2_1_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_2_1_1")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b, l, 16);
        // Negated lookahead: succeeds exactly when consumeToken finds no EQ at this point.
        r = !JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.EQ);
        JSTagOrGenericUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /* ********************************************************** */
    // IDENTIFIER QUEST? (':'|',')
    //   | (IDENTIFIER QUEST?)? ')' !<<parseContentAndClosingTag>>
    //   | '{' (IDENTIFIER (':'|',') | IDENTIFIER? '}' (':' | ')' !<<parseContentAndClosingTag>>))
    static boolean parameter_list(JSTagOrGenericUtil.State b, int l) {
        // Only the first parameter after '(' is examined, because each alternative stops after its
        // leading tokens; `(a: T, b` already matches once 'a' and ':' are seen.
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        r = parameter_list_0(b, l + 1);
        if (!r) r = parameter_list_1(b, l + 1);
        if (!r) r = parameter_list_2(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // IDENTIFIER QUEST? (':'|',')
    private static boolean parameter_list_0(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_0")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // For `(a?:` the name a, the optional '?' and the ':' match. For `(a)` this alternative
        // fails, because ')' is neither ':' nor ',', and parameter_list_1 gets its turn.
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.IDENTIFIER);
        r = r && parameter_list_0_1(b, l + 1);
        r = r && parameter_list_0_2(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // QUEST?
    private static boolean parameter_list_0_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_0_1")) return false;
        // The result is ignored, so the '?' is optional.
        JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.QUEST);
        return true;
    }

    // ':'|','
    private static boolean parameter_list_0_2(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_0_2")) return false;
        boolean r;
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COLON);
        if (!r) r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COMMA);
        return r;
    }

    // (IDENTIFIER QUEST?)? ')' !<<parseContentAndClosingTag>>
    private static boolean parameter_list_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_1")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // Covers `()`, `(a)` and `(a?)`: the leading name is optional, but ')' is required.
        r = parameter_list_1_0(b, l + 1);
        r = r && JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.RPAR);
        r = r && parameter_list_1_2(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // (IDENTIFIER QUEST?)?
    private static boolean parameter_list_1_0(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_1_0")) return false;
        // The inner result is discarded, so `()` with no name still goes on to look for ')'.
        parameter_list_1_0_0(b, l + 1);
        return true;
    }

    // IDENTIFIER QUEST?
    private static boolean parameter_list_1_0_0(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_1_0_0")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.IDENTIFIER);
        r = r && parameter_list_1_0_0_1(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // QUEST?
    private static boolean parameter_list_1_0_0_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_1_0_0_1")) return false;
        JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.QUEST);
        return true;
    }

    // !<<parseContentAndClosingTag>>
    private static boolean parameter_list_1_2(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_1_2")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b, l, 16);
        // After ')' this branch holds only if parseContentAndClosingTag fails at that point, so
        // the same `(a)` is accepted or rejected depending on what follows it.
        r = !JSTagOrGenericUtil.parseContentAndClosingTag(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    // '{' (IDENTIFIER (':'|',') | IDENTIFIER? '}' (':' | ')' !<<parseContentAndClosingTag>>))
    private static boolean parameter_list_2(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // Braced first parameter, e.g. `({ a }: P)` or `({ a, b })`.
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.LBRACE);
        r = r && parameter_list_2_1(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // IDENTIFIER (':'|',') | IDENTIFIER? '}' (':' | ')' !<<parseContentAndClosingTag>>)
    private static boolean parameter_list_2_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // `{a:` and `{a,` match the first branch; `{a}` and `{}` fall through to the second, which
        // then needs ':' or ')' after the closing brace.
        r = parameter_list_2_1_0(b, l + 1);
        if (!r) r = parameter_list_2_1_1(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // IDENTIFIER (':'|',')
    private static boolean parameter_list_2_1_0(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1_0")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.IDENTIFIER);
        r = r && parameter_list_2_1_0_1(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // ':'|','
    private static boolean parameter_list_2_1_0_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1_0_1")) return false;
        boolean r;
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COLON);
        if (!r) r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COMMA);
        return r;
    }

    // IDENTIFIER? '}' (':' | ')' !<<parseContentAndClosingTag>>)
    private static boolean parameter_list_2_1_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1_1")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // For `{ a }:` the name a, the '}' and the ':' are consumed in turn; with `{}` the name
        // step matches nothing and the brace follows at once.
        r = parameter_list_2_1_1_0(b, l + 1);
        r = r && JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.RBRACE);
        r = r && parameter_list_2_1_1_2(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // IDENTIFIER?
    private static boolean parameter_list_2_1_1_0(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1_1_0")) return false;
        // The result is ignored, so an empty `{}` is allowed.
        JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.IDENTIFIER);
        return true;
    }

    // ':' | ')' !<<parseContentAndClosingTag>>
    private static boolean parameter_list_2_1_1_2(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1_1_2")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        // A ':' after '}' settles the match by itself; a ')' instead needs the negative check that
        // follows.
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COLON);
        if (!r) r = parameter_list_2_1_1_2_1(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // ')' !<<parseContentAndClosingTag>>
    private static boolean parameter_list_2_1_1_2_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1_1_2_1")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
        r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.RPAR);
        r = r && parameter_list_2_1_1_2_1_1(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, m, null, r);
        return r;
    }

    // !<<parseContentAndClosingTag>>
    private static boolean parameter_list_2_1_1_2_1_1(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "parameter_list_2_1_1_2_1_1")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b, l, 16);
        // Same negation as in parameter_list_1_2: succeeds only when parseContentAndClosingTag
        // does not.
        r = !JSTagOrGenericUtil.parseContentAndClosingTag(b, l + 1);
        JSTagOrGenericUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /* ********************************************************** */
    // IDENTIFIER_NAMES EQ
    public static boolean tag_or_generics(JSTagOrGenericUtil.State b, int l) {
        if (!JSTagOrGenericUtil.recursion_guard_(b, l, "tag_or_generics")) return false;
        boolean r;
        JSTagOrGenericUtil.Marker m = null;
        // Checks the first token before opening any section; when it is not an identifier name,
        // the rule returns false and no marker is created.
        r = JSTagOrGenericUtil.nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES);
        if (!r) return false;
        m = JSTagOrGenericUtil.enter_section_(b);
        // Needs the name followed directly by '=', as in `<T =`.
        r = JSTagOrGenericUtil.consumeTokens(b, 0, JSKeywordSets.IDENTIFIER_NAMES, JSTokenTypes.EQ);
        // The only place in the file that closes a section with TAG_OR_GENERICS; the element type
        // is given on exit, together with the result r.
        JSTagOrGenericUtil.exit_section_(b, m, JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS, r);
        return r;
    }

}
