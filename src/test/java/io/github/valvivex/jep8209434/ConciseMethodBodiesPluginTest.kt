/*
 * Checks that the plugin lets Gradle's compileJava accept ~> bodies. Each test writes a single
 * class p.T into a temporary project and compiles it through GradleHost. It then loads the output
 * with a fresh class loader and calls static methods by name. The second test repeats this with
 * the task's compiler set to a Java 17 toolchain.
 */
package io.github.valvivex.jep8209434

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Path
import java.util.function.IntSupplier

import org.gradle.api.tasks.compile.JavaCompile
import org.gradle.jvm.toolchain.JavaLanguageVersion
import org.gradle.jvm.toolchain.JavaToolchainService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ConciseMethodBodiesPluginTest
{
    @TempDir lateinit var projectDir : Path

    // configure gets the compileJava task before afterEvaluate, as a build script would see it.
    private fun compileAndLoad(source : String, configure : (JavaCompile) -> Unit = {}) : Class<*>
    {
        File(projectDir.toFile(), "src/main/java/p/T.java").apply { parentFile.mkdirs() }.writeText(source)
        val classes = GradleHost.compileJava(projectDir.toFile(), configure)
        return URLClassLoader(arrayOf(classes.toURI().toURL())).loadClass("p.T")
    }

    // Invokes the first public method with the given name statically, with a null receiver and
    // each Int argument boxed.
    private fun Class<*>.call(name : String, vararg args : Int) =
        methods.first { it.name == name }.invoke(null, *args.toTypedArray())

    @Test
    fun compileJavaCompilesConciseBodies()
    {
        // Semicolons inside comments and inside a lambda block must not end a concise body, and ~
        // used as complement or inside a string must not start one.
        val t = compileAndLoad("""
            package p;
            public class T {
                public static int commented() ~> 1 // not the end;
                    + /* nor; this */ 2;
                public static java.util.function.IntSupplier lambda() ~> () -> { int y = 20; return y * 2; };
                public static int neg(int x) { return ~x; }
                public static String text() ~> "a~b";
                public static int complement(int x) ~> ~x + 1;
            }
            """)

        // 1 + 2 gives 3 only if neither commented semicolon ended the body.
        assertEquals(3, t.call("commented"))
        assertEquals(40, (t.call("lambda") as IntSupplier).asInt)
        assertEquals(-1, t.call("neg", 0))
        assertEquals("a~b", t.call("text"))
        // ~5 is -6, so adding 1 gives -5.
        assertEquals(-5, t.call("complement", 5))
    }

    @Test
    fun compileJavaCompilesConciseBodiesWithJavaCompilerSet()
    {
        val t = compileAndLoad("package p; public class T { public static int f() ~> 6 * 7; }") { task ->
            task.javaCompiler.set(task.project.extensions.getByType(JavaToolchainService::class.java)
                .compilerFor { it.languageVersion.set(JavaLanguageVersion.of(17)) })
        }

        assertEquals(42, t.call("f"))
    }
}
