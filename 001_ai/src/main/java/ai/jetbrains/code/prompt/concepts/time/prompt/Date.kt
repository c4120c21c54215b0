package ai.jetbrains.code.prompt.concepts.time.prompt

import java.time.LocalDate

/**
 * Today's date in ISO form, e.g. `2025-03-14`, for telling a model the current date.
 */
fun date(): String = LocalDate.now().toString()
