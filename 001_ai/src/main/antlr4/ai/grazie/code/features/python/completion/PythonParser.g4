/*
 * Python 2 and 3 parser for the completion splitters. Compound statements and small statements are
 * labeled alternatives, so each kind has its own context (If_stmtContext is a Compound_stmtContext).
 * A suite is one simple statement or LINE_BREAK INDENT stmt+ DEDENT.
 */
parser grammar PythonParser;

options { tokenVocab = PythonLexer; }

root : file_input EOF;

single_input : LINE_BREAK | simple_stmt | compound_stmt LINE_BREAK;

file_input : (LINE_BREAK | stmt)*;

eval_input : testlist LINE_BREAK*;

stmt : simple_stmt | compound_stmt;

compound_stmt
    : IF test ':' suite elif_clause* else_clause?                                         # if_stmt
    | WHILE test ':' suite else_clause?                                                   # while_stmt
    | ASYNC? FOR exprlist IN testlist ':' suite else_clause?                              # for_stmt
    | TRY ':' suite (except_clause+ else_clause? finally_clause? | finally_clause)        # try_stmt
    | ASYNC? WITH with_item (',' with_item)* ':' suite                                    # with_stmt
    | decorator* (classdef | funcdef)                                                     # class_or_func_def_stmt
    ;

suite : simple_stmt | LINE_BREAK INDENT stmt+ DEDENT;

decorator : '@' dotted_name ('(' arglist? ')')? LINE_BREAK;

elif_clause : ELIF test ':' suite;

else_clause : ELSE ':' suite;

finally_clause : FINALLY ':' suite;

with_item : test (AS expr)?;

except_clause : EXCEPT (test ((AS | ',') name)?)? ':' suite;

classdef : CLASS name ('(' arglist? ')')? ':' suite;

funcdef : ASYNC? DEF name '(' typedargslist? ')' ('->' test)? ':' suite;

typedargslist
    : (def_parameters ',')? (args (',' def_parameters)? (',' kwargs)? | kwargs) ','?
    | def_parameters ','?
    ;

args : '*' named_parameter;

kwargs : '**' named_parameter;

def_parameters : def_parameter (',' def_parameter)*;

def_parameter : named_parameter ('=' test)? | '*' | '/';

named_parameter : name (':' test)?;

simple_stmt : small_stmt (';' small_stmt)* ';'? LINE_BREAK;

small_stmt
    : testlist_star_expr assign_part?                                                     # expr_stmt
    | PRINT ('>>' test (',' test)* ','? | (test (',' test)* ','?)?)                        # print_stmt
    | DEL exprlist                                                                        # del_stmt
    | PASS                                                                                # pass_stmt
    | BREAK                                                                               # break_stmt
    | CONTINUE                                                                            # continue_stmt
    | RETURN testlist?                                                                    # return_stmt
    | RAISE (test (',' test (',' test)?)?)? (FROM test)?                                  # raise_stmt
    | yield_expr                                                                          # yield_stmt
    | IMPORT dotted_as_names                                                              # import_stmt
    | FROM (('.' | '...')* dotted_name | ('.' | '...')+)
      IMPORT ('*' | '(' import_as_names ')' | import_as_names)                            # from_stmt
    | GLOBAL name (',' name)*                                                             # global_stmt
    | EXEC expr (IN test (',' test)?)?                                                    # exec_stmt
    | ASSERT test (',' test)?                                                             # assert_stmt
    | NONLOCAL name (',' name)*                                                           # nonlocal_stmt
    ;

testlist_star_expr : (test | star_expr) (',' (test | star_expr))* ','?;

star_expr : '*' expr;

assign_part
    : ('=' (yield_expr | testlist_star_expr))+
    | ':' test ('=' (yield_expr | testlist_star_expr))?
    | ('+=' | '-=' | '*=' | '@=' | '/=' | '%=' | '&=' | '|=' | '^=' | '<<=' | '>>=' | '**=' | '//=')
      (yield_expr | testlist)
    ;

exprlist : (expr | star_expr) (',' (expr | star_expr))* ','?;

import_as_names : import_as_name (',' import_as_name)* ','?;

import_as_name : name (AS name)?;

dotted_as_names : dotted_as_name (',' dotted_as_name)*;

dotted_as_name : dotted_name (AS name)?;

test
    : logical_test (IF logical_test ELSE test)?
    | LAMBDA varargslist? ':' test
    | name ':=' test
    ;

varargslist
    : (vardef_parameters ',')? (varargs (',' vardef_parameters)? (',' varkwargs)? | varkwargs) ','?
    | vardef_parameters ','?
    ;

vardef_parameters : vardef_parameter (',' vardef_parameter)*;

vardef_parameter : name ('=' test)? | '*';

varargs : '*' name;

varkwargs : '**' name;

logical_test
    : comparison
    | NOT logical_test
    | logical_test AND logical_test
    | logical_test OR logical_test
    ;

comparison
    : comparison ('<' | '>' | '==' | '>=' | '<=' | '<>' | '!=' | NOT? IN | IS NOT?) comparison
    | expr
    ;

expr
    : AWAIT? atom trailer*
    | <assoc = right> expr '**' expr
    | ('+' | '-' | '~') expr
    | expr ('*' | '/' | '%' | '//' | '@') expr
    | expr ('+' | '-') expr
    | expr ('<<' | '>>') expr
    | expr '&' expr
    | expr '^' expr
    | expr '|' expr
    ;

atom
    : '(' (yield_expr | testlist_comp)? ')'
    | '[' testlist_comp? ']'
    | '{' dictorsetmaker? '}'
    | '`' testlist '`'
    | STRING+
    | number
    | name
    | '...'
    | NONE
    ;

dictorsetmaker
    : (test ':' test | '**' expr) (comp_for | (',' (test ':' test | '**' expr))* ','?)
    | (test | star_expr) (comp_for | (',' (test | star_expr))* ','?)
    ;

testlist_comp : (test | star_expr) (comp_for | (',' (test | star_expr))* ','?);

testlist : test (',' test)* ','?;

dotted_name : name ('.' name)*;

name : NAME | TRUE | FALSE | PRINT | EXEC;

number : integer | IMAG_NUMBER | FLOAT_NUMBER;

integer : DECIMAL_INTEGER | OCT_INTEGER | HEX_INTEGER | BIN_INTEGER;

yield_expr : YIELD yield_arg?;

yield_arg : FROM test | testlist;

trailer : '.' name | arguments;

arguments : '(' arglist? ')' | '[' subscriptlist ']';

arglist : argument (',' argument)* ','?;

argument : test (comp_for | '=' test)? | ('*' | '**') test;

subscriptlist : subscript (',' subscript)* ','?;

subscript : '...' | test (':' test? sliceop?)? | ':' test? sliceop?;

sliceop : ':' test?;

comp_for : ASYNC? FOR exprlist IN logical_test comp_iter?;

comp_iter : comp_for | IF logical_test comp_iter?;
