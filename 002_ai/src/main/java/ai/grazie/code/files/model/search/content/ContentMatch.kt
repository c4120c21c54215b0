/*
 * Pairs one file with the ranges that a content search found in it.
 */
package ai.grazie.code.files.model.search.content

import ai.grazie.code.files.model.DocumentProvider

public data class ContentMatch<TPath>(val file: TPath, val matches: List<DocumentProvider.DocumentRange>)
