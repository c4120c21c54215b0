/*
 * Builds calls for the "text-change-tone-inclusive" task. default() tags the task name with the
 * Default tag and fills task parameters from the caller's text and lang. Each value is keyed by a
 * descriptor from the nested Schema, whose all list names exactly those two descriptors.
 */
package ai.grazie.model.task.library.v2.text.changeTone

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
    expression = "ai.grazie.gen.tasks.text.changeTone.inclusive.TextChangeToneInclusiveTaskDescriptor"
  )
)
@SafeJsExport
public object TextChangeToneInclusiveTask : TaskNameDescriptor {
  override val name: TaskName = TaskName("text-change-tone-inclusive")

  /**
   * Neither string is checked: text goes in under Schema.text, then lang under Schema.lang.
   */
  public fun default(text: String, lang: String): TaskCall = TaskCall(
    name.tag(Default.tag),
    TaskParameters.build {
      add(Schema.text, text);
      add(Schema.lang, lang)
    }
  )

  @Suppress("MemberVisibilityCanBePrivate", "unused")
  public object Schema : TaskSchemaDescriptor {
    public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

    public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

    // Mirrors the two keys default() adds, so a parameter added there belongs here too.
    override val all: List<AttributeDescriptor.Text> = listOf(text, lang)
  }
}
