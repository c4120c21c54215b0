/*
 * Asks JVMLanguageProvider for the language of a file's path and falls back to Language.Unknown on
 * null, so the result is never null.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language

import java.io.File

import kotlinx.coroutines.CoroutineScope

class CallsCollectorCollectCallsFilesClosure4x1(private val file: File) : suspend (CoroutineScope) -> Language {
    override suspend operator fun invoke(scope: CoroutineScope): Language {
        return JVMLanguageProvider.language(file.toPath()) ?: Language.Unknown
    }
}
