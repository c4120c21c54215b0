/*
 * Turns a code split and its collected context into a JSON string. Paths are made relative to a
 * root and written with forward slashes. Context items keep their order and can be cut off by a
 * total content-length budget. Each item is labelled with a readable description of the picker
 * that chose it.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.features.common.cli.completion.splitting.toJsonStringBasic
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.PickerKey
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.scorer.MetricKey
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

public fun SplitAndContext.toJsonString(root: Path, language: Language, contentLengthLimit: Int): String {
    return toJsonObject(this, root, language, contentLengthLimit).toJsonStringBasic()
}

private fun toJsonObject(split: SplitAndContext, root: Path, language: Language, contentLengthLimit: Int) =
    SplitAndContextJson(
        root.relativize(split.split.path).invariantSeparatorsPathString,
        split.split.parts.prefix,
        split.split.parts.middle,
        split.split.parts.suffix,
        toJsonObjects(split.contextItems, root, language, contentLengthLimit),
        CodeEngineSplitAndContextPayloadJson(
            type = split.split.type,
            language = language.name,
            codeEngineVersion = CODE_ENGINE_VERSION,
            collectingContextDurationMs = split.collectingContextDuration.inWholeMilliseconds,
            failed = split.failed,
        )
    )

private fun toJsonObjects(items: List<CollectedContext<Path>>, root: Path, language: Language, contentLengthLimit: Int) =
    if (contentLengthLimit < 0) { // unlimited
        items.map { toJsonObject(it, root, language) }
    } else {
        var currentContentLength = 0
        // Because the sequence is lazy, it stops at the first item that pushes the total over the
        // limit, and any later items are dropped as well. For example, with limit 100 and lengths
        // 60, 30, 20, the totals are 60, 90 and 110, so the first two items are kept.
        items.asSequence()
            .map { toJsonObject(it, root, language) }
            .takeWhile {
                currentContentLength += it.content.length
                return@takeWhile currentContentLength <= contentLengthLimit
            }
            .toList()
    }

/**
 * The kind label joins origin and type name with no separator.
 */
private fun toJsonObject(ctx: CollectedContext<Path>, root: Path, language: Language) = ContextItemJson(
    root.relativize(ctx.path).invariantSeparatorsPathString,
    ctx.content,
    language.name,
    ctx.origin + ctx.type.name,
    describePicker(ctx[PickerKey])
)

/**
 * ByContextTypePicker labels come from which of comparator and limit are set, so a limit of 5 with
 * a comparator gives "Top-5 " followed by the type name. An unrecognised non-null picker throws.
 */
private fun describePicker(picker: ContextPicker<*>?) = when {
    picker is ByContextTypePicker -> buildString {
        when {
            picker.comparator == null && picker.limit == null -> append("All ")
            picker.comparator == null -> append("First ${picker.limit} ")
            picker.limit == null -> append("Descending ")
            else -> append("Top-${picker.limit} ")
        }
        append("${picker.type.name}")
    }
    // For example, postSortLimit 3, preSortLimit 10 and threshold 0.5 give "Top-3 among first 10
    // passed 0.5 by " followed by the metric name.
    picker is MetricFilteringSortingPicker -> buildString {
        when(picker.postSortLimit) {
            null -> append("Descending ")
            else -> append("Top-${picker.postSortLimit} ")
        }

        if (picker.preSortLimit != null) append("among first ${picker.preSortLimit} ")

        if (picker.threshold != null) append("passed ${picker.threshold} ")

        append("by ${describeMetricKey(picker.metricKey)}")
    }
    picker == allContextPicker() -> "All"
    picker == null -> null
    else -> error("Unexpected picker: $picker")
}

/**
 * A key class named FooKey yields "Foo", and a class with no simple name yields "UnknownMetric".
 */
private fun describeMetricKey(metricKey: MetricKey<*>) =
    metricKey::class.simpleName
        ?.removeSuffix("Key")
        ?: "UnknownMetric"
