/*
 * Lazily loads one shared CatBoost regression pipeline and hands it to callers on any thread. An
 * AtomicReference holds a state that moves from NotLoaded to Loading, then to Loaded or
 * FailedToLoad. The caller whose compareAndSet succeeds loads the pipeline on its own thread.
 * Concurrent callers block on the Loading future. A failure stays stored, so every later call
 * throws again.
 */
package ai.grazie.code.ml.fuzzy.resolve

import com.jetbrains.ml.models.FuzzyResolveModelResources
import com.jetbrains.ml.tools.model.MLModel
import com.jetbrains.ml.tools.model.catboost.prediction.CatBoostRegressionResult
import com.jetbrains.ml.tools.model.pipeline.ModelPipeline
import com.jetbrains.ml.tools.model.pipeline.ModelPipelineLoader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference

object FuzzyResolveModelService {
    sealed interface State {
        object NotLoaded : State
        data class Loading(val futureModel: CompletableFuture<ModelPipeline<MLModel<CatBoostRegressionResult>, CatBoostRegressionResult>>) : State
        data class Loaded(val model: ModelPipeline<MLModel<CatBoostRegressionResult>, CatBoostRegressionResult>) : State
        data class FailedToLoad(val exception: Throwable) : State
    }

    private val model = AtomicReference<State>(State.NotLoaded)

    fun getModel(): ModelPipeline<MLModel<CatBoostRegressionResult>, CatBoostRegressionResult> {
        when (val currentModel = model.get()) {
            is State.FailedToLoad -> throw Exception("Failed to load fuzzy resolve model", currentModel.exception)
            is State.Loaded -> return currentModel.model
            is State.Loading -> return currentModel.futureModel.join()
            is State.NotLoaded -> {
                val futureModel = CompletableFuture<ModelPipeline<MLModel<CatBoostRegressionResult>, CatBoostRegressionResult>>()
                // Losing the race means another thread already changed the state, so the call
                // recurses and re-reads the state.
                if (!model.compareAndSet(State.NotLoaded, State.Loading(futureModel))) return getModel()

                val loadedModel = try {
                    ModelPipelineLoader.loadBlocking(FuzzyResolveModelResources.getStream())
                        .predicting<CatBoostRegressionResult>()
                } catch (err: Throwable) {
                    // The state is stored before the future completes, so waiters and the
                    // recursive call see the final state. Joining waiters get a
                    // CompletionException, while this caller gets the wrapped Exception.
                    model.set(State.FailedToLoad(err))
                    futureModel.completeExceptionally(err)
                    return getModel()
                }

                // The recursive call then takes the Loaded branch and returns this pipeline.
                model.set(State.Loaded(loadedModel))
                futureModel.complete(loadedModel)
                return getModel()
            }
        }
    }
}
