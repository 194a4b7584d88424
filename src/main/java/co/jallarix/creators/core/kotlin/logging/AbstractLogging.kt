/*
 * javaClass is the runtime class, so each subclass logs under its own name rather than this one's.
 */
package co.jallarix.creators.core.kotlin.logging

import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory

/**
 * Gives each subclass a logger named after its concrete class.
 */
abstract class AbstractLogging {

    protected val logger: Log = LogFactory.getLog(javaClass)
}
