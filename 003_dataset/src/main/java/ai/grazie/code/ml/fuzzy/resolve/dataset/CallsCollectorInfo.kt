/*
 * Holds a source file with its language, text and syntax tree; the fields are destructured by
 * position.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.files.model.Language

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import java.io.File

data class CallsCollectorInfo(
    val file: File,
    val language: Language,
    val text: String,
    val ast: SyntaxNode
)
