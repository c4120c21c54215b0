/*
 * Supplies the fixed few-shot trajectories that WebSearchMicroAgent renders into its system
 * prompt, with one trajectory call per entry. Each AgentTrajectory pairs a task, written as a
 * Query line and a Context line, with the ToolStep calls made to the "web-search" tool. It closes
 * with reasoning on what the example shows and a summary of the final output. The outputs describe
 * results in words rather than quoting real search responses. Being internal, the object is
 * reachable only inside its module.
 */
package ai.grazie.code.agents.micro.query.search

import ai.grazie.code.prompt.agents.AgentTrajectory
import ai.grazie.code.prompt.agents.AgentTrajectory.ToolStep

/**
 * As a Kotlin object this is a single instance whose list is built once, on first access, and
 * shared by every agent that reads it. listOf gives a read-only List, so callers cannot add
 * entries at run time.
 */
internal object WebSearchMicroAgentExamples {
    /**
     * Four trajectories, in the order they appear in the prompt. The first has two steps and shows
     * chaining: a term from the first search's output is reused in the second search's input. The
     * other three have one step each. Every entry keeps the same shape the prompt describes. The
     * task is "Query: ...\nContext: ...", and tool is "web-search". Each input is written as
     * query: "..." with the terms quoted. Each step's reasoning starts with "SEARCH:", the name of
     * the second stage in the prompt's guidelines.
     */
    val examples = listOf(
        AgentTrajectory(
            task = "Query: How to migrate from Log4j to Logback?\n" +
                   "Context: Need to update logging framework due to security vulnerabilities",
            steps = listOf(
                ToolStep(
                    tool = "web-search",
                    input = "query: \"Log4j latest security vulnerabilities CVE details\"",
                    reasoning = "SEARCH: First identify specific security vulnerabilities to understand migration urgency and requirements",
                    output = "Found CVE-2021-44228 and related vulnerabilities affecting Log4j versions",
                ),
                ToolStep(
                    tool = "web-search",
                    input = "query: \"Log4j to Logback migration guide configuration mapping CVE-2021-44228\"",
                    reasoning = "SEARCH: Using identified CVE, search for specific migration guides that address the security concerns",
                    output = "Retrieved detailed migration steps and configuration mappings between Log4j and Logback",
                )
            ),
            reasoning = "This example shows how to chain searches - first gathering context about specific vulnerabilities, then using that information to find relevant migration guides",
            output = "Complete migration guide with security context and specific configuration mappings between Log4j and Logback"
        ),

        AgentTrajectory(
            task = "Query: What are the best practices for implementing OAuth2 in Spring Boot 3?\n" +
                   "Context: Building a secure REST API with Spring Security",
            steps = listOf(
                ToolStep(
                    tool = "web-search",
                    input = "query: \"Spring Boot 3 OAuth2 implementation best practices security\"",
                    reasoning = "SEARCH: Retrieve current best practices and official documentation for OAuth2 implementation in Spring Boot 3",
                    output = "Found relevant documentation from Spring.io and community best practices",
                )
            ),
            reasoning = "Shows how to perform a focused technical search combining framework-specific terms with security concepts",
            output = "Comprehensive guide on implementing OAuth2 in Spring Boot 3 with security best practices and code examples"
        ),

        AgentTrajectory(
            task = "Query: How to fix memory leaks in Android RecyclerView?\n" +
                   "Context: App experiencing OutOfMemoryError with large image lists",
            steps = listOf(
                ToolStep(
                    tool = "web-search",
                    input = "query: \"Android RecyclerView memory leak prevention OutOfMemoryError images\"",
                    reasoning = "SEARCH: Find solutions for common memory leak issues with RecyclerView and image handling",
                    output = "Retrieved multiple solutions including image caching strategies and ViewHolder optimization techniques",
                )
            ),
            reasoning = "Demonstrates searching for specific technical problems with relevant error messages and component names",
            output = "Detailed solutions for preventing RecyclerView memory leaks with proper image handling techniques"
        ),

        AgentTrajectory(
            task = "Query: Compare Kotlin coroutines vs RxJava for Android\n" +
                   "Context: Evaluating async programming options for new Android project",
            steps = listOf(
                ToolStep(
                    tool = "web-search",
                    input = "query: \"Kotlin coroutines vs RxJava Android comparison 2024\"",
                    reasoning = "SEARCH: Find current comparisons and use cases for both technologies",
                    output = "Found detailed comparisons including performance metrics, use cases, and migration patterns",
                )
            ),
            reasoning = "Shows how to search for technology comparisons with recent and relevant information",
            output = "Comprehensive comparison of Kotlin coroutines and RxJava with practical recommendations"
        )
    )
}
