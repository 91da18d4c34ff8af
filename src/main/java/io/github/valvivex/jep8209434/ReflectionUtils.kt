/*
 * Reflection helpers that read, write and invoke members by name on any object, including private
 * members declared in superclasses. Field and method lists come from walking the class hierarchy,
 * subclass members first, stopping at the first class whose name starts with `java.` or `javax.`.
 * The by-name helpers take the first match and yield null when nothing matches. Each accessor sets
 * `isAccessible` before the access.
 */
package io.github.valvivex.jep8209434

import java.lang.reflect.Field
import java.lang.reflect.Method

fun <T> List<T>.plusAll(another:List<T>?) : List<T> {
    // A null list counts as empty, and the result is a new list, so neither input is changed.
    return this.toMutableList().also { it.addAll(another ?: listOf()) }.toList()
}

val Class<*>.allDeclaredFields : List<Field> get() {
    // Stops the walk at platform classes, so a class extending `Object` yields only its own
    // fields.
    return if (name.startsWith("java.") || name.startsWith("javax."))
        listOf()
    else
        declaredFields.toList().plusAll(superclass?.allDeclaredFields)
}

/**
 * Subclass methods come before superclass methods, walked up to `java.`/`javax.` classes as
 * allDeclaredFields does.
 */
val Class<*>.allDeclaredMethods : List<Method> get() {
    return if (name.startsWith("java.") || name.startsWith("javax."))
        listOf()
    else
        declaredMethods.toList().plusAll(superclass?.allDeclaredMethods)
}

fun Field.makeAccessibleAndGet(self:Any) : Any? {
    isAccessible = true
    return get(self)
}

fun Field.makeAccessibleAndSet(self:Any, value:Any?) {
    isAccessible = true
    set(self, value)
}

fun Method.makeAccessibleAndInvoke(self:Any, vararg args:Any) : Any? {
    isAccessible = true
    return invoke(self, *args)
}

/**
 * Matches by name only, so a subclass field hides a same-named superclass field.
 */
fun Any.getValueFromHiddenField(name:String) : Any? =
    javaClass.allDeclaredFields.firstOrNull { it.name==name }
        ?.makeAccessibleAndGet(self = this)

fun Any.setValueToHiddenField(name:String, value:Any?) =
    javaClass.allDeclaredFields.firstOrNull { it.name==name }
        ?.makeAccessibleAndSet(self = this, value)

/**
 * The arguments play no part in the match, so among same-named methods the first listed one is
 * invoked.
 */
fun Any.invokeHiddenMethod(name:String, vararg args:Any) : Any? =
    javaClass.allDeclaredMethods.firstOrNull { it.name==name }
        ?.makeAccessibleAndInvoke(self = this, *args)
