/*
 * Wraps the Jayway JsonPath library so JSON from many kinds of source can be parsed into an
 * EvaluationContext, then read and edited through path expressions. Every parse uses one shared
 * configuration, built lazily around a single JSONMapper. That configuration uses Jackson
 * providers that create JSONObject and JSONArray containers, and it suppresses evaluation
 * exceptions. Path strings are compiled once and kept in a concurrent cache. Both string and
 * CompiledPath arguments go through that cache before they reach the DocumentContext. Each editing
 * method wraps the DocumentContext returned by the library in a new JSONEvaluationContext.
 */
package co.jallarix.creators.core.kotlin.json.path

import co.jallarix.creators.core.kotlin.json.JSONArray
import co.jallarix.creators.core.kotlin.json.JSONMapper
import co.jallarix.creators.core.kotlin.json.JSONObject
import co.jallarix.creators.core.kotlin.io.InputStreamSupplier
import co.jallarix.creators.core.kotlin.toInputStream

import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.DocumentContext
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.MapFunction
import com.jayway.jsonpath.Option
import com.jayway.jsonpath.TypeRef
import com.jayway.jsonpath.spi.json.JacksonJsonProvider
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider

import java.io.File
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.KClass

import org.springframework.core.io.Resource

object JSONPath {

    // Compiled paths keyed by their path spec.
    private val CACHED by lazy {
        // computeIfAbsent on this map compiles each key at most once, even when threads race.
        // Entries are never removed, so the map grows with every distinct path string.
        ConcurrentHashMap<String, JSONCompiledPath>()
    }

    private val MAPPER by lazy {
        // One mapper backs both the JSON provider and the mapping provider, so parsing and type
        // conversion share its settings.
        JSONMapper(false)
    }

    private val CONFIG by lazy {
        // With SUPPRESS_EXCEPTIONS, a path that matches nothing gives null or an empty result
        // instead of an exception, which is why the read methods return nullable values. CONFIG
        // reads MAPPER, so the first path() call builds both.
        Configuration.builder().jsonProvider(JSONJacksonProvider(MAPPER)).mappingProvider(JSONJacksonMappingProvider(MAPPER)).options(Option.SUPPRESS_EXCEPTIONS).build()
    }

    /**
     * Invalid path syntax throws from JsonPath.compile, because compiling does not go through
     * CONFIG and its suppressed exceptions.
     */
    internal fun lookup(path: String): JsonPath {
        return cached(path).compiled
    }

    /**
     * The cache key is whatever toPathSpec returns. For a JSONCompiledPath that is the library's
     * path text, which can differ from the string first given to compile, so one path may end up
     * cached under two keys.
     */
    internal fun lookup(path: CompiledPath): JsonPath {
        return lookup(path.toPathSpec())
    }

    /**
     * If compilation throws, computeIfAbsent stores nothing, and the next call tries again.
     */
    internal fun cached(path: String): JSONCompiledPath {
        return CACHED.computeIfAbsent(path) { JSONCompiledPath(it) }
    }

