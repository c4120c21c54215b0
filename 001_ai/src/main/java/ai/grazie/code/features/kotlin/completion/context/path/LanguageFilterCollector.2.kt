package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards a path downstream only if its language is Kotlin; every other path is dropped silently.
 */
public class LanguageFilterCollector<Path>(
    private val collector: FlowCollector<Path>,
    private val outer: KotlinPackageDistancePathCollector<Path>,
) : FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        // The language is read through the outer collector's provider, which is why that provider
        // is internal.
        if (outer.languageProvider.language(value) in LanguageSet.Completion.Jet.kotlin) {
            collector.emit(value)
        }
    }
}
