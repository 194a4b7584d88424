/*
 * Gathers file-path cleanup, resource opening and stream copying helpers in one singleton. Paths
 * are cleaned by collapsing repeated slashes, normalizing with FilenameUtils and stripping a
 * leading tilde. Resources are opened either from a class-like token, resolving the name against
 * that class, or from a source object produced by a lambda. getResource wraps the opened stream in
 * DataResource, which reads it fully into memory and closes it. Every copy and data overload
 * funnels into the fast helpers or readBytes, and overloads that open their own stream close it
 * with use while leaving the caller's output open.
 */
package co.jallarix.creators.core.kotlin.io

import co.jallarix.creators.core.kotlin.toByteArray
import co.jallarix.creators.core.kotlin.toInputStream
import co.jallarix.creators.core.kotlin.toReader
import co.jallarix.creators.core.kotlin.toTrimOrNull

import com.fasterxml.jackson.core.type.TypeReference
import com.jayway.jsonpath.TypeRef

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.lang.reflect.Type
import java.net.URL
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset
import java.nio.file.Path

import kotlin.jvm.JvmStatic
import kotlin.reflect.KClass
import kotlin.text.Charsets

import org.apache.commons.io.FilenameUtils
import org.springframework.core.ParameterizedTypeReference
import org.springframework.core.io.ByteArrayResource
import org.springframework.core.io.Resource

object IO {

    const val EXT_SEPARATOR_CHAR = '.'

    const val SINGLE_PREFIX_CHAR = '~'

    const val UNX_SEPARATOR_CHAR = '/'

    const val STD_BUFFERING_SIZE = 4096

    const val SINGLE_TILDE = "~"

    const val SINGLE_SLASH = "/"

    const val DOUBLE_SLASH = "//"

    const val TILDE_PREFIX = "~/"

    const val PREFIX_TILDE = "/~"

    /**
     * Collapses runs of slashes by recursing until no "//" is left; each pass shortens the string,
     * so it ends. Example: "a///b" becomes "a//b" after one replace, then "a/b" on the next call.
     */
    internal fun patch(path: String): String {
        val trimmed = path.trim()
        return if (trimmed.contains(DOUBLE_SLASH)) {
            patch(trimmed.replace(DOUBLE_SLASH, SINGLE_SLASH))
        } else {
            trimmed
        }
    }

    @JvmStatic
    fun getPathExtension(path: String?): String? {
        val normalized = getPathNormalize(path)
        return if (normalized != null) {
            FilenameUtils.getExtension(normalized).toTrimOrNull()
        } else {
            null
        }
    }

    @JvmStatic
    fun getPathNormalize(path: String?): String? {
        val trimmed = path.toTrimOrNull()
        if (trimmed != null) {
            val norm = FilenameUtils.normalizeNoEndSeparator(patch(trimmed), true).toTrimOrNull()
            if (norm != null && norm.indexOf(SINGLE_PREFIX_CHAR) != -1) {
                if (norm.startsWith(SINGLE_TILDE))
                    return getPathNormalize(norm.substring(1))
                if (norm.startsWith(TILDE_PREFIX))
                    return getPathNormalize(norm.substring(2))
                if (norm.startsWith(PREFIX_TILDE))
                    return getPathNormalize("$UNX_SEPARATOR_CHAR" + norm.substring(2))
            }
            return norm
        }
        return null
    }

    @JvmStatic
    fun getResourceAsStream(name: String, kind: Type): InputStream {
        return getResourceAsStream(name, kind as Class<*>)
    }

    @JvmStatic
    fun getResourceAsStream(name: String, kind: Class<*>): InputStream {
        return kind.getResourceAsStream(name)
    }

    @JvmStatic
    fun getResourceAsStream(name: String, kind: KClass<*>): InputStream {
        return getResourceAsStream(name, kind.java)
    }

    @JvmStatic
    fun getResourceAsStream(name: String, kind: TypeRef<*>): InputStream {
        return getResourceAsStream(name, kind.type)
    }

    @JvmStatic
    fun getResourceAsStream(name: String, kind: TypeReference<*>): InputStream {
        return getResourceAsStream(name, kind.type)
    }

    @JvmStatic
    fun getResourceAsStream(name: String, kind: ParameterizedTypeReference<*>): InputStream {
        return getResourceAsStream(name, kind.type)
    }

