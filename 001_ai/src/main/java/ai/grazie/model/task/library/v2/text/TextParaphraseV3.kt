/*
 * Builds calls for the "text-paraphrase-v3" task. default() tags the task name with the Default
 * tag and fills task parameters from three caller strings. Each string is keyed by a descriptor
 * from the nested Schema, which also lists those descriptors in all.
 */
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated(
  message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
  replaceWith = ReplaceWith(
    expression = "ai.grazie.gen.tasks.text.paraphrase.TextParaphraseV3TaskDescriptor"
  )
)
@SafeJsExport
public object TextParaphraseV3 : TaskNameDescriptor {
  override val name: TaskName = TaskName("text-paraphrase-v3")

  /**
   * No checks are made on the strings: each is added under its Schema key, in the order text,
   * selection, lang.
   */
  public fun default(
    text: String,
    selection: String,
    lang: String,
  ): TaskCall = TaskCall(
    name.tag(Default.tag),
    TaskParameters.build {
      add(Schema.text, text);
      add(Schema.selection, selection);
      add(Schema.lang, lang)
    }
  )

  @Suppress("MemberVisibilityCanBePrivate", "unused")
  public object Schema : TaskSchemaDescriptor {
    public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

    public val selection: AttributeDescriptor.Text = AttributeDescriptor.Text("selection")

    public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

    // Holds the same three descriptors that default() adds, so an attribute added to the call
    // belongs here too.
    override val all: List<AttributeDescriptor.Text> = listOf(text, selection, lang)
  }
}
