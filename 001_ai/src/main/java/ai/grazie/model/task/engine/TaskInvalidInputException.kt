package ai.grazie.model.task.engine

/**
 * Return type Nothing: always throws, so callers can use it in expression position.
 */
public fun taskInvalidInputException(message: String?, cause: Throwable? = null): Nothing =
    throw TaskInvalidInputException(message, cause)

/**
 * description is only evaluated when value is false.
 */
public fun requireOrTaskInvalidInputException(value: Boolean, description: () -> String) {
    if (!value) {
        taskInvalidInputException(description())
    }
}

/**
 * The input of a task call is not valid for the task.
 */
public class TaskInvalidInputException(message: String?, cause: Throwable? = null) : IllegalArgumentException(message, cause)
