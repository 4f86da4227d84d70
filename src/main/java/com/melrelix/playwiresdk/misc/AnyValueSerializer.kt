/*
 * Converts between JSON and plain Kotlin values. Decoding reads a JsonElement and maps it to
 * strings, numbers, booleans, maps and lists, and encoding walks such values back into a
 * JsonElement. Both directions reuse JsonElement's serializer and descriptor, so it works only
 * with the Json format.
 */
package com.melrelix.playwiresdk.misc

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Serializes [Any] values by delegating to [JsonElement] then converting to native types via a pure Kotlin `when` block.
 */
object AnyValueSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor =
        JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): Any {
        val element = decoder.decodeSerializableValue(JsonElement.serializer())
        return element.toAny()
    }

    override fun serialize(encoder: Encoder, value: Any) {
        val element = value.toJsonElement()
        encoder.encodeSerializableValue(JsonElement.serializer(), element)
    }

    /**
     * Unquoted primitives try the narrowest type first: 5 becomes an Int, 3000000000 overflows Int
     * and becomes a Long, and 1.5 becomes a Double. Quoted "true" stays a String.
     */
    private fun JsonElement.toAny(): Any = when (this) {
        // JsonNull is returned as the JsonNull object itself, because the result type cannot be
        // null. It is also a JsonPrimitive, so it is matched first.
        JsonNull -> this

        is JsonPrimitive -> if (isString) content else
                booleanOrNull ?: intOrNull ?: longOrNull ?: doubleOrNull ?: content

        is JsonObject -> mapValues { (_, v) -> v.toAny() }

        is JsonArray -> map { v -> v.toAny() }
    }

    /**
     * Map keys become strings via toString, and null entries and JsonNull become JsonNull. Any
     * other type is written as its toString text.
     */
    private fun Any.toJsonElement(): JsonElement = when (this) {
        is String -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is Map<*, *> -> JsonObject(
            entries.associate { (k, v) ->
                k.toString() to (v?.toJsonElement() ?: JsonNull)
            }
        )
        is List<*> -> JsonArray(map { v -> v?.toJsonElement() ?: JsonNull })
        // a decoded null is written back as null
        JsonNull -> JsonNull
        else -> JsonPrimitive(toString())
    }
}
