/*
 * Declares one content-type lookup for each kind of source: a URL, file, path, name, resource,
 * byte array, stream, reader or supplier. In every overload, type is the value returned on a miss,
 * so passing null means a miss comes back as null.
 */
package co.jallarix.creators.core.kotlin.io.content

import co.jallarix.creators.core.kotlin.io.InputStreamSupplier
import org.springframework.core.io.Resource
import java.io.File
import java.io.InputStream
import java.io.Reader
import java.net.URL
import java.nio.file.Path

/**
 * Finds the content type of data; each method returns the given type when it finds none.
 */
interface ContentTypeProbe : FileTypeMapSupplier {

    fun getContentType(data: URL, type: String?): String?

    fun getContentType(data: File, type: String?): String?

    fun getContentType(data: Path, type: String?): String?

    fun getContentType(data: Reader, type: String?): String?

    fun getContentType(name: String, type: String?): String?

    fun getContentType(data: Resource, type: String?): String?

    fun getContentType(data: ByteArray, type: String?): String?

    fun getContentType(data: InputStream, type: String?): String?

    fun getContentType(data: InputStreamSupplier, type: String?): String?
}
