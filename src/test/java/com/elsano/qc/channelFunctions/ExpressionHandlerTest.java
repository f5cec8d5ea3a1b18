package com.elsano.qc.channelFunctions;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionHandlerTest {

    private static boolean valid(String expression, ExpEvaluatorType type) {
        ExpressionHandler handler = new ExpressionHandler(expression, type);
        boolean ok = handler.parseExpression() && handler.validate();
        assertEquals(ok, "OK".equals(handler.getErrorMsg()), expression + " " + handler.getErrorMsg());
        return ok;
    }

    // Statements with no channels checked on both back ends, and the ';'/newline helpers
    @Test
    void validatesWithoutChannels() {
        for (ExpEvaluatorType type : ExpEvaluatorType.values()) {
            assertTrue(valid("a=ch0*2; exp=a+ch1", type), type.name());
            assertFalse(valid("exp=ch0+", type), type.name());
            assertFalse(valid("exp=foo(ch0)", type), type.name());
            assertFalse(valid("a=1; b=a", type), type.name());
        }
        // Janino finds the parameter names itself, and takes the help dialog's forms
        assertTrue(valid("exp=max(ch0,PI)*sin(ch1)+average(ch0,125uS,100mS)+squareWave(0,125uS,100mS,100,0mS)", ExpEvaluatorType.JANINO));

        ExpressionHandler handler = new ExpressionHandler("ch0*2", ExpEvaluatorType.JANINO);
        assertFalse(handler.parseExpression());
        assertFalse(handler.validate());
        assertEquals("Missing = sign", handler.getErrorMsg());

        String lines = ExpressionHandler.addNewLinesToExpression("a=1; exp=a");
        assertEquals("a=1\nexp=a\n", lines);
        assertEquals("a=1;exp=a;", ExpressionHandler.removeNewLinesFromExpression(lines.replace("\n", "\r\n")));
    }

    // Blank lines typed in the editor, LF or CRLF, leave no empty statements
    @Test
    void blankLinesCollapse() {
        for (ExpEvaluatorType type : ExpEvaluatorType.values()) {
            assertTrue(valid(ExpressionHandler.removeNewLinesFromExpression("a=ch0\n\n\nexp=a*2"), type), type.name());
            assertTrue(valid(ExpressionHandler.removeNewLinesFromExpression("a=ch0\r\n\r\nexp=a*2"), type), type.name());
        }
    }

    // Janino: sub-expression names beginning with a capital are the parameters live evaluation gives them
    @Test
    void capitalisedSubExpressionNamesOnJanino() {
        assertTrue(valid("Vout=ch0*2; Vx=Vout+1; exp=Vout+Vx+ch1", ExpEvaluatorType.JANINO));
    }
}
