package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.features.javascript.completion.context.providers.api.DataURI
import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.elementTypeIn

import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

import java.io.File
import java.net.URI
import java.nio.file.Paths

internal fun SyntaxNode.isTopLevel(): Boolean {
  val parent = parent()
  return parent?.type == JSFileElementTypes.FILE
}

internal fun extractSource(resource: Either<String, DataURI>): List<String> {
  return when (resource) {
    is Either.Left -> {
      val uri = try {
        URI.create(resource.value)
      } catch (_: Exception) {
        null
      }

      when {
        // Anything with a URI scheme (for example "https:" or "node:") is kept whole as one entry
        // instead of being split into path segments.
        uri?.scheme != null -> listOf(resource.value)
        else -> try {
          // Splitting on both the platform separator and '/' yields the same segments on every OS;
          // blank pieces from leading or doubled slashes are dropped, so "./a//b" becomes [".",
          // "a", "b"].
          Paths.get(resource.value).toString().split(File.separatorChar, '/').filter(String::isNotBlank)
        } catch (_: Exception) {
          // If the string is not a valid path, it is split the same way without normalization.
          resource.value.split(File.separatorChar, '/').filter(String::isNotBlank)
        }
      }
    }
    is Either.Right -> listOf("data:${resource.value.mediaType.contentType}")
  }
}

internal fun removeQuotes(literal: String): String {
  // Strips only a matching pair of quotes. A lone quote character also matches and yields an empty
  // string.
  if (listOf("'", "\"", "`").any { literal.startsWith(it) && literal.endsWith(it) }) {
    return literal.substring(1, literal.length - 1)
  } else {
    return literal
  }
}

/**
 * Extracts the relevant content of an import statement, ignoring surrounding
 * whitespaces and comments.
 */
internal fun extractImportContent(node: SyntaxNode): String {
  val content = node
    .children()
    .toList()
    .dropWhile { it.elementTypeIn(JSTokenTypes.COMMENTS_AND_WHITESPACES) }
    .dropLastWhile { it.elementTypeIn(JSTokenTypes.COMMENTS_AND_WHITESPACES) }

  // If only comments or whitespace are present, the whole node text is used instead of returning
  // blank.
  val text = content.joinToString("") { it.getTextAsStr() }.ifBlank { node.getTextAsStr() }

  return text.trim()
}
