/*
 * Prints the results of three static methods whose bodies use ~>, an expression form that is
 * rewritten into a return statement before compilation.
 */
package demo;

import java.util.function.IntUnaryOperator;

public class Example
{
    static int sum(int a, int b) ~> a + b;

    static String greet(String name) ~> "Hello, " + name + "!"; // a ; in a comment stays

    /**
     * The body ends at the semicolon after the lambda's closing brace, not at the semicolons
     * inside it.
     */
    static IntUnaryOperator triple() ~> x -> { int y = x * 3; return y; };

    public static void main(String[] args)
    {
        System.out.println("sum(2, 3) = " + sum(2, 3));
        System.out.println(greet("concise bodies"));
        System.out.println("triple().applyAsInt(14) = " + triple().applyAsInt(14));
    }
}
