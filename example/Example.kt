/*
 * Runs one demonstration per library area and prints each result, from path cleanup and resource
 * lookup through copying, JSONPath edits and content-type probing to an AES round trip and a
 * logging mail sender. All file work happens in one temporary directory, made first and deleted
 * last, and later steps reuse the note.txt written in step 2. Aes supplies only the two stream
 * methods; the file and path overloads called in step 8 come from CipherCopyStreams.
 */
import co.jallarix.creators.core.kotlin.io.IO
import co.jallarix.creators.core.kotlin.io.content.FileTypeMapContentTypeProbe
import co.jallarix.creators.core.kotlin.io.mail.AbstractMailMessageSender
import co.jallarix.creators.core.kotlin.json.path.JSONPath
import co.jallarix.creators.core.kotlin.security.CipherCopyStreams
import org.apache.commons.io.output.CloseShieldOutputStream
import org.springframework.mail.javamail.ConfigurableMimeFileTypeMap
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.StringWriter
import java.nio.file.Files
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/** The caller's part of CipherCopyStreams: AES with a key made here. */
class Aes(private val key: SecretKey) : CipherCopyStreams {
    /**
     * A new Cipher is made and initialized on every call, so encrypt and decrypt never share
     * cipher state.
     */
    private fun cipher(mode: Int) = Cipher.getInstance("AES").apply { init(mode, key) }

    // The shield keeps copy open when the cipher stream is closed to write its last block.
    override fun encrypt(data: InputStream, copy: OutputStream) {
        CipherOutputStream(CloseShieldOutputStream.wrap(copy), cipher(Cipher.ENCRYPT_MODE)).use { data.copyTo(it) }
    }

    override fun decrypt(data: InputStream, copy: OutputStream) {
        // The last block comes out when data reaches its end, so nothing needs closing here;
        // neither stream is closed.
        CipherInputStream(data, cipher(Cipher.DECRYPT_MODE)).copyTo(copy)
    }
}

/** A mail sender that only logs. */
class LoggingMailSender : AbstractMailMessageSender() {
    fun send(to: String) = logger.info("would send a message to $to")
}

fun main() {
    val dir = Files.createTempDirectory("example")

    // 1. paths
    val untidy = " ~/docs//drafts/../report.final.TXT "
    println("1. normalize: ${IO.getPathNormalize(untidy)}, extension: ${IO.getPathExtension(untidy)}")

    // 2. resources
    val types = IO.getResource("mime.types", ConfigurableMimeFileTypeMap::class)
    println("2. ${types.filename} by a class: ${IO.data(types).size} bytes")
    val file = dir.resolve("note.txt").toFile().apply { writeText("hello, world") }
    // The name is kept as given, so filename is notes/note.txt, while the bytes come from the File
    // the lambda returns.
    val fromData = IO.getResource("notes/note.txt") { file }
    println("   ${fromData.filename} from a File: ${String(IO.data(fromData))}")

    // 3. copy
    val out = ByteArrayOutputStream()
    // Templates evaluate left to right, so both copies run before out is printed: 4 bytes, then
    // 12, giving texthello, world.
    println("3. copied ${IO.copy("text", out)} bytes of a String and ${IO.copy(file, out)} of a File: $out")
    val writer = StringWriter()
    // Each of the five ISO-8859-1 bytes of grüße decodes to one char, so the count is 5.
    val count = IO.copy("grüße".toByteArray(Charsets.ISO_8859_1), writer, Charsets.ISO_8859_1)
    println("   copied $count chars of ISO-8859-1 bytes into a Writer: $writer")

    // 4. data
    println("4. data of a Path: ${IO.data(file.toPath()).size} bytes")

    // 5. JSONPath
    val json = JSONPath.path("""{"user":{"name":"ada","tags":["a"]},"age":36}""")
    println("5. name: ${json.read("$.user.name", String::class)}, user: ${json.read("$.user", Any::class)?.javaClass?.simpleName}")
    // Edits apply in order to the same document: name becomes Ada, id 7 is added, tags gets b, age
    // goes, tags is renamed labels, and id becomes 42. Renaming before the add, or mapping before
    // the put, would target a path that no longer exists or does not exist yet.
    json.set("$.user.name", "Ada").put("$.user", "id", 7).add("$.user.tags", "b")
        .delete("$.age").rename("$.user", "tags", "labels").map("$.user.id") { id, _ -> id as Int * 6 }
    println("   edited: ${json.json<Any>()}")

    // 6. compile
    val compiled = JSONPath.compile("$.user.labels[*]")
    // The wildcard makes the path indefinite.
    println("6. spec: ${compiled.toPathSpec()}, definite: ${compiled.isDefinite()}")

    // 7. content types
    val probe = FileTypeMapContentTypeProbe()
    val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
    println("7. report.pdf: ${probe.getContentType("report.pdf", null)}, note.txt: ${probe.getContentType(file, null)}, PNG bytes: ${probe.getContentType(png, null)}")

    // 8. CipherCopyStreams
    val aes = Aes(KeyGenerator.getInstance("AES").generateKey())
    val secret = dir.resolve("note.enc")
    aes.encrypt(file, secret)
    val back = ByteArrayOutputStream().also { aes.decrypt(secret, it) }
    println("8. encrypted ${Files.size(secret)} bytes; the text came back: ${back.toString(Charsets.UTF_8) == file.readText()}")

    // 9. mail sender's logger
    println("9. a mail sender logs:")
    LoggingMailSender().send("ada@example.com")

    dir.toFile().deleteRecursively()
}
