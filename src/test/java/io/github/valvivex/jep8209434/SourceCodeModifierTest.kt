/*
 * Pins modifySourceCode's exact output. ~> becomes {return and the space after it is kept. The
 * body ends at the first semicolon outside comments, strings, character literals and lambda
 * braces, and a } is appended. A lone ~ is left untouched.
 */
package io.github.valvivex.jep8209434

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SourceCodeModifierTest
{
    private fun rewrites(from : String, to : String) = assertEquals(to, SourceCodeModifier.modifySourceCode(from))

    @Test
    fun rewriteRules()
    {
        rewrites("int f() ~> a+b;", "int f() {return  a+b;}")
        rewrites("int f() ~> a // c;\n+b;", "int f() {return  a // c;\n+b;}")
        rewrites("int f() ~> a /* ; */ +b;", "int f() {return  a /* ; */ +b;}")
        rewrites("R f() ~> () -> { g(); };", "R f() {return  () -> { g(); };}")
        rewrites("int n(int x) { return ~x; } // ~", "int n(int x) { return ~x; } // ~")
        rewrites("int b(int x) ~> ~x + 1;", "int b(int x) {return  ~x + 1;}")
        rewrites("String s() ~> \";//\" + ';' + \"\\\";\";", "String s() {return  \";//\" + ';' + \"\\\";\";}")
    }
}
