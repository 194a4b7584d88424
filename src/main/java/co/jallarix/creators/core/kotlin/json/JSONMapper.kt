/*
 * An ObjectMapper configured once in its constructor, so every reader and writer it makes inherits
 * these settings.
 */
package co.jallarix.creators.core.kotlin.json

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule

/**
 * Reads JSON objects and arrays, at every depth, as JSONObject and JSONArray wherever the target
 * is an untyped value, a Map or a List. [indent] switches indented output.
 */
class JSONMapper(indent: Boolean) : ObjectMapper() {

    init {
        // Without these mappings, Jackson would build LinkedHashMap and ArrayList for untyped
        // values.
        registerModule(SimpleModule().addAbstractTypeMapping(Map::class.java, JSONObject::class.java).addAbstractTypeMapping(List::class.java, JSONArray::class.java))
        configure(SerializationFeature.INDENT_OUTPUT, indent)
    }
}
