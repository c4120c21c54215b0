package ai.grazie.model.llm.bdg

import ai.grazie.utils.mpp.money.Money

/** The [price] of [tokens] tokens. */
public data class LLMBudget<T : Money<T>>(val price: T, val tokens: Int)
