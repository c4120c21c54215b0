package ai.jetbrains.code.prompt.concepts.time.prompt

import java.time.LocalDate

/** Today's date in ISO form (e.g. 2025-06-30), for prompts that tell the model the date. */
fun date(): String = LocalDate.now().toString()
