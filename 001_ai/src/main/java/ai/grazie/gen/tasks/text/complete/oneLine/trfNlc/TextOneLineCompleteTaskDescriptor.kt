/*
 * Turns one-line text completion params into a task call under the fixed task name, with the
 * encoded params as the call's JSON parameters.
 */
package ai.grazie.gen.tasks.text.complete.oneLine.trfNlc

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport

@TaskJsExport
object TextOneLineCompleteTaskDescriptor : TaskCallDescriptor {
	override val taskName: String = "text-one-line-complete"
	/**
	 * Throws IllegalStateException, via error, when encoding yields anything other than a JSON
	 * object.
	 */
	fun createCallData(parameters: TextOneLineCompleteTaskParams): TaskCall =
		TaskCall(
			taskName = taskName,
			parameters = kotlinx.serialization.json.Json.encodeToJsonElement(TextOneLineCompleteTaskParams.serializer(), parameters)
				.let { it as? kotlinx.serialization.json.JsonObject }
				?: error("Serialized `TextOneLineCompleteTaskParams` is not a JsonObject"),
		)
}
