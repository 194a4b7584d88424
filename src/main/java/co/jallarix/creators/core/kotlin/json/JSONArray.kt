package co.jallarix.creators.core.kotlin.json

/**
 * A JSON array.
 */
class JSONArray : ArrayList<Any?>()
