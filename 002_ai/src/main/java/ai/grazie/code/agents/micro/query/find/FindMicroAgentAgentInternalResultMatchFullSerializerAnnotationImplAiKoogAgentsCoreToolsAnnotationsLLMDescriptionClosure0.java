/*
 * Implements the LLMDescription annotation as an ordinary class, so a description can be held as
 * an annotation instance built at runtime instead of read by reflection. Equality, hashing and
 * annotationType follow the java.lang.annotation.Annotation contract.
 */
package ai.grazie.code.agents.micro.query.find;

import ai.solromex.agents.core.tools.annotations.LLMDescription;

import java.lang.annotation.Annotation;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runtime instance of {@link LLMDescription} used by the serializer of the full match result.
 */
public final class FindMicroAgentAgentInternalResultMatchFullSerializerAnnotationImplAiKoogAgentsCoreToolsAnnotationsLLMDescriptionClosure0
        implements LLMDescription {
    private final String description;

    public FindMicroAgentAgentInternalResultMatchFullSerializerAnnotationImplAiKoogAgentsCoreToolsAnnotationsLLMDescriptionClosure0(@NotNull String description) {
        this.description = description;
    }

    @Override
    public final String description() {
        return description;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        // Any LLMDescription implementation is accepted, not just this class, so a JVM-created
        // instance with the same text compares equal.
        if (!(other instanceof LLMDescription otherDescription)) {
            return false;
        }
        return Objects.equals(description(), otherDescription.description());
    }

    @Override
    public final int hashCode() {
        // Per the annotation contract: 127 times the member name's hash, XORed with the value's
        // hash; * binds tighter than ^.
        return "description".hashCode() * 127 ^ description.hashCode();
    }

    @Override
    @NotNull
    public final String toString() {
        return "@ai.solromex.agents.core.tools.annotations.LLMDescription(description=" + description + ")";
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        // Returns the interface rather than this class, as the annotation contract requires.
        return LLMDescription.class;
    }
}
