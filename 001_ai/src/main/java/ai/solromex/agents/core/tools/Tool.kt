package ai.solromex.agents.core.tools

import ai.solromex.agents.core.tools.annotations.LLMDescription
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json

/**
 * A tool the model can call: [descriptor] tells the model about it, [argsSerializer] decodes the
 * arguments of a call, [execute] runs it.
 */
public abstract class Tool<TArgs : ToolArgs, TResult : ToolResult> private constructor(
    private val given: Pair<KSerializer<TArgs>, ToolDescriptor>?,
) {
    /** A tool that overrides [argsSerializer] and [descriptor]. */
    public constructor() : this(null)

    /**
     * A tool named [name] whose parameters are the properties [argsSerializer] writes, each described by its
     * [LLMDescription]; its results are written by [encodeResultToString], not by [resultSerializer].
     */
    public constructor(argsSerializer: KSerializer<TArgs>, resultSerializer: KSerializer<TResult>, name: String, description: String) :
        this(argsSerializer to descriptor(argsSerializer.descriptor, name, description))

    /**
     * The !! throws NullPointerException when the no-argument constructor was used and this getter
     * is not overridden. The same holds for descriptor.
     */
    public open val argsSerializer: KSerializer<TArgs> get() = given!!.first

    public open val descriptor: ToolDescriptor get() = given!!.second

    /** The name the model calls the tool by. */
    public val name: String get() = descriptor.name

    public abstract suspend fun execute(args: TArgs): TResult

    /** The text of [result] sent back to the model. */
    public open fun encodeResultToString(result: TResult): String = result.toStringDefault()

    /**
     * Keys the tool doesn't declare are ignored. A missing required property or a wrongly typed
     * value makes decodeFromString throw.
     */
    internal fun decodeArgs(rawArgs: String): TArgs = argsJson.decodeFromString(argsSerializer, rawArgs)

    /**
     * The cast is unchecked because TArgs is erased. Arguments of the wrong class fail only once
     * execute uses them as its own type.
     */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun executeUnsafe(args: ToolArgs): TResult = execute(args as TArgs)

    /**
     * Unchecked like executeUnsafe, so a result of another tool's type fails inside
     * encodeResultToString.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun encodeResultToStringUnsafe(result: ToolResult): String = encodeResultToString(result as TResult)

    private companion object {
        val argsJson = Json { ignoreUnknownKeys = true }

        // The optional properties (those with defaults) are the optional parameters
        fun descriptor(args: SerialDescriptor, name: String, description: String): ToolDescriptor {
            // A property without LLMDescription is described by its own name. Example: query
            // (described) and limit: Int = 10 give required [query] and optional [limit: Integer].
            val parameters = (0 until args.elementsCount).map { i ->
                val about = args.getElementAnnotations(i).filterIsInstance<LLMDescription>().firstOrNull()?.description
                ToolParameterDescriptor(args.getElementName(i), about ?: args.getElementName(i), type(args.getElementDescriptor(i))) to args.isElementOptional(i)
            }
            // Both lists keep the order of the properties in the serial descriptor.
            return ToolDescriptor(name, description, parameters.filter { !it.second }.map { it.first }, parameters.filter { it.second }.map { it.first })
        }

        // Only whole-number kinds map to Integer. Floats, doubles, chars, enums, maps and nested
        // classes all become String.
        fun type(descriptor: SerialDescriptor): ToolParameterType = when (descriptor.kind) {
            PrimitiveKind.INT, PrimitiveKind.LONG, PrimitiveKind.SHORT, PrimitiveKind.BYTE -> ToolParameterType.Integer
            PrimitiveKind.BOOLEAN -> ToolParameterType.Boolean
            // The item type comes from element 0 of the list descriptor, and nested lists recurse.
            StructureKind.LIST -> ToolParameterType.List(type(descriptor.getElementDescriptor(0)))
            else -> ToolParameterType.String
        }
    }
}

/**
 * The arguments of a tool call.
 */
public interface ToolArgs

/**
 * The result of a tool call.
 */
public interface ToolResult {
    /** The text of this result given to the model. */
    public fun toStringDefault(): String

    /** A plain text result. */
    public data class Text(val text: String) : ToolResult {
        override fun toStringDefault(): String = text
    }

    /** A result given to the model as its JSON form. */
    public interface JSONSerializable<T : JSONSerializable<T>> : ToolResult {
        public val serializer: KSerializer<T>

        /**
         * this is cast to T unchecked, so serializer must be able to write the implementing class,
         * or encoding fails.
         */
        @Suppress("UNCHECKED_CAST")
        override fun toStringDefault(): String = Json.encodeToString(serializer, this as T)
    }
}

/**
 * Thrown when a tool cannot run with the arguments it was called with.
 */
public class ToolException(message: String) : Exception(message)

/**
 * Fails the tool call with [message].
 */
public fun fail(message: String): Nothing = throw ToolException(message)

/**
 * Fails the tool call with the message of [lazyMessage] unless [value] holds.
 */
public inline fun validate(value: Boolean, lazyMessage: () -> String) {
    /**
     * lazyMessage runs only on failure, so the message is never built when value holds.
     */
    if (!value) fail(lazyMessage())
}

/**
 * Returns [value], or fails the tool call with the message of [lazyMessage] when it is null.
 */
public inline fun <T : Any> validateNotNull(value: T?, lazyMessage: () -> String): T = value ?: fail(lazyMessage())
