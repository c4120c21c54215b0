/*
 * Ways a split may end; isAllowedWith treats a specified All as matching every value.
 */
package ai.grazie.code.features.common.cli.completion.splitting

enum class SplittingEndStrategy {
    CurrentLine,
    RandomLine,
    Block,
    Immediate,
    All;

    fun isAllowedWith(specified: SplittingEndStrategy) = specified == All || specified == this
}
