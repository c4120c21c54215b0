/*
 * Defines the PHP one-line completion task, which adds no logic of its own. Every AiCompletionTask
 * member is delegated to a JetAllAiOneLineCompletionTask. That delegate is built from the same
 * document, workspace and file-system providers, plus the PHP language set held in the companion.
 */
package ai.grazie.code.features.completion.tasks.php

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

internal class PhpAiOneLineCompletionTask<Path : Any, Document : Any>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>
) : AiCompletionTask<Path> by JetAllAiOneLineCompletionTask(
    documentProvider,
    workspaceProvider,
    fs,
    supportedLanguages,
) {
    companion object {
        /**
         * This is read while the delegate is being constructed, so it must not depend on instance
         * state.
         */
        val supportedLanguages = LanguageSet.Completion.Jet.PHP
    }
}
