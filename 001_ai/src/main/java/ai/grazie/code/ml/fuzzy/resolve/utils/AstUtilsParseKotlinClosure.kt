/*
 * Supplies a fresh KotlinLexer each time it is invoked as a function.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.org.jetbrains.kotlin.kmp.lexer.KotlinLexer

internal object AstUtilsParseKotlinClosure : Function0<KotlinLexer> {
  override operator fun invoke(): KotlinLexer = KotlinLexer()
}
