/*
 * Wraps a javax.tools JavaCompiler so that every call goes straight to the delegate except
 * getStandardFileManager, whose result is wrapped in ModifiedStandardFileManager before it is
 * returned. Instances come only from wrap, which never nests one wrapper inside another, and
 * equality, hash code, string form and name all come from the delegate.
 */
package io.github.valvivex.jep8209434

import java.io.InputStream
import java.io.OutputStream
import java.io.Writer
import java.nio.charset.Charset
import java.util.Locale

import javax.lang.model.SourceVersion
import javax.tools.DiagnosticListener
import javax.tools.JavaCompiler
import javax.tools.JavaFileManager
import javax.tools.JavaFileObject
import javax.tools.StandardJavaFileManager

class ModifiedJavaCompiler private constructor(private val delegate: JavaCompiler) : JavaCompiler
{
    companion object
    {
        // A wrapper is returned unchanged, so wrapping a compiler twice gives the same object as
        // wrapping it once.
        fun wrap(delegate: JavaCompiler) = when
        {
            delegate is ModifiedJavaCompiler -> delegate

            else -> ModifiedJavaCompiler(delegate)
        }
    }

    override fun getSourceVersions(): Set<SourceVersion> = delegate.sourceVersions

    override fun isSupportedOption(option : String?) = delegate.isSupportedOption(option)

    // The file manager is passed on as given, so a task reads through the modified manager only
    // when the caller supplies one from getStandardFileManager.
    override fun getTask(out : Writer?, fileManager : JavaFileManager?, diagnosticListener : DiagnosticListener<in JavaFileObject>?, options : MutableIterable<String>?, classes : MutableIterable<String>?, compilationUnits : MutableIterable<JavaFileObject>?): JavaCompiler.CompilationTask
    {
        return delegate.getTask(
            out,
            fileManager,
            diagnosticListener,
            options,
            classes,
            compilationUnits)
    }

    override fun getStandardFileManager( diagnosticListener : DiagnosticListener<in JavaFileObject>?, locale : Locale?, charset : Charset?): StandardJavaFileManager
    {
        val fileManager = delegate.getStandardFileManager(diagnosticListener, locale, charset)

        return ModifiedStandardFileManager.wrap(fileManager)
    }

    // Forwards straight to the delegate, so this entry point goes through none of the file manager
    // wrapping done in this class.
    override fun run(inputStream: InputStream?, outputStream: OutputStream?, errorStream: OutputStream?, vararg arguments: String?) = delegate.run(inputStream, outputStream, errorStream, *arguments)

    override fun equals(other: Any?): Boolean
    {
        return delegate == other
    }

    override fun hashCode(): Int
    {
        return delegate.hashCode()
    }

    override fun toString(): String
    {
        return delegate.toString()
    }

    override fun name() = delegate.name()
}
