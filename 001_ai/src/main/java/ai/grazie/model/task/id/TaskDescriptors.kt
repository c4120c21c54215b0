package ai.grazie.model.task.id

import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes

/** Something that names a task. */
public interface TaskNameDescriptor {
    /**
     * The task's name, which together with a tag forms a TaskID.
     */
    public val name: TaskName
}

/** Something that names a task variant by its tag. */
public interface TaskTagDescriptor {
    /**
     * The tag that tells this variant apart from the task's other variants.
     */
    public val tag: TaskTag

    /** A variant meant for general use. */
    public interface Stable : TaskTagDescriptor
}

/** A variant that is not listed for general use. */
public interface Hidden : TaskTagDescriptor

/** The parameters a task takes. */
public interface TaskSchemaDescriptor {
    /**
     * Every parameter the task takes, both required and optional.
     */
    public val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any?>>
}
