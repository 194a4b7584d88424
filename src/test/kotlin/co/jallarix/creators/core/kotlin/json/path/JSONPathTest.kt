/*
 * Tests JSONPath contexts built from text, bytes and a file, along with their edits, their deep
 * copies and compiled paths. The edit test chains every kind of change on one document, then
 * checks that a deep copy can be changed without touching the original.
 */
package co.jallarix.creators.core.kotlin.json.path

import co.jallarix.creators.core.kotlin.json.JSONArray
import co.jallarix.creators.core.kotlin.json.JSONObject
import com.jayway.jsonpath.InvalidPathException
import com.jayway.jsonpath.TypeRef
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class JSONPathTest {

    private val text = """{"a":{"b":[1,{"c":"x"}]}}"""

    @Test
    fun `reads give JSONObject and JSONArray at every depth`(@TempDir dir: Path) {
        val file = dir.resolve("doc.json").apply { writeText(text) }.toFile()
        // All three sources must give the same typed tree.
        for (context in listOf(JSONPath.path(text), JSONPath.path(text.toByteArray()), JSONPath.path(file))) {
            val root = context.json<Any>()
            assertInstanceOf(JSONObject::class.java, root)
            val a = assertInstanceOf(JSONObject::class.java, (root as Map<*, *>)["a"])
            val b = assertInstanceOf(JSONArray::class.java, a["b"])
            assertInstanceOf(JSONObject::class.java, b[1])
            // Typed reads of Map and List also come back as JSONObject and JSONArray.
            assertInstanceOf(JSONObject::class.java, context.read("$.a", Map::class))
            assertInstanceOf(JSONArray::class.java, context.eval("$.a.b", List::class.java))
            assertNull(context.read("$.missing", String::class))
            assertEquals("x", context.read(JSONPath.compile("$.a.b[1].c"), object : TypeRef<String>() {}))
        }
    }

    @Test
    fun `edits change the document and map sees the context`() {
        // b becomes [1,2], c becomes y, a gets d=3, removing b[0] leaves [2], c is renamed e, and
        // map turns d into 3 + 2 = 5.
        val context = JSONPath.path("""{"a":{"b":[1]},"c":"x"}""")
            .add("$.a.b", 2)
            .set("$.c", "y")
            .put(JSONPath.compile("$.a"), "d", 3)
            .delete("$.a.b[0]")
            .rename("$", "c", "e")
            .map("$.a.d") { data, it -> data as Int + it.eval("$.a.b[0]", Int::class) }
        // assertEquals compares by map and list equality, so the plain mapOf and listOf values
        // match JSONObject and JSONArray.
        assertEquals(mapOf("a" to mapOf("b" to listOf(2), "d" to 5), "e" to "y"), context.json<Map<String, Any?>>())
        // Edits on the deep copy must not reach context, which the next assertion checks.
        val copy = context.deep().set("$.e", "z").delete("$.a.b[0]")
        assertEquals(mapOf("a" to mapOf("b" to listOf(2), "d" to 5), "e" to "y"), context.json<Map<String, Any?>>())
        assertEquals(mapOf("a" to mapOf("b" to listOf<Any>(), "d" to 5), "e" to "z"), copy.json<Map<String, Any?>>())
    }

    @Test
    fun `compile caches, normalizes and rejects invalid specs`() {
        val path = JSONPath.compile("$.a.b")
        // A second compile of the same text returns the cached instance.
        assertSame(path, JSONPath.compile("$.a.b"))
        assertEquals("$['a']['b']", path.toPathSpec())
        assertTrue(path.isDefinite())
        // A deep scan can match many values, so it is not definite.
        assertFalse(JSONPath.compile("$..b").isDefinite())
        assertThrows<InvalidPathException> { JSONPath.compile("$.a.") }
    }
}
