/*
 * Computes a set of named features that describe how well a candidate method definition matches a
 * usage, comparing names, argument counts, object and class identifiers, imports, file paths and
 * modifiers. Input.Builder loads the definition document, parses it and finds the enclosing method
 * declaration, producing an Input or null. computeFeatures turns one Input into feature values,
 * and featureDeclarations lists the declarations by reflecting over the Features object. One
 * provider instance keeps an LRU cache of file tree distances that all computeFeatures calls share
 * under a lock.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.ml.common.files.FileTreeDistance
import ai.grazie.code.ml.common.strings.tokenize
import ai.grazie.code.ml.fuzzy.resolve.features.ArgsCountMatches
import ai.grazie.code.ml.fuzzy.resolve.features.ArgsParamsPrecisionSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.ClassObjectSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.FilePathRecallSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.HasExplicitImport
import ai.grazie.code.ml.fuzzy.resolve.features.ImportJaccardSimilarity
import ai.grazie.code.ml.fuzzy.resolve.features.Modifiers
import ai.grazie.code.ml.fuzzy.resolve.utils.ImportInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.ParameterInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.extractModifiers
import ai.grazie.code.ml.fuzzy.resolve.utils.getAst
import ai.grazie.code.ml.fuzzy.resolve.utils.getClassIdentifier
import ai.grazie.code.ml.fuzzy.resolve.utils.getIdentifierAtOffset
import ai.grazie.code.ml.fuzzy.resolve.utils.getMethodDeclarationNode
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarationsExtractor
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.suspendable.FeatureProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * The cache limit is also the cache's initial capacity, so a large limit sizes the hash table up
 * front. Each provider instance owns its own cache, so distances are only reused within that
 * instance.
 */
