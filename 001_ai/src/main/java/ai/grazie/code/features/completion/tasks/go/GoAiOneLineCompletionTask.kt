/*
 * Wires Go into the shared one-line AI completion. The class forwards every AiCompletionTask
 * member to a JetAllAiOneLineCompletionTask, which is built from its providers and the Go language
 * set.
 */
package ai.grazie.code.features.completion.tasks.go

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

class GoAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path> by JetAllAiOneLineCompletionTask(
    documentProvider, workspaceProvider, fs, supportedLanguages
) {
    companion object {
        /**
         * This set is kept in the companion so the delegation expression can read it during
         * construction.
         */
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.Go
    }
}
