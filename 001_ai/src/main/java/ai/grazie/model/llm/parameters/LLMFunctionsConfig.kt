/*
 * Serializable config holding an optional collection of available functions and an optional
 * function-call setting, both defaulting to null.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.Serializable

@Serializable
public data class LLMFunctionsConfig (

  /**
     Represents the list of available functions
   */
  val functions: kotlin.collections.Collection<LLMFunctionDTO>? = null,

  val functionCall: LLMFunctionCallDTO? = null,
) {

  
  /**
   * Empty companion object, giving companion extensions something to attach to.
   */
  public companion object 

}
