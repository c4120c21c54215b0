package ai.grazie.api.gateway.api.task

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEventSerializer
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamFunctionCall
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.data.v3.TaskStreamUnknownData
import ai.grazie.model.task.id.TaskID
import ai.grazie.utils.data.DataHolder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Endpoints of the task service: the roster of offered tasks and the streamed run of one task.
 */
public object TaskAPI {
    /** The task variants the service offers. */
    public object Roster : API {
        override val path: String = "/task/roster"
        /**
         * Only Roster sets the method to GET. The stream endpoints keep the API default.
         */
        override val httpMethod: HttpMethod = HttpMethod.Get

        @Serializable
        public data class Response(val ids: List<TaskID>)
    }

    public object Stream {
        /** One piece of a task's answer, told apart by its "type". */
        @Serializable
        public sealed class TaskData {
            /**
             * Turns a decoded piece into the stream data type that callers consume.
             */
            public abstract fun toStreamData(): TaskStreamData

            /**
             * The serial names are the "type" values on the wire. Renaming one stops pieces of
             * that type from decoding.
             */
            @Serializable
            @SerialName("Content")
            public data class Content(val content: String) : TaskData() {
                override fun toStreamData(): TaskStreamData = TaskStreamText(content)
            }

            @Serializable
            @SerialName("FunctionCall")
            public data class FunctionCall(val name: String? = null, val content: String) : TaskData() {
                override fun toStreamData(): TaskStreamData = TaskStreamFunctionCall(name, content)
            }

            /** Metadata of a kind this client does not know. */
            @Serializable
            @SerialName("Unknown")
            public class Unknown : TaskData() {
                /**
                 * Every unknown piece maps to the same empty stream value, so a new kind of piece
                 * does not break the stream.
                 */
                override fun toStreamData(): TaskStreamData = TaskStreamUnknownData()
            }
        }

        /** Runs the task [taskName]; the stream ends with an end event. */
        public class V4(taskName: String) : API {
            /**
             * taskName goes into the path as it is, so it must be a valid path segment.
             */
            override val path: String = "/task/stream/v4/$taskName"
            /**
             * The answer is read as a stream of events, not as one body.
             */
            override val isSse: Boolean = true

            @Serializable
            public data class Request(val parameters: DataHolder)

            /**
             * Unknown's serializer is handed over as the fallback for pieces whose type this
             * client does not know.
             */
            public object TaskDataSerializer : ContinuousSSEEventSerializer<TaskData>(TaskData::class, TaskData.serializer(), TaskData.Unknown.serializer())
        }

        /** Runs the task [taskName]; the stream ends with the line `end`. */
        public class V5(taskName: String) : API {
            /**
             * V5 differs from V4 only in its path and in how its stream ends. The pieces decode
             * the same way.
             */
            override val path: String = "/task/stream/v5/$taskName"
            override val isSse: Boolean = true

            @Serializable
            public data class Request(val parameters: DataHolder)

            public object TaskDataSerializer : ContinuousSSEEventSerializer<TaskData>(TaskData::class, TaskData.serializer(), TaskData.Unknown.serializer())
        }
    }
}
