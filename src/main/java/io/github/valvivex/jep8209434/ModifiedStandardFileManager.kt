/*
 * Puts ModifiedJavaFileObject between callers and a StandardJavaFileManager. File objects leave
 * through list, the getJavaFileObjects overloads and getJavaFileForOutput, and each one is turned
 * into a wrapper on the way out. File objects arrive as method arguments, and each one is
 * unwrapped before the delegate call. The delegate is the class's only field and is fixed at
 * construction. Every location, option, path factory and class loader setting is therefore read
 * from and written to the delegate.
 */
package io.github.valvivex.jep8209434

import java.io.File
import java.nio.file.Path
import java.util.ServiceLoader

import javax.tools.FileObject
import javax.tools.JavaFileManager.Location
import javax.tools.JavaFileObject
import javax.tools.StandardJavaFileManager

/**
 * Wraps a StandardJavaFileManager and forwards every call to it unchanged, except that Java file
 * objects it hands out are passed through ModifiedJavaFileObject.wrap, and file objects handed
 * back to it through ModifiedJavaFileObject.unwrap.
 */
class ModifiedStandardFileManager private constructor(
    private val delegate : StandardJavaFileManager
) : StandardJavaFileManager
{
    // The constructor is private, so this wrap is the only way to build an instance. Returning an
    // existing wrapper instead of wrapping it again keeps exactly one layer around any delegate,
    // however often wrap is called.
    companion object
    {
        //an already wrapped manager is returned as it is
        fun wrap(delegate : StandardJavaFileManager) =
            if (delegate is ModifiedStandardFileManager) delegate else ModifiedStandardFileManager(delegate)
    }

    override fun <S : Any?> getServiceLoader(location : Location?, service : Class<S>?) : ServiceLoader<S> =
        delegate.getServiceLoader(location, service)

    override fun getLocationForModule(location : Location?, moduleName : String?) : Location =
        delegate.getLocationForModule(location, moduleName)

    // The module location is resolved from the unwrapped object, so a wrapper from this manager is
    // looked up as the delegate's own file object.
    override fun getLocationForModule(location : Location?, fo : JavaFileObject?) : Location =
        delegate.getLocationForModule(location, ModifiedJavaFileObject.unwrap(fo))

    override fun inferModuleName(location : Location?) : String =
        delegate.inferModuleName(location)

    override fun listLocationsForModules(location : Location?) : Iterable<Set<Location?>?> =
        delegate.listLocationsForModules(location)

    override fun contains(location : Location?, fo : FileObject?) =
        delegate.contains(location, ModifiedJavaFileObject.unwrap(fo))

    override fun setLocationFromPaths(location : Location?, paths : Collection<Path>?) =
        delegate.setLocationFromPaths(location, paths)

    override fun setLocationForModule(location : Location?, moduleName : String?, paths : Collection<Path>?) =
        delegate.setLocationForModule(location, moduleName, paths)

    override fun getLocationAsPaths(location : Location?) : Iterable<Path?> =
        delegate.getLocationAsPaths(location)

    // The path comes from the unwrapped file, so asking about a wrapper gives the delegate's
    // answer for the object behind it.
    override fun asPath(file : FileObject?) : Path =
        delegate.asPath(ModifiedJavaFileObject.unwrap(file))

    override fun setPathFactory(f : StandardJavaFileManager.PathFactory?) =
        delegate.setPathFactory(f)

    // Closing the wrapper closes the delegate, which holds every resource, so the delegate can't
    // be reused through other references afterwards.
    override fun close() =
        delegate.close()

    override fun flush() =
        delegate.flush()

    override fun isSupportedOption(option : String?) =
        delegate.isSupportedOption(option)

    override fun getClassLoader(location : Location?) : ClassLoader =
        delegate.getClassLoader(location)

    //listed file objects are wrapped, those that can't be wrapped are skipped
    override fun list(location : Location?, packageName : String?,
                      kinds : MutableSet<JavaFileObject.Kind?>?, recurse : Boolean) : Iterable<JavaFileObject> =
        delegate.list(location, packageName, kinds, recurse).mapNotNull { ModifiedJavaFileObject.wrap(it) }.toMutableList()

    override fun inferBinaryName(location : Location?, file : JavaFileObject?) : String =
        delegate.inferBinaryName(location, ModifiedJavaFileObject.unwrap(file))

    // Both sides are unwrapped, so a wrapper and the object it wraps are compared by the delegate
    // on equal terms.
    override fun isSameFile(someFile : FileObject?, otherFile : FileObject?) =
        delegate.isSameFile(ModifiedJavaFileObject.unwrap(someFile), ModifiedJavaFileObject.unwrap(otherFile))

    override fun handleOption(current : String?, remaining : MutableIterator<String?>?) =
        delegate.handleOption(current, remaining)

    override fun hasLocation(location : Location?) =
        delegate.hasLocation(location)

    // The result is returned exactly as the delegate produced it, not passed through
    // ModifiedJavaFileObject.wrap, and it may be null.
    override fun getJavaFileForInput(location : Location?, className : String?,
                                     kind : JavaFileObject.Kind?) : JavaFileObject? =
        delegate.getJavaFileForInput(location, className, kind)

    // The sibling is unwrapped going in and the new file object is wrapped coming out, so the
    // declared result type follows whatever wrap returns.
    override fun getJavaFileForOutput(location : Location?, className : String?,
                                      kind : JavaFileObject.Kind?, sibling : FileObject?) =
        ModifiedJavaFileObject.wrap(delegate.getJavaFileForOutput(location, className, kind, ModifiedJavaFileObject.unwrap(sibling)))

    override fun getFileForInput(location : Location?, packageName : String?,
                                 relativeName : String?) : FileObject =
        delegate.getFileForInput(location, packageName, relativeName)

    // Plain FileObject results are not wrapped here; only the sibling argument is unwrapped.
    override fun getFileForOutput(location : Location?, packageName : String?,
                                  relativeName : String?, sibling : FileObject?) : FileObject =
        delegate.getFileForOutput(location, packageName, relativeName, ModifiedJavaFileObject.unwrap(sibling))

    override fun setLocation(location : Location?, files : MutableIterable<File?>?) =
        delegate.setLocation(location, files)

    override fun getLocation(location : Location?) : Iterable<File?> =
        delegate.getLocation(location)

    // toMutableList runs wrap on every element at call time and returns a new list. Later
    // iteration never goes back to the delegate's iterable, and elements for which wrap gives null
    // are dropped.
    override fun getJavaFileObjectsFromFiles(files : MutableIterable<File?>?) : Iterable<JavaFileObject> =
        delegate.getJavaFileObjectsFromFiles(files).mapNotNull { ModifiedJavaFileObject.wrap(it) }.toMutableList()

    // The spread operator passes the vararg array on to the delegate as its own varargs, so zero
    // files gives an empty list.
    override fun getJavaFileObjects(vararg files : File?) : Iterable<JavaFileObject> =
        delegate.getJavaFileObjects(*files).mapNotNull { ModifiedJavaFileObject.wrap(it) }.toMutableList()

    override fun getJavaFileObjects(vararg names : String?) : Iterable<JavaFileObject> =
        delegate.getJavaFileObjects(*names).mapNotNull { ModifiedJavaFileObject.wrap(it) }.toMutableList()

    // The path-based overload wraps like the other getJavaFileObjects overloads.
    override fun getJavaFileObjects(vararg paths : Path?) : Iterable<JavaFileObject> =
        delegate.getJavaFileObjects(*paths).mapNotNull { ModifiedJavaFileObject.wrap(it) }.toMutableList()

    override fun getJavaFileObjectsFromStrings(names : MutableIterable<String?>?) : Iterable<JavaFileObject> =
        delegate.getJavaFileObjectsFromStrings(names).mapNotNull { ModifiedJavaFileObject.wrap(it) }.toMutableList()

    // Equality is decided by the delegate's equals applied to other, and hashCode below is the
    // delegate's, so this wrapper hashes the same as the manager it wraps.
    override fun equals(other : Any?) =
        this.delegate.equals(other)

    override fun hashCode() =
        this.delegate.hashCode()

    // The text shown is the delegate's, so the wrapper can't be told apart from the delegate in
    // logs.
    override fun toString() =
        this.delegate.toString()
}
