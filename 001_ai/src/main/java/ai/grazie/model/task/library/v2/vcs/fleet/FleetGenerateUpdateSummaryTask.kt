/*
 * Builds a TaskCall for the Fleet update-summary task. default puts a list of VcsCommit values
 * into TaskParameters under the nested Schema's commits attribute and pairs them with the task
 * name tagged by Default.tag.
 */
package ai.grazie.model.task.library.v2.vcs.fleet

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.vcs.VcsCommit
import ai.grazie.model.task.library.vcs.attributes.VcsCommitListAttr
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.vcs.fleet.generateUpdateSummary.VcsGenerateUpdateSummaryFleetTaskDescriptor")
)
@SafeJsExport
object FleetGenerateUpdateSummaryTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-generate-update-summary-fleet")

    fun default(commits: List<VcsCommit>): TaskCall =
        TaskCall(
            name.tag(Default.tag),
            TaskParameters.build {
                // Schema.commits is the same descriptor object listed in Schema.all, so the
                // parameter built here and the schema's declared attribute share one key.
                add(Schema.commits, commits)
            }
        )

    object Schema : TaskSchemaDescriptor {
        val commits = VcsCommitListAttr("commits")

        // Holds only commits; an attribute added to Schema but left out of this list would not
        // appear in all.
        override val all: List<VcsCommitListAttr> = listOf(commits)
    }
}