public class FuzzyResolveFeatureProvider(
    public val fileTreeDistanceCacheSize: Int = 1000000,
) : FeatureProvider<FuzzyResolveFeatureProvider.Input>() {

    /**
     * LRU cache of file tree distances keyed by the (usage path, definition path) pair. The third
     * constructor argument `true` switches LinkedHashMap to access order, so reads also refresh an
     * entry and the eldest entry is always the least recently used. The map is not synchronized
     * itself, so every use of it locks on the map.
     */
    private val fileTreeDistanceCache =
        object : LinkedHashMap<Pair<String, String>, Int>(fileTreeDistanceCacheSize, 0.75f, true) {
            // LinkedHashMap calls this after every insertion; returning true drops the least
            // recently used entry. With the default limit of 1000000, inserting the 1000001st
            // distinct path pair evicts one entry, so the size never exceeds the limit.
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Pair<String, String>, Int>): Boolean {
                return size > fileTreeDistanceCacheSize
            }
        }

    /**
     * This is a getter, so the reflection below runs again on every read rather than once. Any
     * property added to Features is picked up here automatically, but it still needs a matching
     * add call in computeFeatures to get a value.
     */
    override val featureDeclarations: List<FeatureDeclaration<*>> get() {
        // Default extractors for single declarations, iterables and map values
        val extractors = listOf(
            FeatureDeclarationsExtractor.ofProperty,
            FeatureDeclarationsExtractor.ofIterable,
            FeatureDeclarationsExtractor.ofMapValues,
        )
        // property.call takes the Features object itself as the receiver, because the declarations
        // are its member properties.
        return Features::class.declaredMemberProperties.flatMap { property ->
            property.isAccessible = true
            val propertyValue = property.call(Features)
            val returnTypeClassifier = property.returnType.classifier
            // A return type whose classifier is not a class, such as a type parameter, cannot be
            // passed to the extractors, so the property contributes nothing.
            if (returnTypeClassifier !is KClass<*>) return@flatMap emptyList()

            // All three extractors are tried on every property, and a null result marks an
            // extractor that does not apply to that property's type.
            val extractedDeclarationsByExtractor = extractors.associateWith {
                it.extract(returnTypeClassifier, propertyValue)
            }
            // Exactly one extractor may apply. If none does, the property is skipped. If two do,
            // for example if both ofProperty and ofIterable returned non-null for one property,
            // the exception names the property rather than guessing.
            val workedExtractors = extractedDeclarationsByExtractor.entries.filter { it.value != null }
            when {
                workedExtractors.isEmpty() -> emptyList()
                workedExtractors.size == 1 -> requireNotNull(workedExtractors.first().value)
                else -> throw IllegalArgumentException("Ambiguous extraction of $property: $workedExtractors")
            }
        }
    }

    /**
     * The identifiers, parameters and modifiers are worked out once at the start of the block,
     * because several features share them. Each feature value itself is given to add as a lambda
     * instead of being computed in place.
     */
    override suspend fun computeFeatures(instance: Input, filter: FeatureSet): List<Feature> {
        return com.jetbrains.ml.api.feature.FeatureProvider.buildLazyFeaturesList(filter) {
            val input = instance
            // The parent class identifier is taken from the method declaration node and serves
            // both as a raw string feature and, once tokenized, as one side of the three
            // class-object similarity scores.
            val parentClassIdent: String = getClassIdentifier(input.methodDeclarationNode)
            val parentClassIdentTokenized: List<String> = parentClassIdent.tokenize()
            val objectIdentTokenized: List<String> = input.objectIdentifier.tokenize()
            val parameters: List<ParameterInfo> = ParameterInfo.build(input.methodDeclarationNode, input.definitionLanguage)
            // A null result from extractModifiers becomes an empty list, so the three modifier
            // features are still given a list to check instead of failing.
            val modifiers = extractModifiers(input.methodDeclarationNode, input.definitionLanguage) ?: emptyList()

            add(Features.usage_path_tokenized) { input.usageFilePath.tokenize(true).joinToString(" ") }
            add(Features.definition_path_tokenized) {
                input.definitionFilePath.tokenize(true).joinToString(" ")
            }
            add(Features.definition_line) { input.definitionLine }
            add(Features.parent_class_identifier) { parentClassIdent }
            add(Features.object_identifier) { input.objectIdentifier }
            add(Features.function_name) { input.usageInfo.name }

            // The lock is held for the whole extract call because FileTreeDistance receives the
            // shared map itself, and an access-ordered LinkedHashMap is changed even by a read.
            // Concurrent computeFeatures calls therefore queue up on this one feature.
            add(Features.file_tree_distance) {
                synchronized(fileTreeDistanceCache) {
                    FileTreeDistance(fileTreeDistanceCache).extract(input.usageFilePath, input.definitionFilePath)
                }
            }
            // Both argument features use the parameter list built from the definition's
            // declaration node and compare it with the arguments recorded in usageInfo.
            add(Features.args_count_matches) { ArgsCountMatches.extract(input.usageInfo, parameters) }
            add(Features.args_params_precision_similarity) { ArgsParamsPrecisionSimilarity.calculate(input.usageInfo.arguments, parameters) }
            // Editex and Dice are given the tokens joined by spaces into single strings. Jaccard
            // below is given the token lists directly, so the three scores see the same tokens in
            // different forms.
            add(Features.class_object_similarity_editex) {
                ClassObjectSimilarity.Editex.calculate(
                    parentClassIdentTokenized.joinToString(" "),
                    objectIdentTokenized.joinToString(" "),
                )
            }
            add(Features.class_object_similarity_jaccard) {
                ClassObjectSimilarity.Jaccard.calculate(
                    parentClassIdentTokenized,
                    objectIdentTokenized,
                )
            }
            add(Features.class_object_similarity_dice) {
                ClassObjectSimilarity.Dice.calculate(
                    parentClassIdentTokenized.joinToString(" "),
                    objectIdentTokenized.joinToString(" "),
                )
            }
            // Both path features use the relative definition path from the builder alongside the
            // usage path exactly as usageInfo supplied it.
            add(Features.file_paths_recall_similarity) { FilePathRecallSimilarity.calculate(input.usageFilePath, input.definitionFilePath) }
            add(Features.import_jaccard_similarity) { ImportJaccardSimilarity.extract(input.imports, input.definitionFilePath) }
            // The explicit-import check looks up the usage's function name among the usage's
            // imports. The definition path is not involved in this check.
            add(Features.has_explicit_import) { HasExplicitImport.extract(input.usageInfo.name, input.imports) }
            add(Features.function_is_override) { Modifiers.isOverride(modifiers) }
            add(Features.function_is_private) { Modifiers.isPrivate(modifiers) }
            add(Features.function_is_protected) { Modifiers.isProtected(modifiers) }
        }
    }

    /**
     * All fields are plain values ready for computeFeatures. Only methodDeclarationNode carries a
     * parsed tree, and it is read again there for the class identifier, the parameters and the
     * modifiers.
     */
    public data class Input(
        val usageInfo: UsageInfo,
        val methodDeclarationNode: SyntaxNode,
        val definitionLanguage: Language,
        val objectIdentifier: String,
        val usageFilePath: String,
        val definitionFilePath: String,
        val definitionLine: Int,
        val imports: List<ImportInfo>,
    ) {
        /**
         * Document text, language detection and path relativization all go through the three
         * providers, which share one Path type so a SourcePosition can be resolved against all of
         * them.
         */
        public class Builder<Path : Any, Document>(
            public val documentProvider: DocumentProvider<Path, Document>,
            public val languageProvider: LanguageProvider<Path>,
            public val fs: FileSystemProvider.ReadOnly<Path>,
        ) {
            /**
             * Each step depends on the one before it, and any missing piece makes the whole result
             * null instead of throwing. The steps are document text, then language, then AST, then
             * the identifier at the offset, then the relative path, then the method declaration.
             */
            public suspend fun build(
                definition: SourcePosition<Path>,
                root: Path,
                usageInfo: UsageInfo,
            ): Input? {
                val definitionDocumentText = Documents.textByPath(documentProvider, definition.path) ?: return null
                // The offset is converted against the same text that will be parsed, so the
                // reported line agrees with the AST built below.
                val definitionPosition = Documents.toPosition(definition.offset, definitionDocumentText)
                val definitionLanguage = languageProvider.language(definition.path) ?: return null
                val ast = getAst(definitionDocumentText, definitionLanguage) ?: return null

                val identifierAtOffset = getIdentifierAtOffset(ast, definitionLanguage, definition.offset) ?: return null
                // The definition path stored in Input is relative to root, so path-based features
                // do not depend on where the project sits on disk.
                val definitionPath = fs.relativize(root, definition.path) ?: return null

                // The method declaration is located from the identifier found at the definition
                // offset, not from the offset directly. An offset that is not on an identifier
                // therefore yields null at the step above.
                val methodDeclarationNode = getMethodDeclarationNode(ast, definitionLanguage, identifierAtOffset) ?: return null
                // The arguments are positional and several of them are Strings, so swapping
                // usageInfo.filePath and definitionPath would still compile and silently exchange
                // the usage and definition path features.
                return Input(
                    usageInfo,
                    methodDeclarationNode,
                    definitionLanguage,
                    usageInfo.objectIdentifier,
                    usageInfo.filePath,
                    definitionPath,
                    definitionPosition.line,
                    usageInfo.imports,
                )
            }

        }
    }

    /**
     * Each property's string name is the feature's identifier. Every property here is found by the
     * reflection in featureDeclarations, so renaming one changes the declared feature name as
     * well.
     */
    public object Features {

        /**
         * Usage file path in tokenized format.
         */
        public val usage_path_tokenized: FeatureDeclaration<String> = FeatureDeclaration.string("usage_path_tokenized") {
            "Tokenized usage file path"
        }

        /**
         * Definition file path in tokenized format.
         */
        public val definition_path_tokenized: FeatureDeclaration<String> = FeatureDeclaration.string("definition_path_tokenized") {
            "Tokenized definition file path"
        }

        /**
         * Definition line in file.
         */
        public val definition_line: FeatureDeclaration<Int> = FeatureDeclaration.int("definition_line") {
            "Line number of the definition in the file"
        }

        /**
         * Parent class identifier.
         */
        public val parent_class_identifier: FeatureDeclaration<String> = FeatureDeclaration.string("parent_class_identifier") {
            "Identifier of the definition's parent class"
        }

        /**
         * Usage object identifier.
         */
        public val object_identifier: FeatureDeclaration<String> = FeatureDeclaration.string("object_identifier") {
            "Identifier of the usage reference object"
        }

        /**
         * Usage function name.
         */
        public val function_name: FeatureDeclaration<String> = FeatureDeclaration.string("function_name") {
            "Name of the usage function"
        }

        /**
         * Tree distance between the usage file path and the definition file path.
         */
        public val file_tree_distance: FeatureDeclaration<Int> = FeatureDeclaration.int("file_tree_distance") {
            "Calculates the tree distance between the usage file path and the definition file path"
        }

        /**
         * Checks whether the number of arguments matches the number of parameters.
         */
        public val args_count_matches: FeatureDeclaration<Boolean> = FeatureDeclaration.boolean("args_count_matches") {
            "Checks whether the number of arguments matches the number of parameters"
        }

        /**
         * Normalized precision similarity score between arguments and parameters.
         */
        public val args_params_precision_similarity: FeatureDeclaration<Double> = FeatureDeclaration.double("args_params_precision_similarity") {
            "Normalized precision similarity score between arguments and parameters"
        }

        /**
         * Normalized editex similarity score between the class and object identifiers.
         */
        public val class_object_similarity_editex: FeatureDeclaration<Double> = FeatureDeclaration.double("class_object_similarity_editex") {
            "Normalized editex similarity score between the class and object identifiers"
        }

        /**
         * Normalized Jaccard similarity score between the class and object identifiers.
         */
        public val class_object_similarity_jaccard: FeatureDeclaration<Double> = FeatureDeclaration.double("class_object_similarity_jaccard") {
            "Normalized Jaccard similarity score between the class and object identifiers"
        }

        /**
         * Normalized dice similarity score between the class and object identifiers.
         */
        public val class_object_similarity_dice: FeatureDeclaration<Double> = FeatureDeclaration.double("class_object_similarity_dice") {
            "Normalized dice similarity score between the class and object identifiers"
        }

        /**
         * Normalized recall similarity score between usage and definition file paths.
         */
        public val file_paths_recall_similarity: FeatureDeclaration<Double> = FeatureDeclaration.double("file_paths_recall_similarity") {
            "Normalized recall similarity score between usage and definition file paths"
        }

        /**
         * Best normalized Jaccard similarity score between imports and the definition file path
         */
        public val import_jaccard_similarity: FeatureDeclaration<Double> = FeatureDeclaration.double("import_jaccard_similarity") {
            "Best normalized Jaccard similarity score between imports and the definition file path"
        }

        /**
         * Checks whether a reference is imported directly
         */
        public val has_explicit_import: FeatureDeclaration<Boolean> = FeatureDeclaration.boolean("has_explicit_import") {
            "Checks whether a reference is imported directly"
        }

        /**
         * Checks whether the function is override
         */
        public val function_is_override: FeatureDeclaration<Boolean> = FeatureDeclaration.boolean("function_is_override") {
            "Checks whether the function is overridden"
        }

        /**
         * Checks whether the function is private
         */
        public val function_is_private: FeatureDeclaration<Boolean> = FeatureDeclaration.boolean("function_is_private") {
            "Checks whether the function is private"
        }

        /**
         * Checks whether the function is protected
         */
        public val function_is_protected: FeatureDeclaration<Boolean> = FeatureDeclaration.boolean("function_is_protected") {
            "Checks whether the function is protected"
        }
    }

}
