/*
 * Checks the name-keyed maps of constants and functions. Each constant carries its Java type, and
 * each function carries its return type and an ordered list of argument types, read through getP.
 */
package com.elsano.qc.channelFunctions;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MathConstantsAndFunctionsTest {

    // Math constants and static functions with their argument and return types
    @Test
    void listsMath() {
        MathConstantsAndFunctions math = new MathConstantsAndFunctions();
        assertEquals(double.class, math.getConstants().get("PI").constantType);
        assertTrue(math.getConstants().containsKey("E"));

        MathConstantsAndFunctions.FunctionInfo sin = math.getFunctions().get("sin");
        assertEquals(double.class, sin.returnType);
        assertEquals(1, sin.functionArgs.size());
        assertEquals(double.class, sin.functionArgs.get(0).getP());
        // atan2 lists two argument types, so each list follows the function's arity.
        assertEquals(2, math.getFunctions().get("atan2").functionArgs.size());
        // toString is not a listed function name.
        assertFalse(math.getFunctions().containsKey("toString"));
    }
}
