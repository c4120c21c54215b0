package ai.grazie.nlp.utils

/** Whether this range lies wholly within [other]. */
public fun IntRange.inside(other: IntRange): Boolean = first >= other.first && last <= other.last
