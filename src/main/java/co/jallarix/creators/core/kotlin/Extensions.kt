/*
 * Extension functions that turn strings, byte and char buffers, files, paths, URLs, resources,
 * channels and suppliers into an InputStream or a Reader. Buffers are always read through
 * duplicate(), so the caller's position and limit stay put, and chars headed for a byte stream are
 * encoded as UTF-8. Each stream-returning function opens its source when called, and closing the
 * result is the caller's job.
 */
package co.jallarix.creators.core.kotlin

import co.jallarix.creators.core.kotlin.io.InputStreamSupplier

import java.io.File
import java.io.InputStream
import java.io.Reader
import java.net.URL
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path

import kotlin.text.Charsets

import org.apache.commons.io.input.ReaderInputStream
import org.springframework.core.io.Resource

/**
 * The trimmed text, or null when it is null or blank.
 */
fun String?.toTrimOrNull(): String? {
    // For example, " a " gives "a", and "  " trims to empty and gives null.
    return this?.trim()?.ifEmpty { null }
}

/**
 * The remaining bytes; the buffer's position is left as it was.
 */
fun ByteBuffer.toByteArray(): ByteArray {
    val data = ByteArray(remaining())
    // The duplicate shares the content but has its own position, so only the copy advances.
    duplicate().get(data)
    return data
}

/**
 * The remaining chars as UTF-8 bytes; the buffer's position is left as it was.
 */
fun CharBuffer.toByteArray(): ByteArray {
    return Charsets.UTF_8.encode(duplicate()).toByteArray()
}

fun String.toReader(): Reader {
    return reader()
}

fun ByteArray.toReader(charset: Charset): Reader {
    return toInputStream().toReader(charset)
}

fun ByteBuffer.toReader(charset: Charset): Reader {
    return toInputStream().toReader(charset)
}

/**
 * The chars pass through the charset, so those it cannot encode come back as its replacement.
 */
fun CharBuffer.toReader(charset: Charset): Reader {
    // For example, ß read through US-ASCII comes back as ?.
    return charset.encode(duplicate()).toReader(charset)
}

fun InputStream.toReader(charset: Charset): Reader {
    return reader(charset)
}

fun URL.toInputStream(): InputStream {
    return openStream()
}

fun File.toInputStream(): InputStream {
    return inputStream()
}

fun Path.toInputStream(): InputStream {
    return Files.newInputStream(this)
}

/**
 * The chars as UTF-8 bytes. The stream is buffered, so it supports mark and reset.
 */
fun Reader.toInputStream(): InputStream {
    return ReaderInputStream.builder().setReader(this).setCharset(Charsets.UTF_8).get().buffered()
}

fun Resource.toInputStream(): InputStream {
    return inputStream
}

fun ByteArray.toInputStream(): InputStream {
    return inputStream()
}

fun ByteBuffer.toInputStream(): InputStream {
    return toByteArray().toInputStream()
}

fun CharBuffer.toInputStream(): InputStream {
    return toByteArray().toInputStream()
}

fun InputStream.toInputStream(): InputStream {
    // Returns the same stream, not a copy, so generic callers can treat a stream like any other
    // source.
    return this
}

fun ReadableByteChannel.toInputStream(): InputStream {
    // Closing the returned stream closes the channel too.
    return Channels.newInputStream(this)
}

fun InputStreamSupplier.toInputStream(): InputStream {
    return getInputStream()
}
