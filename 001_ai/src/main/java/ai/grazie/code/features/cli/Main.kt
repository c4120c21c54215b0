/*
 * Sets up the command-line entry point. When the file's top-level properties initialise, they
 * compute per-language maps of splitting, split-processing and context-collection strategies, and
 * from those maps the sets of languages eligible for each operation. main then builds a tree with
 * one subcommand per registered language, holding only the operations that language supports, adds
 * the language-independent commands, and parses args. Context strategies are gathered against the
 * current directory, so the working directory at startup matters.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.assertCodeEngineVersionIsSpecified
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.subcommands
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

val splittingStrategies: Map<Language, Set<SplittingStrategy>> = getSplittingStrategies()

val splitProcessingStrategies: Map<Language, Map<SplitProcessingStrategy, SplitProcessor>> =
    getSplitProcessingStrategies()

/**
 * Computed eagerly at initialisation with Path.of("."), null for the second and third arguments,
 * and no configurations. runBlocking makes initialisation wait until the strategies are ready.
 */
val contextCollectionStrategies: Map<Language, List<LegacyContextCollectionStrategy<Path>>> =
    runBlocking { getContextCollectionStrategies(Path.of("."), null, null, emptyMap()) }

// only languages with specified strategies
private val languagesForSplitting: Set<Language> = Language.registeredLanguages()
    .filter { splittingStrategies[it]?.isNotEmpty() == true }.toSet()
private val languagesForSplitProcessing: Set<Language> = Language.registeredLanguages()
    .filter { splitProcessingStrategies[it]?.isNotEmpty() == true }.toSet()
/**
 * A missing map entry yields null, and null == true is false, so languages with an absent entry
 * and languages with an empty entry are both excluded.
 */
private val languagesForContextCollection: Set<Language> = Language.registeredLanguages()
    .filter { contextCollectionStrategies[it]?.isNotEmpty() == true }.toSet()
/**
 * Index building is offered only for Kotlin and Java, regardless of what the strategy maps
 * contain.
 */
private val languagesForBuildIndex: Set<Language> = setOf(Language.kotlin, Language.java)

fun main(args: Array<String>) {
    // This check runs before the command tree is built or any argument is parsed.
    assertCodeEngineVersionIsSpecified(CodeEngine::class.java)

    CodeEngine()
        .subcommands(
            Language.registeredLanguages()
                .map {
                    // listOfNotNull drops the null entries, so a language with no supported
                    // operation still gets a LanguageCommand, just with no subcommands.
                    // ContextCommand and SingleContextCommand share one condition.
                    LanguageCommand(it)
                        .subcommands(
                            listOfNotNull(
                                if (it in languagesForSplitting) SplitCommand(it) else null,
                                if (it in languagesForSplitProcessing) SplitProcessingCommand(it) else null,
                                if (it in languagesForContextCollection) ContextCommand(it) else null,
                                if (it in languagesForContextCollection) SingleContextCommand(it) else null,
                                if (it in languagesForBuildIndex) BuildIndexCommand(it) else null,
                            )
                        )
                }
        )
        .subcommands(ContextCollectionStrategiesCommand())
        .subcommands(SplittingStrategiesCommand())
        .subcommands(VersionCommand())
        .subcommands(PrettifyJsonlCommand())
        .subcommands(RepoMapOnImportsCommand())
        .subcommands(RepoMapOnAllReferencesCommand())
        .subcommands(RepoMapOnAllReferencesEvalCommand())
        .subcommands(NumberOfSymbolsCommand())
        .main(args)
}
