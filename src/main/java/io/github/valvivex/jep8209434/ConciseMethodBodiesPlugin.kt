/*
 * Hooks every JavaCompile task of a project once the build script has been evaluated, and swaps
 * the javax.tools compiler factory inside Gradle's compiler objects for one that wraps each
 * compiler it creates with ModifiedJavaCompiler. Tasks already registered are handled at once, and
 * tasks added later are handled as they are registered.
 */
package io.github.valvivex.jep8209434

import javax.tools.JavaCompiler

import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.tasks.compile.JavaCompile
import org.gradle.internal.Factory

class ConciseMethodBodiesPlugin : Plugin<Project>
{
    override fun apply(project: Project)
    {
        // Runs after evaluation, so tasks declared in the build script are already registered when
        // the loop below runs.
        project.afterEvaluate {
            val modifyTask = Action<Task> { task ->
                when (task) {
                    is JavaCompile -> {
                        //walks through Gradle's internal compiler objects and replaces the javax.tools compiler factory
                        //with one that wraps every created compiler into a ModifiedJavaCompiler

                        val compilerTool = task.invokeHiddenMethod("getCompilerTool")!!

                        val compiler = compilerTool.invokeHiddenMethod("get")!!

                        val javaToolchain = compiler.getValueFromHiddenField("javaToolchain")!!

                        val gradleJavaCompilerFactory = javaToolchain.getValueFromHiddenField("compilerFactory")!!

                        // Called only for its effect and its result is dropped; the field is read
                        // on the next line, after this call.
                        gradleJavaCompilerFactory.invokeHiddenMethod("getJavaHomeBasedJavaCompilerFactory")

                        val javaxToolsCompilerFactory = gradleJavaCompilerFactory
                            .getValueFromHiddenField("javaHomeBasedJavaCompilerFactory") as Factory<JavaCompiler>

                        // Each create call builds a fresh delegate compiler and wraps it, and wrap
                        // leaves an already wrapped compiler as it is.
                        val modifiedJavaxToolsCompilerFactory = Factory { ModifiedJavaCompiler.wrap(javaxToolsCompilerFactory.create()!!) }

                        gradleJavaCompilerFactory.setValueToHiddenField("javaHomeBasedJavaCompilerFactory", modifiedJavaxToolsCompilerFactory)
                    }
                }
            }

            project.tasks.filterIsInstance<JavaCompile>().forEach(modifyTask::execute)

            project.tasks.whenTaskAdded(modifyTask)
        }
    }
}
