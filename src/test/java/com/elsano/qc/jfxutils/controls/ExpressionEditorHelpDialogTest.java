/*
 * Opens the expression help dialog beside a button in a real stage and checks which help sections
 * each evaluator type offers by reading the dialog's hyperlinks. For one type it also fires the
 * additional-functions link, finds the ControlsFX PopOver among the showing windows and checks the
 * function signatures it lists. All windows are hidden after each test, so the lookup by title
 * finds only the dialog shown by that test.
 */
package com.elsano.qc.jfxutils.controls;

import static com.elsano.qc.jfxutils.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elsano.qc.channelFunctions.ExpEvaluatorType;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpressionEditorHelpDialogTest {

    @BeforeAll
    static void startFx() {
        startToolkit();
    }

    @AfterEach
    void closeWindows() throws Exception {
        hideAllWindows();
    }

    /** Shows the dialog for type beside an owner button and returns its link texts. */
    private static List<String> openHelp(ExpressionEditorHelpDialog dialog) throws Exception {
        // The owner stage, the dialog and the node search must all run on the FX thread, so they
        // share one fx call. The links come back in depth-first scene order, which is the order
        // the assertions compare.
        return fx(() -> {
            Button owner = new Button("owner");
            show(new StackPane(owner));
            dialog.show(owner);
            // The dialog is located by its window title, so no other showing stage may carry that
            // title at this point.
            Stage help = showingStage("Expression Editor Help");
            assertNotNull(help, "help dialog shown");
            return findAll(help.getScene().getRoot(), Hyperlink.class, l -> true).stream().map(Hyperlink::getText).toList();
        });
    }

    @Test
    void janinoHelpOpensAndItsPopOverListsTheAdditionalFunctions() throws Exception {
        // Built inside fx so its JavaFX nodes are created on the FX thread.
        ExpressionEditorHelpDialog dialog = fx(() -> new ExpressionEditorHelpDialog(ExpEvaluatorType.JANINO));
        assertEquals(List.of("Constants", "Operators", "Functions", "Additional Functions"), openHelp(dialog));

        String popOverText = fx(() -> {
            Stage help = showingStage("Expression Editor Help");
            // Firing the link is expected to open a PopOver, which is a separate window, so it is
            // looked up among all windows rather than in the dialog's scene.
            find(help.getScene().getRoot(), Hyperlink.class, l -> l.getText().equals("Additional Functions")).fire();
            PopOver popOver = (PopOver) Window.getWindows().stream()
                    .filter(w -> w instanceof PopOver && w.isShowing()).findFirst().orElseThrow();
            StringBuilder sb = new StringBuilder();
            // Text from every Text node is joined, so a signature split across several nodes still
            // matches the contains checks below.
            findAll(popOver.getContentNode(), Text.class, t -> true).forEach(t -> sb.append(t.getText()));
            return sb.toString();
        });
        for (String function : List.of("frac(x)", "kDelta(i, j)", "sgn(x)", "average(dependentChannel, sampleTime, windowTime)",
                "phase(dependentChannel1, dependentChannel2, sampleTime, windowTime)", "sineWave(id, sampleTime, period, amplitude, offset)")) {
            assertTrue(popOverText.contains(function), function);
        }
        assertTrue(popOverText.contains("unitStep(x) returns 0 if x<0, 1 if x>0 and 0.5 if x=0"), "unitStep description");

        // Hiding through the dialog is expected to close its stage, so no showing stage with the
        // title may remain.
        fxRun(dialog::hide);
        assertNull(fx(() -> showingStage("Expression Editor Help")));
    }

    @Test
    void evalExHelpHasNoAdditionalFunctions() throws Exception {
        // EVAL_EX is expected to offer the first three sections only.
        ExpressionEditorHelpDialog dialog = fx(() -> new ExpressionEditorHelpDialog(ExpEvaluatorType.EVAL_EX));
        assertEquals(List.of("Constants", "Operators", "Functions"), openHelp(dialog));
    }
}
