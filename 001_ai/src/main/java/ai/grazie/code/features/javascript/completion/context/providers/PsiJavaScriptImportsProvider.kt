/*
 * Collects the imports of a JavaScript document as a flow. It reads the text through the document
 * provider, parses it into a syntax tree and visits every node whose type is an ES module or
 * CommonJS import type. Each visited node goes to the matching lazily created parser, and the
 * parsers' lists are flattened into one flow. The top-level functions below are shared by both
 * parsers: the top-level check, splitting a specifier into a source, stripping quotes and trimming
 * the statement text.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import ai.grazie.code.features.javascript.completion.context.providers.api.DataURI
import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.children
import java.io.File
import java.net.URI
import java.nio.file.Paths

class PsiJavaScriptImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {

    private val language = Language.javaScript
    private val esModuleImportsParser by lazy { PsiEsModuleImportsParser() }
    private val commonJsImportsParser by lazy { PsiCommonJsImportsParser() }
    private val commonJsImportNodeTypes = PsiCommonJsImportsParser.commonJsImportNodeTypes
    /**
     * This is the union of both parsers' node types, used both to filter the tree walk and to
     * guard extractImports.
     */
    private val matchedTypes = TokenSet.create(*(PsiEsModuleImportsParser.esModuleImportNodeTypes.types + commonJsImportNodeTypes.types))

    /**
     * A path with no document text gives an empty flow. Nodes for which the parsers return null
     * are dropped before flattening.
     */
    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> =
        documentProvider.charsByPath(file)
            ?.let { documentText ->
                val syntaxNode = syntaxNodeProvider.parse(documentText, language)

                syntaxNode
                    .descendants()
                    .filter { it.elementTypeIn(matchedTypes) }
                    .mapNotNull { extractImports(it) }
                    .flatten()
                    .asFlow()
            }
            ?: emptyFlow()

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    private fun extractImports(node: SyntaxNode): List<ImportedQualifiedName>? {
        if (!node.elementTypeIn(matchedTypes)) return null
        // The ES module test comes first, so a node that passes both tests goes to the ES module
        // parser and never reaches the CommonJS parser.
        return if (PsiEsModuleImportsParser.isImport(node)) {
            esModuleImportsParser.parse(node)
        } else if (node.elementTypeIn(commonJsImportNodeTypes)) {
            commonJsImportsParser.parse(node)
        } else {
            null
        }
    }
}

/**
 * True only when the direct parent is the file node; a node with no parent is not top level.
 */
internal fun isTopLevel(node: SyntaxNode): Boolean {
  val parent = node.parent()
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
        uri?.scheme != null -> listOf(resource.value)
        else -> try {
          Paths.get(resource.value).toString().split(File.separatorChar, '/').filter(String::isNotBlank)
        } catch (_: Exception) {
          resource.value.split(File.separatorChar, '/').filter(String::isNotBlank)
        }
      }
    }
    is Either.Right -> listOf("data:${resource.value.mediaType.contentType}")
  }
}

/**
 * Strips one matching pair of single, double or back quotes, so "\"lodash\"" becomes lodash. A
 * lone quote character becomes an empty string because the end index is kept at least 1.
 */
internal fun removeQuotes(literal: String): String {
  if (listOf("'", "\"", "`").any { literal.startsWith(it) && literal.endsWith(it) }) {
    return literal.substring(1, maxOf(1, literal.length - 1))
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

  // If only comments and whitespace remain, the node's full text is used instead.
  val text = content.joinToString("") { it.getTextAsStr() }.ifBlank { node.getTextAsStr() }

  return text.trim()
}
