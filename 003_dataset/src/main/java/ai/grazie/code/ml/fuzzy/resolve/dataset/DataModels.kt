package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo

// Identifies a usage by its file path, line and column.
val UsageInfo.uniqueKey: String
    get() = "$filePath:${position.line}:${position.column}"
