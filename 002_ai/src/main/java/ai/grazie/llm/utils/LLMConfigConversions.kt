package ai.grazie.llm.utils

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.parameters.LLMFunctionDTO
import ai.grazie.model.llm.parameters.LLMToolDTO

/** The function a configured function stands for, with the same name, description and schema. */
fun LLMFunctionDTO.toLLMFunction(): LLMFunction = LLMFunction(name, description, parameters?.let { LLMFunctionParameters(it.schema) })

/** The tool a configured tool stands for, with the same name, description and schema. */
fun LLMToolDTO.toLLMTool(): LLMTool = LLMTool(name, description, parameters?.let { LLMTool.Parameters(it.schema) })
