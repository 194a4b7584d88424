/*
 * Joins the logging base class to the MailMessageSender contract and adds no members.
 */
package co.jallarix.creators.core.kotlin.io.mail

import co.jallarix.creators.core.kotlin.logging.AbstractLogging

abstract class AbstractMailMessageSender : AbstractLogging(), MailMessageSender {
}
