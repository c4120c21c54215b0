package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageFilterCollector<Path>(
    private val downstream: FlowCollector<Path>,
    private val owner: KotlinCurrentPackagePathCollector<Path>,
) : FlowCollector<Path> {
    /**
     * The owner supplies languageProvider, and its members are reached through with.
     */
    override suspend fun emit(value: Path) = with(owner) {
        // Paths whose language is outside the Kotlin completion set are dropped without any signal
        // downstream.
        if (languageProvider.language(value) in LanguageSet.Completion.Jet.kotlin) {
            downstream.emit(value)
        }
    }
}
