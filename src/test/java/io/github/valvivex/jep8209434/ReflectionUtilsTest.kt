/*
 * Checks that the hidden-member helpers reach a private field and method declared two superclasses
 * above Leaf, and return null for names found nowhere in the hierarchy.
 */
package io.github.valvivex.jep8209434

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ReflectionUtilsTest
{
    open class Base
    {
        private var hidden = 1
        private fun twiceHidden() = hidden * 2
    }

    open class Middle : Base()

    class Leaf : Middle()

    @Test
    fun lookupWalksEverySuperclass()
    {
        val leaf = Leaf()
        leaf.setValueToHiddenField("hidden", 21)

        assertEquals(21, leaf.getValueFromHiddenField("hidden"))
        /**
         * The 21 set above, doubled, gives 42.
         */
        assertEquals(42, leaf.invokeHiddenMethod("twiceHidden"))
        assertNull(leaf.getValueFromHiddenField("missing"))
        assertNull(leaf.invokeHiddenMethod("missing"))
    }
}
