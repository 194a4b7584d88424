/*
 * Encrypts or decrypts bytes from a source into a destination, with every overload reducing to the
 * two stream-to-stream methods an implementer must supply. Sources of type URL, File, Path, Spring
 * Resource, ReadableByteChannel or InputStreamSupplier are turned into an InputStream by
 * toInputStream, and File or Path destinations into an OutputStream by toOutputStream. Each stream
 * the default methods open is closed by use once the call returns or throws, while the caller
 * keeps ownership of any InputStream or OutputStream it passes in.
 */
package co.jallarix.creators.core.kotlin.security

import co.jallarix.creators.core.kotlin.toInputStream
import co.jallarix.creators.core.kotlin.toOutputStream
import co.jallarix.creators.core.kotlin.io.InputStreamSupplier
import org.springframework.core.io.Resource
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.nio.channels.ReadableByteChannel
import java.nio.file.Path

interface CipherCopyStreams {
    /**
     * These two are the only abstract operations, and every default overload below ends in one of
     * them, so any change to their behaviour changes all of them. Any stream an overload opened is
     * closed right after they return, so an implementation should not keep data or copy for later
     * use.
     */
    fun encrypt(data: InputStream, copy: OutputStream)
    fun decrypt(data: InputStream, copy: OutputStream)

    /**
     * Only the source is opened and closed here, while copy is written to but left open, so the
     * caller must still close it.
     */
    fun encrypt(data: URL, copy: OutputStream) = toInputStream(data).use { encrypt(it, copy) }
    fun decrypt(data: URL, copy: OutputStream) = toInputStream(data).use { decrypt(it, copy) }

    fun encrypt(data: File, copy: OutputStream) = toInputStream(data).use { encrypt(it, copy) }
    fun decrypt(data: File, copy: OutputStream) = toInputStream(data).use { decrypt(it, copy) }

    fun encrypt(data: Path, copy: OutputStream) = toInputStream(data).use { encrypt(it, copy) }
    fun decrypt(data: Path, copy: OutputStream) = toInputStream(data).use { decrypt(it, copy) }

    fun encrypt(data: Resource, copy: OutputStream) = toInputStream(data).use { encrypt(it, copy) }
    fun decrypt(data: Resource, copy: OutputStream) = toInputStream(data).use { decrypt(it, copy) }

    /**
     * The channel is wrapped by toInputStream, and that wrapping stream is the one closed by use
     * after the call.
     */
    fun encrypt(data: ReadableByteChannel, copy: OutputStream) = toInputStream(data).use { encrypt(it, copy) }
    fun decrypt(data: ReadableByteChannel, copy: OutputStream) = toInputStream(data).use { decrypt(it, copy) }

    fun encrypt(data: InputStreamSupplier, copy: OutputStream) = toInputStream(data).use { encrypt(it, copy) }
    fun decrypt(data: InputStreamSupplier, copy: OutputStream) = toInputStream(data).use { decrypt(it, copy) }

    /**
     * The destination is opened first and the source inside it, so the source stream closes before
     * the destination. If opening the source or the cipher call throws, use still closes the
     * destination stream that was already opened.
     */
    fun encrypt(data: URL, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: URL, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: File, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: File, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: Path, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: Path, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: Resource, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: Resource, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: ReadableByteChannel, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: ReadableByteChannel, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: InputStreamSupplier, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: InputStreamSupplier, copy: File) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    /**
     * Path destinations follow the same nesting as the File ones, with toOutputStream(copy) opened
     * before the source.
     */
    fun encrypt(data: URL, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: URL, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: File, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: File, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: Path, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: Path, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: Resource, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: Resource, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    fun encrypt(data: ReadableByteChannel, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: ReadableByteChannel, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }

    /**
     * A source from an InputStreamSupplier is only asked for once the destination is open, so the
     * supplier is never called if opening the destination throws.
     */
    fun encrypt(data: InputStreamSupplier, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { encrypt(it, send) } }
    fun decrypt(data: InputStreamSupplier, copy: Path) = toOutputStream(copy).use { send -> toInputStream(data).use { decrypt(it, send) } }
}
