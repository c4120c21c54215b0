/*
 * Builds a C++ one-line completion task by handing every AiCompletionTask call to a
 * JetAllAiOneLineCompletionTask made from the same providers, limited to the C++ language set.
 */
package ai.grazie.code.features.completion.tasks.cpp

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

class CppAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path> by JetAllAiOneLineCompletionTask<Path, Document>(
    documentProvider = documentProvider,
    workspaceProvider = workspaceProvider,
    fs = fs,
    supportedLanguages = supportedLanguages,
) {
    companion object {
        /**
         * The value sits in the companion object so the delegate expression can read it, since
         * that expression cannot reach members of the instance being constructed.
         */
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.CPP
    }
}
