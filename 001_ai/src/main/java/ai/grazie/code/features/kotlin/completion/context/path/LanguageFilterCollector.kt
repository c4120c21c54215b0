/*
 * Each collector passes a path on only when the owner's languageProvider reports a language in
 * LanguageSet.Completion.Jet.kotlin, and drops every other path silently. The two differ only in
 * which path collector supplies that provider.
 */
package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageFilterCollector<Path>(
    private val downstream: FlowCollector<Path>,
    private val owner: KotlinCurrentPackagePathCollector<Path>,
) : FlowCollector<Path> {
    /**
     * with(owner) brings the owner's internal languageProvider into scope.
     */
    override suspend fun emit(value: Path) = with(owner) {
        if (languageProvider.language(value) in LanguageSet.Completion.Jet.kotlin) {
            downstream.emit(value)
        }
    }
}

public class PackageDistanceLanguageFilterCollector<Path>(
    private val collector: FlowCollector<Path>,
    private val outer: KotlinPackageDistancePathCollector<Path>,
) : FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        if (outer.languageProvider.language(value) in LanguageSet.Completion.Jet.kotlin) {
            collector.emit(value)
        }
    }
}
