package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.JavaImportsSymbolIndexResolver
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.KotlinImportsSymbolIndexResolver
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.insight.model.ComposedResolveProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ResolveProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path

/**
 * A [ResolveProvider] uses a [JavaImportsSymbolIndexResolver] and a [KotlinImportsSymbolIndexResolver]
 * to identify if the reported *reference* is an import (aka in an `import` stmt) and, if it is, resolves
 * it using the [SymbolIndex]
 *
 * @property symbolIndex used to resolve imports
 */
internal class ImportSymbolIndexComposedResolverProvider(
  private val symbolIndex: SymbolIndex<Path>
) : ResolveProvider<Path, ImportedQualifiedName> by (
  ComposedResolveProvider(listOf(
    JavaImportsSymbolIndexResolver(
      languageProvider = JVMLanguageProvider,
      fs = JVMFileSystemProvider.ReadOnly,
      packageProvider = RegexJavaPackageProvider(documentProvider = JVMDocumentProvider),
      definitionsProvider = symbolIndex
    ),
    KotlinImportsSymbolIndexResolver(
      languageProvider = JVMLanguageProvider,
      fs = JVMFileSystemProvider.ReadOnly,
      packageProvider = RegexKotlinPackageProvider(documentProvider = JVMDocumentProvider),
      definitionsProvider = symbolIndex
    )
  ))
)
