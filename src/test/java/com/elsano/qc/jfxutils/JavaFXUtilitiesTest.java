/*
 * Tests the FX-thread call helper, the colour conversions and contrast pickers, lookups of nodes
 * and windows by user data, stage placement beside or centred on an owner, and table height
 * sizing. Tests that open stages run their whole body on the FX thread through fxRun. The toolkit
 * is started once for the class, and every window is hidden after each test, so tag lookups in one
 * test never see stages left by another.
 */
package com.elsano.qc.jfxutils;

import static com.elsano.qc.jfxutils.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JavaFXUtilitiesTest {

    @BeforeAll
    static void startFx() {
        startToolkit();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Window lookups by tag search the open windows, so leftovers would make later tag checks
        // pass or fail by accident.
        hideAllWindows();
    }

    @Test
    void callsRunOnTheFxThreadAndColoursConvert() throws Exception {
        // Called from the test thread, the work is handed to the FX thread, where
        // isFxApplicationThread returns true.
        assertTrue(JavaFXUtilities.callOnFxThread(Platform::isFxApplicationThread));
        // Called from the FX thread itself it runs inline instead of waiting on itself.
        assertEquals(7, fx(() -> JavaFXUtilities.callOnFxThread(() -> 7)));
        // A checked exception is expected wrapped in ExecutionException with the original as
        // cause, both from the test thread and inline on the FX thread. fx unwraps only its own
        // ExecutionException, so the helper's inner wrapper is what reaches assertThrows.
        ExecutionException failure = assertThrows(ExecutionException.class,
                () -> JavaFXUtilities.callOnFxThread(() -> { throw new IOException("no"); }));
        assertInstanceOf(IOException.class, failure.getCause());
        assertInstanceOf(IOException.class, assertThrows(ExecutionException.class,
                () -> fx(() -> JavaFXUtilities.callOnFxThread(() -> { throw new IOException("no"); }))).getCause());

        Color colour = JavaFXUtilities.hex_2_rgb("#8F1E00");
        assertEquals(Color.rgb(0x8F, 0x1E, 0x00), colour);
        assertEquals("#8F1E00", JavaFXUtilities.rgb_2_hex(colour));
        // G is not a hex digit, so parsing is expected to return null rather than throw.
        assertNull(JavaFXUtilities.hex_2_rgb("#GG0000"));
        // Each channel of the complement is 255 minus the original: 0x8F gives 0x70, 0x1E gives
        // 0xE1 and 0x00 gives 0xFF.
        assertEquals(Color.rgb(0x70, 0xE1, 0xFF), JavaFXUtilities.complementaryColour(colour));
        assertEquals(new java.awt.Color(0x8F, 0x1E, 0x00), JavaFXUtilities.jfxColorToAWTColor(colour));
        // The AWT colour carries alpha 0x10, yet the result must equal the opaque colour, so the
        // conversion is expected to drop alpha.
        assertEquals(colour, JavaFXUtilities.awtColorToJFXColor(new java.awt.Color(0x8F, 0x1E, 0x00, 0x10)));
        // Under the usual YIQ brightness 0.299R + 0.587G + 0.114B, pure green scores about 150 and
        // navy about 15, which puts them on opposite sides of the midpoint.
        assertEquals(Color.BLACK, JavaFXUtilities.contrastColourYIQ("#00FF00"));
        assertEquals(Color.WHITE, JavaFXUtilities.contrastColourYIQ("#000080"));
        // #7FFFFF looks bright yet is expected to get white, while the greyer #8F8F8F gets black,
        // so this picker follows the whole hex value against its midpoint rather than perceived
        // brightness.
        assertEquals(Color.BLACK, JavaFXUtilities.contrastColour50("#8F8F8F"));
        assertEquals(Color.WHITE, JavaFXUtilities.contrastColour50("#7FFFFF"));
    }

    @Test
    void windowsAndNodesAreFoundByTag() throws Exception {
        // Stages must be created and shown on the FX thread, so the whole body runs inside one
        // fxRun.
        fxRun(() -> {
            Label a = new Label("a");
            Label b = new Label("b");
            a.setUserData("tagA");
            b.setUserData("tagB");
            Stage stage = show(new Pane(a, b));
            stage.setUserData("window1");
            assertSame(b, JavaFXUtilities.getChildNodeByUserData((Pane) stage.getScene().getRoot(), "tagB"));
            assertNull(JavaFXUtilities.getChildNodeByUserData((Pane) stage.getScene().getRoot(), "tagC"));
            assertSame(stage, JavaFXUtilities.findStageWithTag("window1").orElseThrow());
            assertTrue(JavaFXUtilities.isWindowOpenWithTag("window1"));
            assertFalse(JavaFXUtilities.isWindowOpenWithTag("window2"));
            stage.hide();
            // Once hidden, the stage is expected not to be found by its tag.
            assertFalse(JavaFXUtilities.findWindowWithTag("window1").isPresent());
        });
    }

    @Test
    void stagesArePlacedBesideTheirOwnerOrBelowIt() throws Exception {
        fxRun(() -> {
            Rectangle2D screen = Screen.getPrimary().getBounds();
            Stage owner = show(new Pane());
            owner.setWidth(200);
            owner.setHeight(100);
            owner.setX(0);
            owner.setY(20);
            Stage child = show(new Pane());
            child.setWidth(150);
            child.setHeight(100);

            // The owner spans x 0..200, so a 150-wide child fits to its right at x 200, aligned
            // with the owner's top at y 20.
            JavaFXUtilities.positionAlongsideOwner(child, owner);      // room on the right
            assertEquals(200, child.getX(), 0.5);
            assertEquals(20, child.getY(), 0.5);

            // The owner's right edge is now 100 from the screen edge, too little for 150, so the
            // child goes below, centred: x = ownerX + (200 - 150) / 2 = ownerX + 25.
            owner.setX(screen.getWidth() - 300);                       // no room: centred below
            JavaFXUtilities.positionAlongsideOwner(child, owner);
            assertEquals(screen.getWidth() - 300 + 25, child.getX(), 0.5);
            assertEquals(20 + 54, child.getY(), 0.5);

            // Centred on the screen for the given width: x = (screenWidth - 150) / 2.
            JavaFXUtilities.centreStage(child, 150, 100);
            assertEquals((screen.getWidth() - 150) / 2, child.getX(), 0.5);

            // Centred on a parent that is larger, else on the screen.
            owner.setX(100);
            owner.setWidth(600);
            owner.setHeight(400);
            // The owner, 600x400 at (100, 20), is larger than the 150x100 child, so the child is
            // centred on it: x = 100 + (600 - 150) / 2 = 325 and y = 20 + (400 - 100) / 2 = 170.
            JavaFXUtilities.centreStage(child, 150, 100, owner.getScene());
            assertEquals(100 + 225, child.getX(), 0.5);
            assertEquals(20 + 150, child.getY(), 0.5);
        });
    }

    @Test
    void tableHeightFollowsItsRows() throws Exception {
        fxRun(() -> {
            TableView<String> table = new TableView<>(FXCollections.observableArrayList());
            JavaFXUtilities.setTableHeightBasedOnContent(table, 24, 30, 2);
            // The expected heights fit 30 + 24 × max(rows, 2) + 2. With no rows this gives 30 + 48
            // + 2 = 80, and with five rows 30 + 120 + 2 = 152.
            assertEquals(80, table.getPrefHeight());                   // at least two rows
            // No second call is made, so the helper is expected to follow later changes to the
            // item list and to keep the max height equal to the preferred height.
            table.getItems().addAll("1", "2", "3", "4", "5");
            assertEquals(152, table.getPrefHeight());
            assertEquals(152, table.getMaxHeight());
        });
    }
}
