/*
 * Checks FileTypeMapContentTypeProbe against names, files, sniffed bytes and URLs. The URL cases
 * use a local HttpServer with one path that answers 200 with a Content-Type header and one that
 * answers 404, plus a file: URL, so each fallback rule is hit once.
 */
package co.jallarix.creators.core.kotlin.io.content

import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

class FileTypeMapContentTypeProbeTest {

    private val probe = FileTypeMapContentTypeProbe()

    @Test
    fun `types come from names, files and sniffed bytes`(@TempDir dir: File) {
        assertEquals("image/png", probe.getContentType("a/b.png", null))
        // The file is empty, so its type can only come from its name.
        assertEquals("text/html", probe.getContentType(File(dir, "page.html").apply { writeText("") }, null))
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10)
        assertEquals("image/png", probe.getContentType(png, "fallback"))
        // Bytes that match nothing give back the fallback.
        assertEquals("fallback", probe.getContentType(byteArrayOf(1, 2, 3), "fallback"))
    }

    @Test
    fun `an HTTP URL gives the type of a 200 response and falls back otherwise`(@TempDir dir: File) {
        // Port 0 lets the system choose a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ok") {
            it.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
            it.sendResponseHeaders(200, 2)
            it.responseBody.use { body -> body.write("ok".toByteArray()) }
        }
        server.createContext("/missing") {
            // -1 tells HttpServer there is no response body.
            it.sendResponseHeaders(404, -1)
            it.close()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            assertEquals("text/plain; charset=utf-8", probe.getContentType(URL("$base/ok"), "fallback"))
            assertEquals("fallback", probe.getContentType(URL("$base/missing"), "fallback"))
            // A file: URL falls back even though the name ends in .txt.
            assertEquals("fallback", probe.getContentType(File(dir, "a.txt").apply { writeText("a") }.toURI().toURL(), "fallback"))
        } finally {
            server.stop(0)
        }
    }
}
