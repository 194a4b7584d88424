/*
 * Each toInputStream here forwards to the extension for the same source type, so it opens a new
 * stream on each call and the caller closes it.
 */
package co.jallarix.creators.core.kotlin

import co.jallarix.creators.core.kotlin.io.InputStreamSupplier

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.nio.channels.ReadableByteChannel
import java.nio.file.Files
import java.nio.file.Path

import org.springframework.core.io.Resource

/*
 * The plain forms of the extensions, for callers that pass the source or target as an argument.
 * They live apart from Extensions.kt because each has the same JVM signature as its twin there.
 */

fun toInputStream(data: URL): InputStream {
    return data.toInputStream()
}

fun toInputStream(data: File): InputStream {
    return data.toInputStream()
}

fun toInputStream(data: Path): InputStream {
    return data.toInputStream()
}

fun toInputStream(data: Resource): InputStream {
    return data.toInputStream()
}

fun toInputStream(data: ReadableByteChannel): InputStream {
    return data.toInputStream()
}

fun toInputStream(data: InputStreamSupplier): InputStream {
    return data.toInputStream()
}

fun toOutputStream(copy: File): OutputStream {
    // Creates the file or truncates an existing one.
    return copy.outputStream()
}

fun toOutputStream(copy: Path): OutputStream {
    // With no options, the file is created, or truncated if it exists, and opened for writing.
    return Files.newOutputStream(copy)
}
