/*
 * Being a fun interface, it can be written as a lambda.
 */
package co.jallarix.creators.core.kotlin.io

import java.io.InputStream

/**
 * A source of data that opens a new InputStream on each call; the caller closes it.
 */
fun interface InputStreamSupplier {

    fun getInputStream(): InputStream
}