    /**
     * block : () -> Any - URL | File | Path | Reader | Resource | ByteArray | ByteBuffer | CharBuffer | InputStream | ReadableByteChannel | InputStreamSupplier | Class<*> | KClass<*> | TypeRef<*> | TypeReference<*> | ParameterizedTypeReference<*> | Any ==> InputStream
     */
    @JvmStatic
    fun getResourceAsStream(name: String, block: () -> Any): InputStream {
        // Branches are tried top to bottom, and the first match wins. Source objects are turned
        // into a stream directly, and name is ignored for them. Type tokens look name up through
        // the class they describe. Any other value falls back to its runtime class, so a String
        // result resolves name relative to java.lang.
        return when (val kind = block()) {
            is URL -> kind.toInputStream()
            is File -> kind.toInputStream()
            is Path -> kind.toInputStream()
            is Reader -> kind.toInputStream()
            is Resource -> kind.toInputStream()
            is ByteArray -> kind.toInputStream()
            is ByteBuffer -> kind.toInputStream()
            is CharBuffer -> kind.toInputStream()
            is InputStream -> kind.toInputStream()
            is ReadableByteChannel -> kind.toInputStream()
            is InputStreamSupplier -> kind.toInputStream()
            is Class<*> -> getResourceAsStream(name, kind)
            is KClass<*> -> getResourceAsStream(name, kind)
            is TypeRef<*> -> getResourceAsStream(name, kind)
            is TypeReference<*> -> getResourceAsStream(name, kind)
            is ParameterizedTypeReference<*> -> getResourceAsStream(name, kind)
            else -> getResourceAsStream(name, kind.javaClass)
        }
    }

    @JvmStatic
    fun getResource(name: String, kind: Type): Resource {
        // The stream is read to the end and closed inside the DataResource constructor. The
        // returned Resource therefore holds the bytes in memory and can be read repeatedly.
        return DataResource(name, getResourceAsStream(name, kind))
    }

    @JvmStatic
    fun getResource(name: String, kind: Class<*>): Resource {
        return DataResource(name, getResourceAsStream(name, kind))
    }

    @JvmStatic
    fun getResource(name: String, kind: KClass<*>): Resource {
        return DataResource(name, getResourceAsStream(name, kind))
    }

    @JvmStatic
    fun getResource(name: String, kind: TypeRef<*>): Resource {
        return DataResource(name, getResourceAsStream(name, kind))
    }

    @JvmStatic
    fun getResource(name: String, kind: TypeReference<*>): Resource {
        return DataResource(name, getResourceAsStream(name, kind))
    }

    @JvmStatic
    fun getResource(name: String, kind: ParameterizedTypeReference<*>): Resource {
        return DataResource(name, getResourceAsStream(name, kind))
    }

    /**
     * block : () -> Any - URL | File | Path | Reader | Resource | ByteArray | ByteBuffer | CharBuffer | InputStream | ReadableByteChannel | InputStreamSupplier | Class<*> | KClass<*> | TypeRef<*> | TypeReference<*> | ParameterizedTypeReference<*> | Any ==> Resource
     */
    @JvmStatic
    fun getResource(name: String, block: () -> Any): Resource {
        return DataResource(name, getResourceAsStream(name, block))
    }

    @JvmStatic
    fun copy(input: ByteArray, output: OutputStream): Long {
        return fast(input, output)
    }

    @JvmStatic
    fun copy(input: InputStream, output: OutputStream): Long {
        return fast(input, output)
    }

    @JvmStatic
    fun copy(input: String, output: OutputStream): Long {
        return fast(input.toByteArray(), output)
    }

    @JvmStatic
    fun copy(input: ByteBuffer, output: OutputStream): Long {
        return fast(input.toByteArray(), output)
    }

    @JvmStatic
    fun copy(input: CharBuffer, output: OutputStream): Long {
        return fast(input.toByteArray(), output)
    }

    @JvmStatic
    fun copy(input: URL, output: OutputStream): Long {
        // The stream opened here is closed by use even if copying throws. output stays open for
        // the caller.
        return input.toInputStream().use {
            copy(it, output)
        }
    }

    @JvmStatic
    fun copy(input: File, output: OutputStream): Long {
        return input.toInputStream().use {
            copy(it, output)
        }
    }

    @JvmStatic
    fun copy(input: Path, output: OutputStream): Long {
        return input.toInputStream().use {
            copy(it, output)
        }
    }

    @JvmStatic
    fun copy(input: Resource, output: OutputStream): Long {
        return input.toInputStream().use {
            copy(it, output)
        }
    }

