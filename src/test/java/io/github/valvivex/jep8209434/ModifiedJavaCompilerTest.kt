/*
 * Exercises the javac wrapper directly, without Gradle. One test compiles a two-file source tree
 * through the wrapped system compiler and runs the result. The other checks which objects the wrap
 * functions replace: a SOURCE file object is wrapped, null stays null, and CLASS or OTHER file
 * objects come back unchanged.
 */
package io.github.valvivex.jep8209434

import java.io.File
import java.net.URI
import java.net.URLClassLoader
import java.nio.file.Path
import javax.tools.JavaFileObject.Kind
import javax.tools.SimpleJavaFileObject
import javax.tools.ToolProvider

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ModifiedJavaCompilerTest
{
    @TempDir lateinit var dir : Path

    @Test
    fun wrappedCompilerCompilesPathSourceAndSourcePathLookups()
    {
        val src = dir.resolve("src").toFile()
        File(src, "q/B.java").apply { parentFile.mkdirs() }.writeText("package q; public class B { public static int twice(int x) ~> x * 2; }")
        val c = File(src, "r/C.java").apply { parentFile.mkdirs() }
        // B.twice also uses ~>, so this call compiles only if sources that javac finds on the
        // source path are rewritten as well. f then returns 20 * 2 + 2 = 42.
        c.writeText("package r; public class C { public static int f() ~> q.B.twice(20) + 2; }")
        val out = dir.resolve("out").toFile()

        val compiler = ModifiedJavaCompiler.wrap(ToolProvider.getSystemJavaCompiler())
        val fileManager = compiler.getStandardFileManager(null, null, null)
        // Only C is passed as a compilation unit; B is reached through -sourcepath.
        val units = fileManager.getJavaFileObjects(c.toPath()).toMutableList()
        val options = mutableListOf("-d", out.path, "-sourcepath", src.path)

        assertTrue(compiler.getTask(null, fileManager, null, options, null, units).call())
        assertEquals(42, URLClassLoader(arrayOf(out.toURI().toURL())).loadClass("r.C").getMethod("f").invoke(null))
    }

    @Test
    fun wrappingRules()
    {
        // An anonymous subclass is needed because SimpleJavaFileObject's constructor is protected.
        fun fileObject(name : String, kind : Kind) = object : SimpleJavaFileObject(URI.create("string:///$name"), kind) {}
        val source = ModifiedJavaFileObject.wrap(fileObject("A.java", Kind.SOURCE))!!
        val classFile = fileObject("A.class", Kind.CLASS)
        val other = fileObject("A.txt", Kind.OTHER)

        assertNull(ModifiedJavaFileObject.wrap(null))
        assertTrue(source is ModifiedJavaFileObject)
        // Wrapping an already wrapped object returns that same object, here and for the compiler
        // and file manager below.
        assertSame(source, ModifiedJavaFileObject.wrap(source))
        assertSame(classFile, ModifiedJavaFileObject.wrap(classFile))
        assertSame(other, ModifiedJavaFileObject.wrap(other))

        val compiler = ModifiedJavaCompiler.wrap(ToolProvider.getSystemJavaCompiler())
        assertSame(compiler, ModifiedJavaCompiler.wrap(compiler))
        val fileManager = compiler.getStandardFileManager(null, null, null)
        // A file manager obtained from the wrapped compiler is itself wrapped.
        assertTrue(fileManager is ModifiedStandardFileManager)
        assertSame(fileManager, ModifiedStandardFileManager.wrap(fileManager))
    }
}
