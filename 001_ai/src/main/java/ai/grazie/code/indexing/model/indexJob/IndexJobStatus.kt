package ai.grazie.code.indexing.model.indexJob

import kotlinx.serialization.Serializable

/** Where an index job is: scheduled, claimed and running, or completed with or without success. */
@Serializable
enum class IndexJobStatus { SCHEDULED, IN_PROGRESS, COMPLETED, FAILED }

/** The order index jobs are listed in. */
@Serializable
enum class IndexJobOrderBy { ID }