    @JvmStatic
    fun copy(input: InputStreamSupplier, output: OutputStream): Long {
        return input.toInputStream().use {
            copy(it, output)
        }
    }

    @JvmStatic
    fun copy(input: ReadableByteChannel, output: OutputStream): Long {
        return input.toInputStream().use {
            copy(it, output)
        }
    }

    @JvmStatic
    fun copy(input: Reader, output: Writer): Long {
        return fast(input, output, false)
    }

    @JvmStatic
    fun copy(input: String, output: Writer): Long {
        return copy(input.toReader(), output)
    }

    @JvmStatic
    fun copy(input: ByteArray, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return copy(input.toReader(charset), output)
    }

    @JvmStatic
    fun copy(input: ByteBuffer, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return copy(input.toReader(charset), output)
    }

    @JvmStatic
    fun copy(input: CharBuffer, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return copy(input.toReader(charset), output)
    }

    @JvmStatic
    fun copy(input: InputStream, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return copy(input.toReader(charset), output)
    }

    @JvmStatic
    fun copy(input: URL, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return input.toInputStream().use {
            copy(it, output, charset)
        }
    }

    @JvmStatic
    fun copy(input: File, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return input.toInputStream().use {
            copy(it, output, charset)
        }
    }

    @JvmStatic
    fun copy(input: Path, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return input.toInputStream().use {
            copy(it, output, charset)
        }
    }

    @JvmStatic
    fun copy(input: Resource, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return input.toInputStream().use {
            copy(it, output, charset)
        }
    }

    @JvmStatic
    fun copy(input: Reader, output: OutputStream, charset: Charset = Charsets.UTF_8): Long {
        return fast(input, output.writer(charset), true)
    }

    @JvmStatic
    fun copy(input: InputStreamSupplier, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return input.toInputStream().use {
            copy(it, output, charset)
        }
    }

    @JvmStatic
    fun copy(input: ReadableByteChannel, output: Writer, charset: Charset = Charsets.UTF_8): Long {
        return input.toInputStream().use {
            copy(it, output, charset)
        }
    }

    @JvmStatic
    fun data(input: URL): ByteArray {
        return input.readBytes()
    }

    @JvmStatic
    fun data(input: File): ByteArray {
        return input.readBytes()
    }

    @JvmStatic
    fun data(input: Path): ByteArray {
        return data(input.toFile())
    }

    @JvmStatic
    fun data(input: InputStreamSupplier): ByteArray {
        return data(input.toInputStream(), true)
    }

    @JvmStatic
    fun data(input: ReadableByteChannel): ByteArray {
        return data(input.toInputStream(), true)
    }

    @JvmStatic
    fun data(input: Resource): ByteArray {
        // A file-backed Resource is read straight from its File. Otherwise its stream is opened
        // and closed after reading.
        return if (input.isFile) {
            data(input.file)
        } else {
            data(input.toInputStream(), true)
        }
    }

    /**
     * Reads all bytes; the stream is closed afterwards only when [close] is true.
     */
    @JvmStatic
    fun data(input: InputStream, close: Boolean = false): ByteArray {
        // With close false the caller keeps ownership of the stream. readBytes leaves it at end of
        // stream and still open.
        return if (close) {
            input.use {
                it.readBytes()
            }
        } else {
            input.readBytes()
        }
    }

    /**
     * Every InputStream-to-OutputStream copy ends here. The copy uses the default buffer of
     * InputStream.copyTo and returns the number of bytes transferred.
     */
    internal fun fast(input: InputStream, output: OutputStream): Long {
        return input.copyTo(output)
    }

    /**
     * flush is true only when the caller created the Writer around an OutputStream. In that case
     * nothing else would push its buffered output through.
     */
    internal fun fast(input: Reader, output: Writer, flush: Boolean): Long {
        val count = input.copyTo(output)
        if (flush) {
            output.flush()
        }
        return count
    }

    internal fun fast(input: ByteArray, output: OutputStream): Long {
        output.write(input)
        return input.size.toLong()
    }

    /**
     * Reading and closing input happens during construction, so the resource no longer depends on
     * the original stream. The name also serves as the ByteArrayResource description.
     */
    class DataResource(internal val name: String, input: InputStream) : ByteArrayResource(data(input, true), name) {

        /**
         * Returns the given name instead of the null filename ByteArrayResource inherits. This
         * lets callers derive a name or extension from the resource.
         */
        override fun getFilename(): String {
            return name
        }

    }

}
