package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.files.model.TextRange

/** Caret offset in the file of a context path. */
val OffsetKey: DataHolder.Key<Int> = DataHolder.Key()

/** The snippet a context was cut to. */
val CodeSnippetKey: DataHolder.Key<String> = DataHolder.Key()

/** Where the snippet lies in its file. */
val CodeSnippetRangeKey: DataHolder.Key<TextRange> = DataHolder.Key()

/** Whole text of the file a snippet was cut from. */
val FileContentKey: DataHolder.Key<String> = DataHolder.Key()

/** The picker that chose a context. */
val PickerKey: DataHolder.Key<ContextPicker<*>> = DataHolder.Key()
