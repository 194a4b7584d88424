/*
 * Gives implementers one property exposing the FileTypeMap used for MIME lookups.
 */
package co.jallarix.creators.core.kotlin.io.content

import javax.activation.FileTypeMap

interface FileTypeMapSupplier {

    val fileTypeMap: FileTypeMap
}
