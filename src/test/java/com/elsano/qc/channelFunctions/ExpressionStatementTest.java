/*
 * Tests one EvalEx statement over fixed channel values. build splits the text into a result name
 * and an expression, validate checks the expression, and evaluate computes it from the channels.
 * The test calls build before validate and evaluate.
 */
package com.elsano.qc.channelFunctions;

import org.junit.jupiter.api.Test;

import static com.elsano.qc.channelFunctions.ArrayChannel.dependents;
import static org.junit.jupiter.api.Assertions.*;

class ExpressionStatementTest {

    // One EvalEx statement over two channels, and an invalid one
    @Test
    void singleStatement() {
        DependentChannel[] channels = dependents(new ArrayChannel(2), new ArrayChannel(5));
        ExpressionStatement statement = new ExpressionStatement("y = ch0*3 + CLAMP(ch1,0,1)", channels);
        assertTrue(statement.build());
        assertTrue(statement.validate());
        assertEquals("y", statement.getResultVarName());
        // ch0 holds 2 and ch1 holds 5, so 2*3 plus CLAMP(5,0,1) = 1 gives 7.
        assertEquals(7, statement.evaluate(), 1e-9);

        // The trailing operator still passes build; only validate rejects it.
        ExpressionStatement invalid = new ExpressionStatement("y = ch0 +", channels);
        assertTrue(invalid.build());
        assertFalse(invalid.validate());
        // With no '=' there is no result name, so build itself fails.
        assertFalse(new ExpressionStatement("ch0", channels).build());
    }
}
