/*
 * Exercises IO's path, resource, copy and data helpers with small in-memory sources. Tracked and
 * the anonymous stream record close() instead of closing, which lets the tests check what each
 * call closes: copy leaves its target open, and data closes its source only when asked. The file
 * cases use a JUnit temporary directory.
 */
package co.jallarix.creators.core.kotlin.io

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.springframework.core.io.ByteArrayResource
import org.springframework.core.io.FileSystemResource
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.StringReader
import java.io.StringWriter
import java.nio.file.Path
import kotlin.io.path.writeBytes

class IOTest {

    private class Tracked(data: ByteArray) : ByteArrayInputStream(data) {
        var closed = false
        override fun close() {
            closed = true
        }
    }

    @Test
    fun `paths are normalized and give their extension`() {
        // The input is trimmed, the doubled slashes are merged, b/.. is dropped and the trailing
        // slash is removed, giving a/c.
        assertEquals("a/c", IO.getPathNormalize(" a//b/../c/ "))
        assertEquals("a/b", IO.getPathNormalize("a///b"))
        // A leading ~ before a name is dropped, while a leading ~/ becomes a leading slash.
        assertEquals("a/b", IO.getPathNormalize("~a/b"))
        assertEquals("/a/b", IO.getPathNormalize("~/a/b"))
        // A ~ right after the root slash also goes.
        assertEquals("/a", IO.getPathNormalize("/~/a"))
        // A ~ inside the path is kept.
        assertEquals("a/~b", IO.getPathNormalize("a/~b"))
        assertNull(IO.getPathNormalize("  "))
        assertNull(IO.getPathNormalize(null))
        assertEquals("txt", IO.getPathExtension(" dir//../file.txt "))
        assertNull(IO.getPathExtension("dir/file"))
    }

    @Test
    fun `resources are found by a class or a data source`() {
        assertEquals("sample", IO.getResourceAsStream("sample.txt", IOTest::class).reader().readText())
        val byClass = IO.getResource("sample.txt", IOTest::class.java)
        assertEquals("sample.txt", byClass.filename)
        assertEquals("sample", String(IO.data(byClass)))
        assertEquals("sample", String(IO.data(IO.getResource("sample.txt") { this })))
        val byData = IO.getResource("dir/data.bin") { byteArrayOf(1, 2, 3) }
        assertEquals("dir/data.bin", byData.filename)
        assertArrayEquals(byteArrayOf(1, 2, 3), IO.data(byData))
        // A missing resource fails with NullPointerException rather than returning null.
        assertThrows<NullPointerException> { IO.getResourceAsStream("missing.txt", IOTest::class) }
    }

    @Test
    fun `copy counts bytes into streams and chars into writers`() {
        val bytes = ByteArrayOutputStream()
        assertEquals(3L, IO.copy(byteArrayOf(1, 2, 3), bytes))
        assertArrayEquals(byteArrayOf(1, 2, 3), bytes.toByteArray())

        val chars = StringWriter()
        // UTF-16 adds a two-byte mark, so 12 bytes go in, yet the count is 5 because writers count
        // chars.
        assertEquals(5L, IO.copy("héllo".toByteArray(Charsets.UTF_16), chars, Charsets.UTF_16))
        assertEquals("héllo", chars.toString())

        var closed = false
        val open = object : ByteArrayOutputStream() {
            override fun close() {
                closed = true
            }
        }
        // héllo is 6 bytes in UTF-8, yet the count is 5: copying from a Reader counts the chars
        // read.
        assertEquals(5L, IO.copy(StringReader("héllo"), open))
        assertEquals("héllo", open.toString(Charsets.UTF_8))
        assertFalse(closed)
    }

    @Test
    fun `data reads whole sources and closes streams only when asked`(@TempDir dir: Path) {
        val file = dir.resolve("data.bin").apply { writeBytes(byteArrayOf(4, 5)) }
        assertArrayEquals(byteArrayOf(4, 5), IO.data(file))
        assertArrayEquals(byteArrayOf(4, 5), IO.data(FileSystemResource(file)))
        assertArrayEquals(byteArrayOf(6), IO.data(ByteArrayResource(byteArrayOf(6))))

        val kept = Tracked(byteArrayOf(7))
        // Without the flag, the stream is read to its end but stays open.
        assertArrayEquals(byteArrayOf(7), IO.data(kept))
        assertFalse(kept.closed)
        val closed = Tracked(byteArrayOf(8))
        assertArrayEquals(byteArrayOf(8), IO.data(closed, true))
        assertTrue(closed.closed)
    }
}
