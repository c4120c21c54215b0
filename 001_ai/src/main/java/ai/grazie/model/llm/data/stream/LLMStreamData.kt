package ai.grazie.model.llm.data.stream

import ai.grazie.quota.Quota
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * One piece of a model's streamed answer.
 */
@SafeJsExport
public sealed class LLMStreamData {
    /**
     * Answer text, or a piece of a call's JSON arguments. choiceIndex keeps the answers apart when
     * several choices stream at once.
     */
    public abstract val content: String
}

/** Text of the answer for choice [choiceIndex]. */
@SafeJsExport
public data class LLMStreamText(override val content: String, val choiceIndex: Int = 0) : LLMStreamData()

/**
 * A piece of a tool call: the call with [id] to tool [name] (both given in its first piece), number [index] among
 * the parallel calls of choice [choiceIndex]; [content] is a piece of its JSON arguments.
 */
@SafeJsExport
public data class LLMStreamToolCall(
    val choiceIndex: Int,
    val index: Int,
    val id: String?,
    val name: String?,
    override val content: String,
    val thoughtSignature: String? = null,
) : LLMStreamData()

/** A piece of a function call to [name] (given in its first piece); [content] is a piece of its JSON arguments. */
@SafeJsExport
public data class LLMStreamFunctionCall(val name: String?, override val content: String, val choiceIndex: Int = 0) : LLMStreamData()

/** Data about the answer rather than a part of it. */
@SafeJsExport
public abstract class LLMStreamMetaData : LLMStreamData() {
    /**
     * Empty, so code joining the content of all pieces adds nothing for metadata.
     */
    override val content: String get() = ""
}

/** The caller's quota after the request ([updated]) and what the request [spent]. */
@SafeJsExport
@Suppress("DEPRECATION")
public data class LLMStreamQuotaMetaData(val updated: Quota, val spent: Credit) : LLMStreamMetaData()

/** Choice [choiceIndex] ended for [reason], e.g. "stop" or "length". */
@SafeJsExport
public data class LLMStreamFinishMetaData(val reason: String, val choiceIndex: Int = 0) : LLMStreamMetaData()

/** Metadata of a kind this client does not know. */
@SafeJsExport
public object LLMStreamUnknownMetaData : LLMStreamMetaData()
