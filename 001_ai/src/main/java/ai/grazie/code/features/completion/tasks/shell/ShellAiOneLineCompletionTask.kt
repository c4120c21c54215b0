/*
 * Supplies shell one-line AI completion by forwarding every AiCompletionTask member to a
 * JetAllAiOneLineCompletionTask built from the three constructor providers and the shell language
 * set below.
 */
package ai.grazie.code.features.completion.tasks.shell

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

class ShellAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>
) : AiCompletionTask<Path> by JetAllAiOneLineCompletionTask(
    documentProvider = documentProvider,
    workspaceProvider = workspaceProvider,
    fs = fs,
    supportedLanguages = supportedLanguages,
) {
    companion object {
        /**
         * Placed in the companion since the delegation expression runs during construction and can
         * only read members that do not need an instance.
         */
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.shell
    }
}
