package ai.grazie.code.ml.fuzzy.resolve
