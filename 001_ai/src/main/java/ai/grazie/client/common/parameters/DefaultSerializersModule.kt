package ai.grazie.client.common.parameters

import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/** The serializers module query parameters are encoded with by default. */
val defaultSerializersModule: SerializersModule = EmptySerializersModule()
