package io.github.valvivex.jep8209434

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader

import javax.tools.FileObject
import javax.tools.ForwardingJavaFileObject
import javax.tools.JavaFileObject

class ModifiedJavaFileObject private constructor(private val delegate: JavaFileObject) : ForwardingJavaFileObject<JavaFileObject>(delegate)
{
    companion object
    {
        // Only .java sources other than module-info get wrapped. Null stays null, and wrapped
        // objects are not wrapped again.
        fun wrap(original: JavaFileObject?) = when
        {
            original == null -> null

            // module-info.java ends in .java, so it is excluded before that test. The name may be a full path.
            original.name.endsWith("module-info.java") -> original

            original.name.endsWith(".class") -> original

            !original.name.endsWith(".java") -> original

            original is ModifiedJavaFileObject -> original

            else -> ModifiedJavaFileObject(original)
        }

        // The wrapped manager accepts only file objects that it made, so a wrapper hands back its own.
        @Suppress("UNCHECKED_CAST")
        fun <T : FileObject?> unwrap(fileObject: T) = (if (fileObject is ModifiedJavaFileObject) fileObject.delegate else fileObject) as T
    }

    /**
     * Rewrites on every call; nothing is cached.
     */
    override fun getCharContent(ignoreEncodingErrors : Boolean): CharSequence
    {
        val originalSourceCode = delegate.getCharContent(ignoreEncodingErrors).toString()

        return SourceCodeModifier.modifySourceCode(originalSourceCode)
    }

    override fun openInputStream(): InputStream
    {
        // toByteArray encodes UTF-8, matching the decoding in openReader.
        return ByteArrayInputStream(getCharContent(false).toString().toByteArray())
    }

    override fun openReader(ignoreEncodingErrors : Boolean): Reader
    {
        return InputStreamReader(openInputStream(), Charsets.UTF_8)
    }
}
