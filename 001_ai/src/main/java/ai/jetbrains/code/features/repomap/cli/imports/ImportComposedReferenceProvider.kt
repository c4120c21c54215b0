/*
 * Collects the imports of a source file as ImportedQualifiedName references for Java, Kotlin and
 * Python. Three ImportReferenceProvider adapters are combined in a ComposedReferenceProvider, and
 * every override forwards to it unchanged.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinImportsProvider
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import kotlinx.coroutines.flow.Flow
import java.nio.file.Path

class ImportComposedReferenceProvider : ReferenceProvider<Path, ImportedQualifiedName> {
    /**
     * Java and Kotlin imports are read with regex-based providers. Python imports go through a PSI
     * provider backed by a CachedSyntaxNodeProvider, whose parser map has an entry only for
     * Language.python. All three share JVMDocumentProvider and JVMLanguageProvider.
     */
    private val delegate = ComposedReferenceProvider(
        listOf(
            ImportReferenceProvider(RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider)),
            ImportReferenceProvider(RegexKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider)),
            ImportReferenceProvider(
                PsiPythonImportsProvider(
                    JVMDocumentProvider,
                    JVMLanguageProvider,
                    CachedSyntaxNodeProvider(
                        JVMLanguageProvider,
                        JVMDocumentProvider,
                        mapOf(Language.python to { PythonParser() }),
                        250L
                    )
                )
            ),
        )
    )

    override suspend fun isApplicable(context: Path): Boolean = delegate.isApplicable(context)

    override suspend fun collectReferences(context: Path): Flow<ImportedQualifiedName> =
        delegate.collectReferences(context)

    /**
     * Each underlying adapter answers with the reference's name, without reading the file.
     */
    override suspend fun text(context: Path, reference: ImportedQualifiedName): String? =
        delegate.text(context, reference)
}
