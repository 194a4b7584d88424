package co.jallarix.creators.core.kotlin.io.mail

/**
 * Sends mail messages; an implementation declares how.
 */
interface MailMessageSender {
}
