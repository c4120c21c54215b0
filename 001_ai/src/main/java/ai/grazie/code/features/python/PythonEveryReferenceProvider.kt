/*
 * Binds the generic every-reference provider to Python by passing the Python language tag and
 * one-element type sets: REFERENCE_EXPRESSION nodes are the references and IDENTIFIER tokens the
 * identifiers.
 */
package ai.grazie.code.features.python

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiEveryReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

/**
 * Adds no members of its own, so all behaviour comes from the base class; the three providers are
 * forwarded to it unchanged.
 */
class PythonEveryReferenceProvider<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiEveryReferenceProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.Python,
    referenceTypes = syntaxElementTypeSetOf(PyElementTypes.REFERENCE_EXPRESSION),
    identifierTypes = syntaxElementTypeSetOf(PyTokenTypes.IDENTIFIER),
    syntaxNodeProvider = syntaxNodeProvider
)
