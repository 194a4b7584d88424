package co.jallarix.creators.core.kotlin.json

/**
 * A JSON object: its members in the order they were put.
 */
class JSONObject : LinkedHashMap<String, Any?>()
