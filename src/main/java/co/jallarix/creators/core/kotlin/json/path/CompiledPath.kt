/*
 * Reports a compiled path's normalized text and whether it selects one value.
 */
package co.jallarix.creators.core.kotlin.json.path

/**
 * A path spec compiled once, to be evaluated against many documents.
 */
interface CompiledPath {

    fun toPathSpec(): String

    fun isDefinite(): Boolean
}