    @JvmStatic
    fun path(data: Any): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data, CONFIG))
    }

    @JvmStatic
    fun path(data: URL): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data, CONFIG))
    }

    @JvmStatic
    fun path(data: File): EvaluationContext {
        // File, Path, Resource, byte array, buffer and supplier inputs are first turned into an
        // InputStream by toInputStream. URL, String, InputStream and plain object inputs go to the
        // library as they are.
        return JSONEvaluationContext(JsonPath.parse(data.toInputStream(), CONFIG))
    }

    @JvmStatic
    fun path(data: java.nio.file.Path): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data.toInputStream(), CONFIG))
    }

    @JvmStatic
    fun path(data: String): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data, CONFIG))
    }

    @JvmStatic
    fun path(data: Resource): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data.toInputStream(), CONFIG))
    }

    @JvmStatic
    fun path(data: ByteArray): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data.toInputStream(), CONFIG))
    }

    @JvmStatic
    fun path(data: ByteBuffer): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data.toInputStream(), CONFIG))
    }

    @JvmStatic
    fun path(data: CharBuffer): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data.toInputStream(), CONFIG))
    }

    @JvmStatic
    fun path(data: InputStream): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data, CONFIG))
    }

    @JvmStatic
    fun path(data: InputStreamSupplier): EvaluationContext {
        return JSONEvaluationContext(JsonPath.parse(data.toInputStream(), CONFIG))
    }

    @JvmStatic
    fun compile(path: String): CompiledPath {
        return cached(path)
    }

    /**
     * Containers that the library creates through the provider, such as the list it collects for
     * an indefinite path, become JSONObject and JSONArray.
     */
    internal class JSONJacksonProvider(mapper: JSONMapper) : JacksonJsonProvider(mapper) {
        override fun createMap(): JSONObject {
            return JSONObject()
        }

        override fun createArray(): JSONArray {
            return JSONArray()
        }
    }

    internal class JSONJacksonMappingProvider(mapper: JSONMapper) : JacksonMappingProvider(mapper)

    internal class JSONCompiledPath : CompiledPath {

        internal val compiled: JsonPath

        override fun toString(): String {
            return toPathSpec()
        }

        override fun toPathSpec(): String {
            return compiled.path
        }

        /**
         * A definite path picks at most one value. An indefinite path, with wildcards, filters or
         * deep scans, yields a list.
         */
        override fun isDefinite(): Boolean {
            return compiled.isDefinite
        }

        internal constructor(compiled: JsonPath) {
            this.compiled = compiled
        }

        /**
         * Compiles at once, so a malformed path fails here rather than at evaluation.
         */
        internal constructor(path: String) : this(JsonPath.compile(path))
    }

    internal class JSONEvaluationContext : EvaluationContext {

        internal val context: DocumentContext

        internal constructor(context: DocumentContext) {
            this.context = context
        }

        override fun deep(): EvaluationContext {
            // This parses the current root value's JSON text into a new context, so changes to the
            // copy leave this document as it is.
            return path(this.context.jsonString())
        }

        /**
         * Appends data to the array at the path. The edit changes the underlying document, so call
         * deep() first to keep an unchanged copy.
         */
        override fun add(path: String, data: Any): EvaluationContext {
            return JSONEvaluationContext(this.context.add(lookup(path), data))
        }

        override fun add(path: CompiledPath, data: Any): EvaluationContext {
            return JSONEvaluationContext(this.context.add(lookup(path), data))
        }

        override fun set(path: String, data: Any): EvaluationContext {
            return JSONEvaluationContext(this.context.set(lookup(path), data))
        }

        override fun set(path: CompiledPath, data: Any): EvaluationContext {
            return JSONEvaluationContext(this.context.set(lookup(path), data))
        }

        /**
         * Adds the key name with data, or replaces it, in the object the path selects.
         */
        override fun put(path: String, name: String, data: Any): EvaluationContext {
            return JSONEvaluationContext(this.context.put(lookup(path), name, data))
        }

        override fun put(path: CompiledPath, name: String, data: Any): EvaluationContext {
            return JSONEvaluationContext(this.context.put(lookup(path), name, data))
        }

        /**
         * Removes what the path selects; with suppressed exceptions, a path that matches nothing
         * leaves the document as it is.
         */
        override fun delete(path: String): EvaluationContext {
            return JSONEvaluationContext(this.context.delete(lookup(path)))
        }

        override fun delete(path: CompiledPath): EvaluationContext {
            return JSONEvaluationContext(this.context.delete(lookup(path)))
        }

        /**
         * Renames the key last to name in the object the path selects.
         */
        override fun rename(path: String, last: String, name: String): EvaluationContext {
            return JSONEvaluationContext(this.context.renameKey(lookup(path), last, name))
        }

        override fun rename(path: CompiledPath, last: String, name: String): EvaluationContext {
            return JSONEvaluationContext(this.context.renameKey(lookup(path), last, name))
        }

        /**
         * The eval and read methods make the same library call and differ only in declared
         * nullability. read's T? matches the null that the suppressed configuration gives for a
         * missing definite path.
         */
        override fun <T> eval(path: String, type: Class<T>): T {
            return this.context.read(lookup(path), type)
        }

        override fun <T> eval(path: String, type: TypeRef<T>): T {
            return this.context.read(lookup(path), type)
        }

        /**
         * The KClass is passed to the library as its Java class.
         */
        override fun <T : Any> eval(path: String, type: KClass<T>): T {
            return this.context.read(lookup(path), type.java)
        }

        override fun <T> read(path: String, type: Class<T>): T? {
            return this.context.read<T>(lookup(path), type)
        }

        override fun <T> read(path: String, type: TypeRef<T>): T? {
            return this.context.read<T>(lookup(path), type)
        }

        override fun <T : Any> read(path: String, type: KClass<T>): T? {
            return this.context.read(lookup(path), type.java)
        }

        override fun <T> eval(path: CompiledPath, type: Class<T>): T {
            return this.context.read(lookup(path), type)
        }

        override fun <T> eval(path: CompiledPath, type: TypeRef<T>): T {
            return this.context.read(lookup(path), type)
        }

        override fun <T : Any> eval(path: CompiledPath, type: KClass<T>): T {
            return this.context.read(lookup(path), type.java)
        }

        override fun <T> read(path: CompiledPath, type: Class<T>): T? {
            return this.context.read<T>(lookup(path), type)
        }

        override fun <T> read(path: CompiledPath, type: TypeRef<T>): T? {
            return this.context.read<T>(lookup(path), type)
        }

        override fun <T : Any> read(path: CompiledPath, type: KClass<T>): T? {
            return this.context.read(lookup(path), type.java)
        }

        /**
         * The library calls func on each value the path matches and stores the result in place of
         * that value. func receives this context, not the one returned.
         */
        override fun map(path: String, func: (Any, EvaluationContext) -> Any): EvaluationContext {
            return JSONEvaluationContext(this.context.map(lookup(path), mapper(func, this)))
        }

        override fun map(path: CompiledPath, func: (Any, EvaluationContext) -> Any): EvaluationContext {
            return JSONEvaluationContext(this.context.map(lookup(path), mapper(func, this)))
        }

        @Suppress("UNCHECKED_CAST")
        override fun <T> json(): T {
            return this.context.json<Any>() as T
        }

        companion object {
            // Adapts the function to a MapFunction that receives this evaluation context instead of the configuration.
            private fun mapper(func: (Any, EvaluationContext) -> Any, context: EvaluationContext): MapFunction {
                // The library's Configuration argument is dropped.
                return MapFunction { data: Any, _: Configuration ->
                    func(data, context)
                }
            }
        }
    }
}
