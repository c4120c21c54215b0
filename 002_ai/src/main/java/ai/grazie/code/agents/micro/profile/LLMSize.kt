/*
 * Three size tiers; because the interface is sealed, a when over LLMSize needs no else branch.
 */
package ai.grazie.code.agents.micro.profile

public sealed interface LLMSize {
    public object Large : LLMSize
    public object Medium : LLMSize
    public object Small : LLMSize
}
