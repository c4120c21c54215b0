/*
 * Flattens a serializable object into query parameters: encodeElement records each property name,
 * then the value encoded next is added under that name as a string.
 */
package ai.grazie.client.common.parameters

import ai.grazie.client.common.model.QueryParameterCollection
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.modules.SerializersModule

class QueryParametersEncoder(
    private val parameters: QueryParameterCollection,
    override val serializersModule: SerializersModule = defaultSerializersModule
) : AbstractEncoder() {
    private lateinit var nextElementName: String

    override fun encodeValue(value: Any) {
        parameters.add(nextElementName, value.toString())
    }

    override fun encodeElement(descriptor: SerialDescriptor, index: Int): Boolean {
        // List items keep the enclosing property's name, so tags = [a, b] adds tags=a and tags=b.
        if (descriptor.kind != StructureKind.LIST) {
            nextElementName = descriptor.getElementName(index)
        }
        return true
    }

    /**
     * Enums are added by their serial name.
     */
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        encodeValue(enumDescriptor.getElementName(index))
    }

    /**
     * Null properties add no parameter.
     */
    override fun encodeNull() {}
}
