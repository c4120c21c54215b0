/*
 * Data class that pairs a path with an integer offset in that file and extends DataHolder.
 */
package ai.grazie.code.insight.model

import ai.grazie.DataHolder

public data class SourcePosition<out Path>(val path: Path, val offset: Int) : DataHolder()
