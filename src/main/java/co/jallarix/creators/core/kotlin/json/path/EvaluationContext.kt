/*
 * Every path argument comes either as text or as a CompiledPath. Every edit changes this document
 * in place before returning the context, so each call in a chain sees the earlier changes. read
 * returns null where the path matches nothing, while eval declares a non-null result. map hands
 * its function both the matched value and this context.
 */
package co.jallarix.creators.core.kotlin.json.path

import com.jayway.jsonpath.TypeRef

import kotlin.reflect.KClass

/**
 * A JSON document to read and change by path. Each change returns a context, so calls can be
 * chained.
 */
interface EvaluationContext {

    /**
     * Returns an independent copy; edits on it leave this document unchanged.
     */
    fun deep(): EvaluationContext

    fun add(path: String, data: Any): EvaluationContext

    fun add(path: CompiledPath, data: Any): EvaluationContext

    fun set(path: String, data: Any): EvaluationContext

    fun set(path: CompiledPath, data: Any): EvaluationContext

    fun put(path: String, name: String, data: Any): EvaluationContext

    fun put(path: CompiledPath, name: String, data: Any): EvaluationContext

    fun delete(path: String): EvaluationContext

    fun delete(path: CompiledPath): EvaluationContext

    /**
     * Renames the member last of the object at path to name.
     */
    fun rename(path: String, last: String, name: String): EvaluationContext

    fun rename(path: CompiledPath, last: String, name: String): EvaluationContext

    fun <T> eval(path: String, type: Class<T>): T

    fun <T> eval(path: String, type: TypeRef<T>): T

    fun <T : Any> eval(path: String, type: KClass<T>): T

    fun <T> read(path: String, type: Class<T>): T?

    fun <T> read(path: String, type: TypeRef<T>): T?

    fun <T : Any> read(path: String, type: KClass<T>): T?

    fun <T> eval(path: CompiledPath, type: Class<T>): T

    fun <T> eval(path: CompiledPath, type: TypeRef<T>): T

    fun <T : Any> eval(path: CompiledPath, type: KClass<T>): T

    fun <T> read(path: CompiledPath, type: Class<T>): T?

    fun <T> read(path: CompiledPath, type: TypeRef<T>): T?

    fun <T : Any> read(path: CompiledPath, type: KClass<T>): T?

    fun map(path: String, func: (Any, EvaluationContext) -> Any): EvaluationContext

    fun map(path: CompiledPath, func: (Any, EvaluationContext) -> Any): EvaluationContext

    /**
     * Returns the root document cast to T.
     */
    fun <T> json(): T
}
