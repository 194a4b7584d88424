/*
 * Finds a MIME content type for URLs, files, paths, names, resources and stream-like data, and
 * returns the caller's `type` when nothing is found. Files, paths, names and resources are matched
 * by name through the extension map exposed as `fileTypeMap`. Readers, byte arrays, suppliers and
 * streams become an InputStream whose leading bytes are sniffed, which consumes and closes it.
 * URLs are fetched over HTTP, and only a 200 response's header is used.
 */
package co.jallarix.creators.core.kotlin.io.content

import co.jallarix.creators.core.kotlin.io.InputStreamSupplier
import co.jallarix.creators.core.kotlin.toInputStream
import org.springframework.core.io.Resource
import org.springframework.mail.javamail.ConfigurableMimeFileTypeMap
import java.io.File
import java.io.InputStream
import java.io.Reader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.nio.file.Path

/**
 * Defaults to a fresh map. Pass a configured one to add or override extension mappings.
 */
class FileTypeMapContentTypeProbe(private val mime: ConfigurableMimeFileTypeMap = ConfigurableMimeFileTypeMap()) : ContentTypeProbe {

    override val fileTypeMap: ConfigurableMimeFileTypeMap
        get() = mime

    override fun getContentType(data: URL, type: String?): String? {
        // Starts at the fallback and is replaced only by a 200 response's Content-Type. That
        // header may be null, so the final elvis restores `type`.
        var from: String? = type
        // Any failure is swallowed and leaves the fallback, including a non-HTTP URL failing the
        // cast or an I/O error while connecting.
        runCatching {
            with(data.openConnection() as HttpURLConnection) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    from = contentType
                }
                // An error status makes inputStream throw; the connection is released all the same.
                runCatching { inputStream.close() }
                disconnect()
            }
        }
        return from ?: type
    }

    override fun getContentType(data: File, type: String?): String? {
        // Matches on the file name only, and the contents are not read.
        return fileTypeMap.getContentType(data) ?: type
    }

    override fun getContentType(data: Path, type: String?): String? {
        return getContentType(data.toFile(), type)
    }

    override fun getContentType(data: Reader, type: String?): String? {
        return getContentType(data.toInputStream(), type)
    }

    override fun getContentType(name: String, type: String?): String? {
        return fileTypeMap.getContentType(name) ?: type
    }

    override fun getContentType(data: Resource, type: String?): String? {
        return fileTypeMap.getContentType(data.filename) ?: type
    }

    override fun getContentType(data: ByteArray, type: String?): String? {
        return getContentType(data.toInputStream(), type)
    }

    override fun getContentType(data: InputStream, type: String?): String? {
        // `use` closes the caller's stream even if sniffing throws. An unrecognised prefix gives
        // null and so the fallback.
        return data.use { URLConnection.guessContentTypeFromStream(it) ?: type }
    }

    override fun getContentType(data: InputStreamSupplier, type: String?): String? {
        return getContentType(data.toInputStream(), type)
    }
}
