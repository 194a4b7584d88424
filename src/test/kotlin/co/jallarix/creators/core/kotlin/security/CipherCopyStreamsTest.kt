/*
 * Tests the source and target overloads of CipherCopyStreams through a minimal AES implementation
 * and through one that always throws. The round trip encrypts from a File, a Path and a URL into a
 * File, a Path and an open stream. It then decrypts from a Resource, a channel and a supplier,
 * checking the text each time. The failure test keeps the streams the overloads opened and proves
 * they were closed, since reading or writing a closed file stream throws IOException.
 */
package co.jallarix.creators.core.kotlin.security

import co.jallarix.creators.core.kotlin.io.InputStreamSupplier
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.springframework.core.io.FileSystemResource
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.KeyGenerator
import kotlin.io.path.readText
import kotlin.io.path.writeText

class CipherCopyStreamsTest {

    /**
     * The library's caller's part: AES over the two stream methods.
     */
    private class Aes : CipherCopyStreams {
        /**
         * There is one key per instance, so only the same Aes can decrypt what it encrypted.
         */
        private val key = KeyGenerator.getInstance("AES").generateKey()

        override fun encrypt(data: InputStream, copy: OutputStream) = copy(data, copy, Cipher.ENCRYPT_MODE)

        override fun decrypt(data: InputStream, copy: OutputStream) = copy(data, copy, Cipher.DECRYPT_MODE)

        private fun copy(data: InputStream, copy: OutputStream, mode: Int) {
            // Both directions read through CipherInputStream, which emits the last block when data
            // ends, so the target needs no closing here.
            CipherInputStream(data, Cipher.getInstance("AES").apply { init(mode, key) }).copyTo(copy)
        }
    }

    @Test
    fun `a round trip over every source and target kind`(@TempDir dir: Path) {
        val aes = Aes()
        val plain = dir.resolve("plain.txt").apply { writeText("secret text") }
        val byFile = dir.resolve("file.enc").toFile()
        val byPath = dir.resolve("path.enc")
        aes.encrypt(plain.toFile(), byFile)
        aes.encrypt(plain, byPath)
        var closed = false
        val stream = object : ByteArrayOutputStream() {
            override fun close() {
                closed = true
            }
        }
        aes.encrypt(plain.toUri().toURL(), stream)
        // The stream target belongs to the caller, so the overload must not close it.
        assertFalse(closed)
        assertNotEquals("secret text", byFile.readText())

        val fromResource = ByteArrayOutputStream().also { aes.decrypt(FileSystemResource(byFile), it) }
        assertEquals("secret text", fromResource.toString(Charsets.UTF_8))
        // use closes the channel that the caller opened.
        Files.newByteChannel(byPath).use { aes.decrypt(it, dir.resolve("channel.txt")) }
        assertEquals("secret text", dir.resolve("channel.txt").readText())
        // Each call to the supplier gives a fresh stream over the ciphertext written into stream
        // earlier.
        aes.decrypt(InputStreamSupplier { stream.toByteArray().inputStream() }, dir.resolve("supplier.txt").toFile())
        assertEquals("secret text", dir.resolve("supplier.txt").readText())
    }

    @Test
    fun `source and File target are closed when encrypting throws`(@TempDir dir: File) {
        val opened = mutableListOf<Any>()
        val failing = object : CipherCopyStreams {
            // Keeps the streams it was given, then fails before reading any.
            override fun encrypt(data: InputStream, copy: OutputStream) {
                opened += data
                opened += copy
                throw IOException("no key")
            }

            override fun decrypt(data: InputStream, copy: OutputStream) = Unit
        }
        val source = File(dir, "plain.txt").apply { writeText("secret") }
        assertThrows<IOException> { failing.encrypt(source, File(dir, "copy.enc")) }
        assertThrows<IOException> { (opened[0] as InputStream).read() }
        assertThrows<IOException> { (opened[1] as OutputStream).write(1) }
    }
}
