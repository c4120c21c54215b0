/*
 * Keeps the qwenMaxLong profile id registered as a deprecated entry whose replaceModel points at
 * QwenMax.
 */
package ai.grazie.llm.provider.alibaba.profile.models.chat

import ai.grazie.llm.provider.alibaba.profile.AlibabaLLMProfile
import ai.grazie.model.llm.profile.AlibabaProfileIDs

@Deprecated(message = "Obsolete model. Use QwenMax instead")
internal object QwenTurboLong : AlibabaLLMProfile(
    id = AlibabaProfileIDs.Chat.qwenMaxLong,
    replaceModel = QwenMax
)
