/*
 * Turns named features into the positional arrays a CatBoost model expects, one row per item.
 * compileRows joins the shared context features with each item's features and hands every combined
 * collection to compileRow. It then stacks the per-row arrays into CatBoostRows. compileRow walks
 * the model's feature list in order, so each value lands at its model feature's slot within the
 * array for its kind. Model features for which toFeatureSignature returns null get empty defaults
 * instead of being looked up, and mapNotNull leaves them out of requiredFeatures.
 */
package com.jetbrains.ml.tools.model.catboost.decisionFunction

import ai.catboost.CatBoostModel
import ai.catboost.CatBoostModel.CatFeature
import ai.catboost.CatBoostModel.EmbeddingFeature
import ai.catboost.CatBoostModel.FloatFeature
import ai.catboost.CatBoostModel.TextFeature
import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet

internal class MLApi2CatBoostConverter(private val catboost: CatBoostModel) {

  val requiredFeatures: FeatureSet =
    FeatureSet.of(catboost.features.mapNotNull(::toFeatureSignature))

  fun compileRows(contextFeatures: Collection<Feature>, itemsFeatures: List<Collection<Feature>>): CatBoostRows {
    val numerical = ArrayList<FloatArray>()
    val categorical = ArrayList<Array<String?>>()
    val text = ArrayList<Array<String?>>()
    val embeddings = ArrayList<Array<FloatArray?>>()

    // Context features come first, so when an item feature has the same name, associateBy in
    // compileRow keeps the item's value.
    itemsFeatures.map { contextFeatures + it }.forEach {
      val row = compileRow(it)
      numerical += row.numerical
      categorical += row.categorical
      text += row.text
      embeddings += row.embeddings
    }
    return CatBoostRows(numerical.toTypedArray(), categorical.toTypedArray(), text.toTypedArray(), embeddings.toTypedArray())
  }

  fun compileRow(features: Collection<Feature>): CatBoostRow {
    val inputFeatures = features.associateBy(Feature::name)

    // Array sizes come from the model, not the input: a model of Float a, Cat b, Float c gives fs
    // of size 2 and categorical of size 1, with a in fs[0], b in categorical[0] and c in fs[1].
    val nFloatFeatures = catboost.features.count { it is CatBoostModel.FloatFeature }
    val nCategoricalFeatures = catboost.features.count { it is CatBoostModel.CatFeature }
    val nEmbeddingFeatures = catboost.features.count { it is CatBoostModel.EmbeddingFeature }
    val nTextFeatures = catboost.features.count { it is CatBoostModel.TextFeature }

    var filledCategorical = 0
    var filledText = 0
    var filledFloat = 0
    var filledEmbedding = 0

    val fs = FloatArray(nFloatFeatures)
    val categorical = arrayOfNulls<String>(nCategoricalFeatures)
    val text = arrayOfNulls<String>(nTextFeatures)
    val embeddings = arrayOfNulls<FloatArray>(nEmbeddingFeatures)

    fun putFloat(value: Float) {
      fs[filledFloat++] = value
    }

    fun putCategorical(value: String) {
      categorical[filledCategorical++] = value
    }

    fun putText(value: String) {
      text[filledText++] = value
    }

    fun putEmbedding(value: FloatArray) {
      embeddings[filledEmbedding++] = value
    }

    for (cbFeature in catboost.features) {
      val signature = toFeatureSignature(cbFeature)
      if (signature == null) {
        // Model features without a known signature get an empty default value
        when (cbFeature) {
          is FloatFeature -> putFloat(0f)
          is CatFeature -> putCategorical("")
          is TextFeature -> putText("")
          is EmbeddingFeature -> putEmbedding(FloatArray(0))
          else -> error("Unknown feature $cbFeature")
        }
        continue
      }
      // getValue throws if no input feature carries the signature's name; integers and booleans
      // become floats, and a string goes to text or categorical by the model feature's kind.
      when (val feature = inputFeatures.getValue(signature.name)) {
        is Feature.Floating -> putFloat(feature.floatingAsString.toFloat())
        is Feature.Integer -> putFloat(feature.integerAsString.toFloat())
        is Feature.Boolean -> putFloat(if (feature.booleanValue) 1f else 0f)
        is Feature.String -> when (cbFeature) {
          is TextFeature -> putText(feature.stringValue)
          is CatFeature -> putCategorical(feature.stringValue)
          else -> error("Unknown string feature $feature")
        }
        is Feature.IntegerEmbedding -> putEmbedding(feature.integersAsStrings.map(String::toFloat).toFloatArray())
        is Feature.FloatingEmbedding -> putEmbedding(feature.floatsAsStrings.map(String::toFloat).toFloatArray())
        is Feature.Null -> error("Feature $feature is null, CatBoost can't take it as input")
      }
    }
    // These checks run only with JVM assertions enabled and confirm that every slot of each array
    // was written.
    assert(filledText == text.size) { "Mismatch: $filledText, ${text.size}" }
    assert(filledCategorical == categorical.size)
    assert(filledFloat == fs.size)
    assert(filledEmbedding == embeddings.size)

    return CatBoostRow(
      numerical = fs,
      categorical = categorical,
      text = text,
      embeddings = embeddings
    )
  }
}
