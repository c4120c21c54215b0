/*
 * Adapts the offset-based reference lookup base to Python by supplying the Python language and a
 * Python code-block provider. The base decides which nodes count through the two overrides, which
 * compare a node's type with the Python reference-expression and identifier types.
 */
package ai.grazie.code.features.python

import ai.grazie.code.features.python.codeblock.PsiPythonCodeBlockProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceByOffsetProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

/**
 * The same documentProvider and syntaxNodeProvider go both to the base and to the code-block
 * provider, so both read from one source of text and trees.
 */
class PythonReferenceByOffsetProvider<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceByOffsetProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.Python,
    syntaxNodeProvider = syntaxNodeProvider,
    codeBlockProvider = PsiPythonCodeBlockProvider(documentProvider, syntaxNodeProvider)
) {
    /**
     * An exact type match, so nodes of other expression types are not references even when they
     * hold identifiers.
     */
    override fun isReference(node: SyntaxNode): Boolean = node.type == PyElementTypes.REFERENCE_EXPRESSION

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == PyTokenTypes.IDENTIFIER
}
