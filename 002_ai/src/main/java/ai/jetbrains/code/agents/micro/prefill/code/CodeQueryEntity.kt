/*
 * Uses a small LLM to pull file and code-reference entities out of a free-text query and returns
 * them as a typed list. The sealed CodeQueryEntity hierarchy also serves as the response format: a
 * lazily built JSON structure over the private Collection wrapper produces the schema sent with
 * the prompt and then parses the model's reply. find writes a system prompt with extraction rules
 * and a user prompt holding the query, runs it, parses the last message and trims the list to the
 * optional limit.
 */
package ai.jetbrains.code.agents.micro.prefill.code

import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.structure.GrazieStandardJsonSchemaGenerator
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.params.LLMParams
import ai.solromex.prompt.structure.json.JsonStructuredData
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
@LLMDescription(description = "Representation of entity inside a code-related query")
sealed interface CodeQueryEntity {

    /**
     * Both variants override this, so callers can read the name without checking which subtype
     * they hold.
     */
    @property:LLMDescription(description = "Name or identifier of the detected entity")
    val name: String

    @Serializable
    @LLMDescription(description = "Reference to a file in a form of file name or path")
    data class File(
        @property:LLMDescription(description = "File name or path with extension")
        override val name: String,
    ) : CodeQueryEntity

    @Serializable
    @LLMDescription(description = "Code reference like class names, variables, or identifiers")
    data class Reference(
        @property:LLMDescription(description = "Code reference name such as class, variable, or identifier")
        override val name: String,
    ) : CodeQueryEntity

    companion object {

        private val logger = KotlinLogging.logger {}

        /**
         * Built once on first use and reused by every find call, so the schema in the prompt and
         * the parser always come from the same Json configuration.
         */
        private val structure = lazy {
            JsonStructuredData.createJsonStructure<Collection>(
                json = Json(JsonStructuredData.defaultJson) {
                    // The JSON field that tells File from Reference is named "kind", and the
                    // generated schema and the parser both use that name.
                    classDiscriminator = "kind"
                },
                schemaGenerator = GrazieStandardJsonSchemaGenerator,
            )
        }

        suspend fun find(
            text: String,
            executor: PromptExecutor,
            agentLLMProfile: AgentLLMProfile,
            limit: Int? = null,
        ): List<CodeQueryEntity> {
            val prompt = prompt(
                "code-engine-find-entities-in-query",
                params =
                    LLMParams(
                        schema = structure.value.schema,
                    ),
            ) {
                system {
                    markdown {
                        +"You are a specialized AI engine for identifying programming-related entities in user queries."

                        h3("Task")
                        +"Extract only the main code entities that are central to implementing the user's request:"
                        bulleted {
                            item("File names and paths (with extensions)")
                            item("Class names, interface names, and type names")
                            item("Function/method names, variable names, and identifiers")
                            item("Package/namespace names and module references")
                        }

                        h3("Critical Guidelines")
                        bulleted {
                            item("ONLY extract entities that are the main subject of the query - what needs to be implemented, modified, or analyzed")
                            item("IGNORE examples, suggestions, or illustrative mentions")
                            item("IGNORE generic terms, common keywords, and metadata")
                            item("Focus on concrete names that likely exist or need to be created in the codebase")
                            // The limit is only a request to the model; the take at the end of
                            // find is what actually enforces it.
                            if (limit != null) {
                                item("Return at most ${limit} of the most relevant entities")
                            }
                        }
                    }
                }

                user {
                    markdown {
                        h3("Extract Code Entities")
                        +"Analyze the following text and extract all relevant code entities:"
                        // Putting the query in a code block keeps it apart from the instructions
                        // around it.
                        codeblock(text)
                    }
                }
            }

            val llm = agentLLMProfile.getLLM(LLMSize.Small)
            val response = executor.execute(
                prompt,
                llm,
                emptyList(),
            )
            // Only the final message is parsed; an empty response list makes last() throw
            // NoSuchElementException.
            val content = response.last().content
            val entities = structure.value.parse(content)

            logger.info { "Detected entities: $entities" }

            // With limit null, take(size) keeps every entity; with limit 3 and five parsed
            // entities, the first three in the model's order are kept; limit 0 gives an empty
            // list, and a negative limit makes take throw IllegalArgumentException.
            return entities.entities.take(limit ?: entities.entities.size)
        }
    }

    /**
     * The model's reply must match this object with its single entities array, and find returns
     * only that inner list.
     */
    @Serializable
    @LLMDescription(description = "Collection of detected entities")
    private data class Collection(
        @property:LLMDescription(description = "Collection of detected entities")
        val entities: List<CodeQueryEntity>
    )
}
