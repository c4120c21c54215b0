/*
 * Holds the set of task ids a service offers; `contains` is a set lookup, so `id in roster` tests
 * exact id equality.
 */
package ai.grazie.model.task.roster

import ai.grazie.model.task.id.TaskID
import kotlinx.serialization.Serializable

/**
 * The task variants a service offers.
 */
@Serializable
public data class TasksRoster(val ids: Set<TaskID>) {
    public operator fun contains(id: TaskID): Boolean = id in ids

    public companion object {
        public fun of(ids: Set<TaskID>): TasksRoster = TasksRoster(ids)
    }
}
