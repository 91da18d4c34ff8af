package io.github.valvivex.jep8209434

// Stand-in for Gradle, the host that loads this plugin and cannot be installed here. It plays
// Gradle's part and no more: a ProjectBuilder project with `java` and the plugin applied by its
// id, the javac factory a distribution gives, afterEvaluate, the compile task's history, and
// compileJava's own action.

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import javax.tools.ToolProvider
import kotlin.system.exitProcess

import org.gradle.api.internal.TaskOutputsInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.project.ProjectStateInternal
import org.gradle.api.tasks.compile.JavaCompile
import org.gradle.internal.Factory
import org.gradle.testfixtures.ProjectBuilder
import org.gradle.work.InputChanges

object GradleHost
{
    /**
     * Runs compileJava of the project in projectDir and returns its classes folder. configure runs
     * as a build script would, before afterEvaluate.
     */
    fun compileJava(projectDir : File, configure : (JavaCompile) -> Unit = {}) : File
    {
        val project = ProjectBuilder.builder().withProjectDir(projectDir)
            .withGradleUserHomeDir(Files.createTempDirectory("gradle-user-home").toFile()).build()
        project.pluginManager.apply("java")
        project.pluginManager.apply("io.github.valvivex.jep8209434")
        val task = project.tasks.getByName("compileJava") as JavaCompile
        // configure runs before afterEvaluate, so the plugin sees the task as a build script
        // leaves it.
        configure(task)

        // A distribution's factory gives the running JDK's javac; reached as the plugin reaches it.
        task.invokeHiddenMethod("getCompilerTool")!!.invokeHiddenMethod("get")!!
            .getValueFromHiddenField("javaToolchain")!!.getValueFromHiddenField("compilerFactory")!!
            .setValueToHiddenField("javaHomeBasedJavaCompilerFactory", Factory { ToolProvider.getSystemJavaCompiler() })

        (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, ProjectStateInternal())

        // Non-incremental mode and an empty previous-output set make this a full first build with
        // no history.
        task.options.isIncremental = false
        (task.outputs as TaskOutputsInternal).setPreviousOutputFiles(project.files())
        // compile is not public, so it is reached reflectively; a null InputChanges goes with
        // incremental being off.
        JavaCompile::class.java.getDeclaredMethod("compile", InputChanges::class.java)
            .apply { isAccessible = true }.invoke(task, null as InputChanges?)
        return task.destinationDirectory.get().asFile
    }

    /** Compiles the project in args[0], then runs the main of class args[1]. */
    @JvmStatic fun main(args : Array<String>)
    {
        // Gradle's "Memory manager" thread is not a daemon, so the JVM is ended here.
        try
        {
            val classes = compileJava(File(args[0]))
            URLClassLoader(arrayOf(classes.toURI().toURL())).loadClass(args[1])
                .getMethod("main", Array<String>::class.java).invoke(null, arrayOf<String>())
        }
        catch (e : Throwable)
        {
            e.printStackTrace()
            // Any throwable ends with exit code 1, otherwise 0.
            exitProcess(1)
        }
        exitProcess(0)
    }
}
