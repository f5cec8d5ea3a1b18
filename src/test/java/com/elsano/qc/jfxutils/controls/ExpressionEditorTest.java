/*
 * Drives the expression editor the way a user would, for every evaluator type. The editor is built
 * and its VBox shown, text is typed into the first text area, Validate is pressed and the verdict
 * is read from the second text area. The checks cover passes with several statements and with one,
 * a syntax failure, a final statement that is not exp=, and the ? button opening the help window.
 */
package com.elsano.qc.jfxutils.controls;

import static com.elsano.qc.jfxutils.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elsano.qc.channelFunctions.ExpEvaluatorType;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpressionEditorTest {

    @BeforeAll
    static void startFx() {
        startToolkit();
    }

    @AfterEach
    void closeWindows() throws Exception {
        hideAllWindows();
    }

    /** Types text into the editor's expression area, fires Validate and returns the validation text. */
    private static String typeAndValidate(ExpressionEditor editor, String typed) throws Exception {
        return fx(() -> {
            // The first text area in depth-first order is taken as the input and the second as the
            // output, so reordering the editor's layout would break this helper.
            List<TextArea> areas = findAll(editor.getVBox(), TextArea.class, t -> true);
            TextArea expressionArea = areas.get(0);
            // Selecting all and then replacing the selection overwrites the whole text as a user
            // typing over it would, through the control's normal edit path.
            expressionArea.selectAll();
            expressionArea.replaceSelection(typed);
            find(editor.getVBox(), Button.class, b -> "Validate".equals(b.getText())).fire();
            return areas.get(1).getText();
        });
    }

    @Test
    void validateGivesPassOrFailForBothTypesAndHelpOpens() throws Exception {
        for (ExpEvaluatorType type : ExpEvaluatorType.values()) {
            ExpressionEditor editor = fx(() -> {
                // The expression is given with semicolons, and getExpression is expected to return
                // one statement per line.
                ExpressionEditor e = new ExpressionEditor("a=ch0*2;exp=a+ch1", true, true, type, 500);
                show(e.getVBox());
                return e;
            });
            assertEquals("a=ch0*2\nexp=a+ch1", editor.getExpression(), type.name());   // shown one statement a line

            assertEquals("The expression passed validation", typeAndValidate(editor, "a=ch0*2\nexp=a+ch1\n"), type.name());
            assertEquals("The expression passed validation", typeAndValidate(editor, "exp=sqrt(ch0)+1.5"), type.name());
            // Only the prefix is checked because the rest of the message comes from the evaluator
            // and differs between types.
            String failed = typeAndValidate(editor, "a=ch0*\nexp=a+");
            assertTrue(failed.startsWith("The expression failed validation. "), type + ": " + failed);
            // These statements are valid, but the last one does not assign exp, so both types are
            // expected to give this exact message.
            failed = typeAndValidate(editor, "a=2\nb=a+1");
            assertEquals("The expression failed validation. The final expression does not contain exp=", failed, type.name());

            fxRun(() -> find(editor.getVBox(), Button.class, b -> "?".equals(b.getText())).fire());
            assertNotNull(fx(() -> showingStage("Expression Editor Help")), type.name());
            // The help window is hidden inside the loop so the next type's title lookup cannot
            // find this one.
            hideAllWindows();
        }
    }
}
