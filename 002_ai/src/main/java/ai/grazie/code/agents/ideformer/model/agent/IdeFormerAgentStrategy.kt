/*
 * Lists the agent strategies as singleton objects. Each object fixes a string name and, through
 * its type argument, the config type it accepts. The root interface extends AIAgentStrategy with a
 * covariant config type, so a strategy also counts as one for any supertype of its config. Generic
 * agents sit under the sealed groups Simple and SimpleV2, and SWE agents under SWE. Within those
 * groups, a when can be exhaustive. Static pipelines implement the root interface directly.
 */
package ai.grazie.code.agents.ideformer.model.agent

import ai.grazie.code.agents.core.model.agent.AIAgentStrategy
import ai.grazie.code.agents.ideformer.model.agent.configs.ErrorFixingAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.FleetProjectTemplateGenerationAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.ProjectGenerationAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.RedCodeFixingAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.RiderProjectTemplateAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.simple.GrazieSimpleAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.simple.OpenAISimpleAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.simple.SimpleAgentConfig
import ai.grazie.code.agents.ideformer.model.agent.configs.simple_v2.GrazieSimpleAgentV2Config
import ai.grazie.code.agents.ideformer.model.agent.configs.simple_v2.OpenAISimpleAgentV2Config
import ai.grazie.code.agents.ideformer.model.agent.configs.simple_v2.SimpleAgentV2Config
import ai.grazie.code.agents.ideformer.model.agent.configs.swe.ComposioAgentConfig

/**
 * The root is not sealed, so it can be implemented outside this file, unlike Simple, SimpleV2 and
 * SWE.
 */
interface IdeFormerAgentStrategy<out TConfig : IdeFormerAgentConfig> : AIAgentStrategy<TConfig> {

    /*
     * Generic Agents
     */

    sealed interface Simple<out TSimpleConfig : SimpleAgentConfig> : IdeFormerAgentStrategy<TSimpleConfig> {

        /**
         * Both Grazie objects share GrazieSimpleAgentConfig and differ only by name; the chat
         * variant's name adds "-with-chat".
         */
        sealed interface Grazie : Simple<GrazieSimpleAgentConfig> {

            data object Universal : Grazie {
                override val name = "simple-grazie-universal"
            }

            data object UniversalChat : Grazie {
                override val name = "simple-grazie-universal-with-chat"
            }
        }

        /**
         * The chat object is named Chat rather than UniversalChat, but its name string follows the
         * same "-with-chat" pattern.
         */
        sealed interface OpenAI : Simple<OpenAISimpleAgentConfig> {

            data object Universal : OpenAI {
                override val name = "simple-openai-universal"
            }

            data object Chat : OpenAI {
                override val name = "simple-openai-universal-with-chat"
            }
        }
    }

    /**
     * The V2 names repeat the Simple chat names with a "-v2" suffix, which keeps every name string
     * distinct across both groups.
     */
    sealed interface SimpleV2<out TSimpleConfigV2 : SimpleAgentV2Config> : IdeFormerAgentStrategy<TSimpleConfigV2> {

        sealed interface Grazie : SimpleV2<GrazieSimpleAgentV2Config> {

            data object UniversalChat : Grazie {
                override val name = "simple-grazie-universal-with-chat-v2"
            }
        }

        sealed interface OpenAI : SimpleV2<OpenAISimpleAgentV2Config> {

            data object Chat : OpenAI {
                override val name = "simple-openai-universal-with-chat-v2"
            }
        }
    }

    /*
     * Static Pipelines
     */

    data object ErrorFixing : IdeFormerAgentStrategy<ErrorFixingAgentConfig> {
        /**
         * This is the only name here that separates words with an underscore; every other name
         * uses hyphens.
         */
        override val name = "error_fixing"
    }

    data object FleetProjectTemplateGeneration : IdeFormerAgentStrategy<FleetProjectTemplateGenerationAgentConfig> {
        override val name = "fleet-project-template-generation"
    }

    data object ProjectGeneration : IdeFormerAgentStrategy<ProjectGenerationAgentConfig> {
        override val name = "project-generation"
    }

    data object RedCodeFixing : IdeFormerAgentStrategy<RedCodeFixingAgentConfig> {
        override val name = "red-code-fixing"
    }

    data object RiderProjectTemplate : IdeFormerAgentStrategy<RiderProjectTemplateAgentConfig> {
        override val name = "rider-project-template"
    }

    /**
     * SWE's bound is the root IdeFormerAgentConfig, so a member may take any config type; Composio
     * narrows it to ComposioAgentConfig.
     */
    sealed interface SWE<out TSWEConfig : IdeFormerAgentConfig> : IdeFormerAgentStrategy<TSWEConfig> {

        data object Composio : SWE<ComposioAgentConfig> {
            override val name = "composio-swe-agent"
        }
    }
}
