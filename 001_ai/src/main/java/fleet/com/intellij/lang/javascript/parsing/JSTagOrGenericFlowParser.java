/*
 * Classifies a run of tokens that starts with an identifier as either a Flow generic parameter
 * list or a tag-like form, using a small recursive-descent grammar over a
 * JSTagOrGenericUtil.State. Each rule takes a depth l, fails if recursion_guard_ rejects it, opens
 * a marker with enter_section_ and closes it with its result via exit_section_. Only generics and
 * tag_or_generics close with an element type, GENERICS and TAG_OR_GENERICS. The comment above each
 * rule gives the shape it matches.
 */
package fleet.com.intellij.lang.javascript.parsing;

import fleet.com.intellij.lang.javascript.JSKeywordSets;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.psi.tree.IElementType;

public class JSTagOrGenericFlowParser {
  protected boolean parse_root_(IElementType _unused, JSTagOrGenericUtil.State b) {
    // Starts at depth 0; the static overload passes depth 1 to after_lt.
    return parse_root_(_unused, b, 0);
  }

  public static boolean parse_root_(IElementType _unused, JSTagOrGenericUtil.State b, int l) {
    return after_lt(b, l+1);
  }

  // &IDENTIFIER (generics | tag_or_generics)
  static boolean after_lt(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "after_lt")) return false;
    // The identifier lookahead fails fast, before any alternative is tried.
    if (!JSTagOrGenericUtil.nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    boolean r;
    r = generics(b, l+1);
    // The two alternatives differ on the token after the identifier, since only tag_or_generics
    // takes '=', so the order only decides which is tried first.
    if (!r) r = tag_or_generics(b, l+1);
    return r;
  }

  // IDENTIFIER generics_1
  public static boolean generics(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics")) return false;
    if (!JSTagOrGenericUtil.nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    r = JSTagOrGenericUtil.consumeToken(b, JSKeywordSets.IDENTIFIER_NAMES);
    r = r && generics_1(b, l+1);
    // The section is closed with the GENERICS type and the combined result r.
    JSTagOrGenericUtil.exit_section_(b, m, JSTagOrGenericUtil.ElementType.GENERICS, r);
    return r;
  }

  // '>' '(' flow_parameters | ':' 'typeof' | ':' !xml_ns | ','
  private static boolean generics_1(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_1")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    r = generics_1_0(b, l+1);
    // Alternatives in order: `T>(x)` matches the first, `T: typeof` the second, `T: U>(x)` the
    // third because U does not form an xml_ns, and `T,` the fourth.
    if (!r) r = JSTagOrGenericUtil.parseTokens(b, 0, JSTokenTypes.COLON, JSTokenTypes.TYPEOF_KEYWORD);
    if (!r) r = generics_1_2(b, l+1);
    if (!r) r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COMMA);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // '>' '(' flow_parameters
  private static boolean generics_1_0(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_1_0")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    // '>' and '(' are consumed together; if either is absent, no flow parameters are parsed.
    r = JSTagOrGenericUtil.consumeTokens(b, 0, JSTokenTypes.GT, JSTokenTypes.LPAR);
    r = r && generics_1_0_2(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // flow_parameters
  private static boolean generics_1_0_2(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_1_0_2")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    // The parameter list itself is delegated to JSTagOrGenericUtil.parseFlowParameterList.
    r = JSTagOrGenericUtil.parseFlowParameterList(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // ':' !xml_ns
  private static boolean generics_1_2(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_1_2")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.COLON);
    r = r && generics_1_2_1(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // !xml_ns
  private static boolean generics_1_2_1(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "generics_1_2_1")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b, l, 16);
    boolean r;
    // This succeeds only when the tokens after ':' do not form an xml_ns. `a:b>` followed by
    // anything but '(' and parameters is an xml_ns, so this check fails there, while in `T: U>(x)`
    // the xml_ns fails, so it passes.
    r = !xml_ns(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, l, m, r, false, null);
    return r;
  }

  // &IDENTIFIER IDENTIFIER '='
  public static boolean tag_or_generics(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "tag_or_generics")) return false;
    if (!JSTagOrGenericUtil.nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    // The rule needs an identifier directly followed by '=', as in `a=`.
    r = JSTagOrGenericUtil.consumeTokens(b, 0, JSKeywordSets.IDENTIFIER_NAMES, JSTokenTypes.EQ);
    // The section is closed with the TAG_OR_GENERICS type and the result r.
    JSTagOrGenericUtil.exit_section_(b, m, JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS, r);
    return r;
  }

  // IDENTIFIER ('.' IDENTIFIER)* ('-' | IDENTIFIER | '>' !('(' flow_parameters))
  static boolean xml_ns(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "xml_ns")) return false;
    if (!JSTagOrGenericUtil.nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    r = JSTagOrGenericUtil.consumeToken(b, JSKeywordSets.IDENTIFIER_NAMES);
    // After the first identifier, any number of dotted parts may follow, and then one ending token
    // is required.
    r = r && xml_ns_1(b, l+1);
    r = r && xml_ns_2(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // ('.' IDENTIFIER)*
  private static boolean xml_ns_1(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "xml_ns_1")) return false;
    while (true) {
      int c = JSTagOrGenericUtil.current_position_(b);
      // The loop runs while another '.' IDENTIFIER pair matches; empty_element_parsed_guard_ can
      // end it when an iteration does not move past c.
      if (!xml_ns_1_0(b, l+1)) break;
      if (!JSTagOrGenericUtil.empty_element_parsed_guard_(b, "xml_ns_1", c)) break;
    }
    // Returns true even with zero dotted pairs, because the repetition is optional.
    return true;
  }

  // '.' IDENTIFIER
  private static boolean xml_ns_1_0(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "xml_ns_1_0")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    r = JSTagOrGenericUtil.consumeTokens(b, 0, JSTokenTypes.DOT, JSKeywordSets.IDENTIFIER_NAMES);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // '-' | IDENTIFIER | '>' !('(' flow_parameters)
  private static boolean xml_ns_2(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "xml_ns_2")) return false;
    boolean r;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.MINUS);
    if (!r) r = JSTagOrGenericUtil.consumeToken(b, JSKeywordSets.IDENTIFIER_NAMES);
    // The ending is '-', another identifier, or a lone '>'; in `a.b-` the '-' is tried and matches
    // first.
    if (!r) r = xml_ns_2_2(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // '>' !('(' flow_parameters)
  private static boolean xml_ns_2_2(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "xml_ns_2_2")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.GT);
    // '>' counts as an ending only when no parenthesised parameter list follows it, so `U>(x)` is
    // left to the generic reading.
    r = r && xml_ns_2_2_1(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }

  // !('(' flow_parameters)
  private static boolean xml_ns_2_2_1(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "xml_ns_2_2_1")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b, l, 16);
    boolean r;
    // The inner match is negated, so this rule is true exactly when '(' plus a parameter list is
    // absent.
    r = !xml_ns_2_2_1_0(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, l, m, r, false, null);
    return r;
  }

  // '(' flow_parameters
  private static boolean xml_ns_2_2_1_0(JSTagOrGenericUtil.State b, int l) {
    if (!JSTagOrGenericUtil.recursion_guard_(b, l, "xml_ns_2_2_1_0")) return false;
    JSTagOrGenericUtil.Marker m = JSTagOrGenericUtil.enter_section_(b);
    boolean r;
    r = JSTagOrGenericUtil.consumeToken(b, JSTokenTypes.LPAR);
    // Both the '(' and a parsed list are required; a '(' without a valid list makes this false, so
    // the preceding '>' is still accepted as an ending.
    r = r && JSTagOrGenericUtil.parseFlowParameterList(b, l+1);
    JSTagOrGenericUtil.exit_section_(b, m, null, r);
    return r;
  }
}
