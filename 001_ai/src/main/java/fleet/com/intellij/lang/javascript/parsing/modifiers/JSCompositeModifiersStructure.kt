/*
 * Groups child modifier structures. A composite may start wherever any child may start. Subclasses
 * use the shared helper to re-test a lookahead after parsing, then keep the consumed tokens or
 * rewind to a marker.
 */
package fleet.com.intellij.lang.javascript.parsing.modifiers

import fleet.com.intellij.lang.PsiBuilder

import java.util.EnumSet
import java.util.function.Predicate

import kotlin.jvm.JvmField

abstract class JSCompositeModifiersStructure(@JvmField protected vararg val elements: JSModifiersStructure): JSModifiersStructure {

    override fun isPossibleLookahead(builder: PsiBuilder): Boolean {
        return elements.any {it.isPossibleLookahead(builder)}
    }

    protected fun successOrRollback(builder: PsiBuilder,
                                    isPossibleLookahead: Predicate<in PsiBuilder>,
                                    currentMarker: PsiBuilder.Marker,
                                    resultBeforeMarker: EnumSet<JSModifiersStructure.JSModifiersParseResult>,
                                    result: EnumSet<JSModifiersStructure.JSModifiersParseResult>): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
        return if (isPossibleLookahead.test(builder)) {
            currentMarker.drop()
            result
        } else {
            // Rewinds every token consumed since the marker, so the earlier result is returned to
            // match the restored position.
            currentMarker.rollbackTo()
            resultBeforeMarker
        }
    }
}
