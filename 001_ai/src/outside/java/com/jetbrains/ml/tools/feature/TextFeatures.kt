/*
 * Declares a fixed set of named features over a String input and produces them when asked. The
 * nested Features object holds eleven declarations, each typed int, double or boolean, with a name
 * and a lambda that builds a closure object. featureDeclarations is derived from that object,
 * while computeFeatures lists each declaration by hand, so a declaration added to Features is not
 * computed until it also gets an addLazy line there.
 */
package com.jetbrains.ml.tools.feature

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.FeatureProvider
import com.jetbrains.ml.api.feature.extractFeatureDeclarations

/**
 * A singleton provider for String instances, so one shared object serves every caller and the text
 * arrives only as a computeFeatures argument.
 */
object TextFeatures: FeatureProvider<String>() {
    /**
     * The properties here are the source of featureDeclarations, so their names must stay unique
     * as feature keys.
     */
    object Features {
        val LENGTH = FeatureDeclaration.int("length") { TextFeaturesFeaturesLENGTHClosure() }
        val NUM_WORDS = FeatureDeclaration.int("num_words") { TextFeaturesFeaturesNUMWORDSClosure() }
        val AVG_WORD_LENGTH = FeatureDeclaration.double("avg_word_length") { TextFeaturesFeaturesAVGWORDLENGTHClosure() }
        val NUM_SENTENCES = FeatureDeclaration.int("num_sentences") { TextFeaturesFeaturesNUMSENTENCESClosure() }
        val MAX_WORD_LENGTH = FeatureDeclaration.int("max_word_length") { TextFeaturesFeaturesMAXWORDLENGTHClosure() }
        val MIN_WORD_LENGTH = FeatureDeclaration.int("min_word_length") { TextFeaturesFeaturesMINWORDLENGTHClosure() }
        val HAS_NUMBERS = FeatureDeclaration.boolean("has_numbers") { TextFeaturesFeaturesHASNUMBERSClosure() }
        val NUM_UNIQUE_WORDS = FeatureDeclaration.int("num_unique_words") { TextFeaturesFeaturesNUMUNIQUEWORDSClosure() }
        val TEXT_COMPLEXITY = FeatureDeclaration.double("text_complexity") { TextFeaturesFeaturesTEXTCOMPLEXITYClosure() }
        val HAS_SPECIAL_CHARACTERS = FeatureDeclaration.boolean("has_special_characters") { TextFeaturesFeaturesHASSPECIALCHARACTERSClosure() }
        val VARIETY_SCORE = FeatureDeclaration.double("variety_score") { TextFeaturesFeaturesVARIETYSCOREClosure() }
    }

    // Collected reflectively from the properties of Features
    override val featureDeclarations: List<FeatureDeclaration<*>> = extractFeatureDeclarations(Features)

    /**
     * Each call hands addLazy the required FeatureSet, one declaration and a new closure built
     * around instance. The calls follow the declaration order in Features.
     */
    override fun computeFeatures(
        instance: String,
        requiredOutput: FeatureSet
    ): List<Feature> = buildList {
        addLazy(requiredOutput, Features.LENGTH, TextFeaturesComputeFeaturesClosure1x1(instance))
        addLazy(requiredOutput, Features.NUM_WORDS, TextFeaturesComputeFeaturesClosure1x2(instance))
        addLazy(requiredOutput, Features.AVG_WORD_LENGTH, TextFeaturesComputeFeaturesClosure1x3(instance))
        addLazy(requiredOutput, Features.NUM_SENTENCES, TextFeaturesComputeFeaturesClosure1x4(instance))
        addLazy(requiredOutput, Features.MAX_WORD_LENGTH, TextFeaturesComputeFeaturesClosure1x5(instance))
        addLazy(requiredOutput, Features.MIN_WORD_LENGTH, TextFeaturesComputeFeaturesClosure1x6(instance))
        addLazy(requiredOutput, Features.HAS_NUMBERS, TextFeaturesComputeFeaturesClosure1x7(instance))
        addLazy(requiredOutput, Features.NUM_UNIQUE_WORDS, TextFeaturesComputeFeaturesClosure1x8(instance))
        addLazy(requiredOutput, Features.TEXT_COMPLEXITY, TextFeaturesComputeFeaturesClosure1x9(instance))
        addLazy(requiredOutput, Features.HAS_SPECIAL_CHARACTERS, TextFeaturesComputeFeaturesClosure1x10(instance))
        addLazy(requiredOutput, Features.VARIETY_SCORE, TextFeaturesComputeFeaturesClosure1x11(instance))
    }
}
