/*
 * Finds the body of a Python compound statement (function, class, if/elif, try, while) in an ANTLR
 * parse tree and converts its bounds into character offsets. getBodyStart takes the first
 * statement of the first suite, and getBodyEnd trims the last statement's trailing tokens. Each
 * offset is the sum of the text lengths of all earlier tokens in the stream. cutBody joins both
 * offsets into a CutPoint and adds nothing when either bound is missing.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.python.completion.PythonParser.ClassdefContext
import ai.grazie.code.features.python.completion.PythonParser.Compound_stmtContext
import ai.grazie.code.features.python.completion.PythonParser.Elif_clauseContext
import ai.grazie.code.features.python.completion.PythonParser.Else_clauseContext
import ai.grazie.code.features.python.completion.PythonParser.FuncdefContext
import ai.grazie.code.features.python.completion.PythonParser.If_stmtContext
import ai.grazie.code.features.python.completion.PythonParser.NameContext
import ai.grazie.code.features.python.completion.PythonParser.Simple_stmtContext
import ai.grazie.code.features.python.completion.PythonParser.StmtContext
import ai.grazie.code.features.python.completion.PythonParser.SuiteContext
import ai.grazie.code.features.python.completion.PythonParser.Try_stmtContext
import ai.grazie.code.features.python.completion.PythonParser.While_stmtContext
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token
import kotlin.math.min

/**
 * Returns null if either bound cannot be found, otherwise the start and end offsets as a pair.
 */
internal fun Compound_stmtContext.cutBody(tokenStream: CommonTokenStream): Pair<Int, Int>? {
    val start = getBodyStartIndex(this, tokenStream) ?: return null
    val end = getBodyEndIndex(this, tokenStream) ?: return null
    return start to end
}

/**
 * firstNotNullOf throws if the function has no NameContext child.
 */
internal fun isInit(ctx: FuncdefContext): Boolean = ctx.children.firstNotNullOf { it as? NameContext }.run { text == "__init__" }

/**
 * A null ctx or a missing bound leaves cutPoints unchanged.
 */
internal fun cutBody(ctx: ParserRuleContext?, tokenStream: CommonTokenStream, cutPoints: MutableList<CutPoint>, strategy: PythonGrammarBasedSplitter.Strategy) {
    if (ctx == null) return
    val start = getBodyStartIndex(ctx, tokenStream) ?: return
    val end = getBodyEndIndex(ctx, tokenStream) ?: return
    cutPoints.add(createCutPoint(start, end, strategy))
}

fun getBodyStart(ctx: ParserRuleContext, includeDocstrings: Boolean = false): Token? {
    val suite = ctx.children.filterIsInstance<SuiteContext>().firstOrNull()

    // A Simple_stmtContext always qualifies; a StmtContext is skipped only when it is a docstring
    // and includeDocstrings is false.
    val bodyStart = suite?.children?.firstOrNull {
        it is Simple_stmtContext || ((it is StmtContext) && !(isDocstring(it) && !includeDocstrings))
    }

    return (bodyStart as? ParserRuleContext)?.start
}

private fun isDocstring(parseTree: StmtContext): Boolean {
    // The grandparent check limits this to statements sitting directly in a class or function
    // suite.
    return parseTree.start.type == 83 && (parseTree.parent.parent is ClassdefContext || parseTree.parent.parent is FuncdefContext)
}

/**
 * For example, earlier tokens of lengths 3, 1 and 1 put this token at offset 5.
 */
internal fun getStartIndex(token: Token, tokenStream: CommonTokenStream): Int = tokenStream.getTokens(0, token.tokenIndex - 1).sumOf { it.text.length }

internal fun getBodyStartIndex(ctx: ParserRuleContext, tokenStream: CommonTokenStream): Int? = getBodyStart(ctx)?.let { getStartIndex(it, tokenStream) }

fun getBodyEnd(lastStatement: ParserRuleContext, tokenStream: CommonTokenStream): Token? {
    val tokensInStatement = tokenStream.getTokens(lastStatement.start.tokenIndex, lastStatement.stop.tokenIndex) ?: return null
    // `last` throws if every token in the statement has one of the excluded types.
    val lastNonCommentToken = tokensInStatement.last { it.type != 98 && it.type != 3 && it.type != 2 && it.type != 100 && it.type != 99 }
    val endingTokens = tokenStream.getTokens(lastNonCommentToken.tokenIndex, lastStatement.stop.tokenIndex)!!
    // Falls back to the statement's last token when no type-98 token follows; the result is the
    // token just before the chosen one.
    val firstNewline = endingTokens.find { it.type == 98 } ?: endingTokens.lastOrNull() ?: return null
    // the token right before the found one
    return tokenStream[firstNewline.tokenIndex - 1]
}

fun getBodyEndIndex(ctx: ParserRuleContext, tokenStream: CommonTokenStream): Int? {
    // An elif's last statement is taken from the parent's else clause when one exists, otherwise
    // from the elif's own last child.
    val lastStatementContext = when (ctx) {
        is Elif_clauseContext -> (ctx.parent as? ParserRuleContext)?.children?.filterIsInstance<Else_clauseContext>()?.firstOrNull() ?: (ctx.children.lastOrNull() as? ParserRuleContext ?: return null)

        is Try_stmtContext, is If_stmtContext, is While_stmtContext -> ctx.children.lastOrNull() as? ParserRuleContext ?: return null

        else -> ctx
    }

    val suite = lastStatementContext as? SuiteContext ?: lastStatementContext.children.lastOrNull() as? SuiteContext
    // Falls back to the context itself when no suite or statement child is found.
    val lastStatement = suite?.let { it.children.findLast { child -> child is StmtContext || child is Simple_stmtContext } } as? ParserRuleContext ?: lastStatementContext

    val bodyEnd = getBodyEnd(lastStatement, tokenStream) ?: return null
    val tokenStreamArray = tokenStream.tokens
    // Gives the exclusive end offset: for bodyEnd at index 5, tokens 0 to 5 are summed; min keeps
    // the stream's final token out of the sum.
    return tokenStreamArray.take(min(tokenStream.size() - 1, bodyEnd.tokenIndex + 1)).sumOf { it.text.length }

}
