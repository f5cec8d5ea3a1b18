/*
 * Tests the file list control by showing it in a real stage, counting its change notifications and
 * finding its buttons by text and its ListView by type. The cases cover a cancelled chooser,
 * adding and removing files, Remove File with no selection, and a batch holding a repeated file,
 * where a modal alert holds up the add until it is closed. JUnit makes a new instance for each
 * test, so the counter starts at zero, and all windows are hidden afterwards.
 */
package com.elsano.qc.jfxutils.controls;

import static com.elsano.qc.jfxutils.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FilesSelectorTest {

    /**
     * Incremented by the listener on the FX thread and read from the test thread; AtomicInteger
     * makes the count visible across threads.
     */
    private final AtomicInteger changes = new AtomicInteger();
    /**
     * Assigned inside fxRun; fxRun waits for the task, so the field is set before the test thread
     * reads it.
     */
    private FilesSelector selector;

    @BeforeAll
    static void startFx() {
        startToolkit();
    }

    @AfterEach
    void closeWindows() throws Exception {
        hideAllWindows();
    }

    private void showSelector() throws Exception {
        fxRun(() -> {
            Stage stage = new Stage();
            // The selector is given its stage before that stage is shown, with the selector's grid
            // pane as the scene root.
            selector = new FilesSelector(stage, "CSV data", "CSV", 400, 300);
            selector.addFilesChangeListener(changes::incrementAndGet);
            stage.setScene(new javafx.scene.Scene(selector.getGridPaneContainer()));
            stage.show();
        });
    }

    /**
     * Buttons are found by their visible text, so renaming a label breaks these tests.
     */
    private Button button(String text) {
        return find(selector.getGridPaneContainer(), Button.class, b -> text.equals(b.getText()));
    }

    @SuppressWarnings("unchecked")
    private ListView<String> listView() {
        // The raw ListView class matches any ListView, hence the unchecked cast; the control is
        // expected to hold only one list.
        return find(selector.getGridPaneContainer(), ListView.class, l -> true);
    }

    @Test
    void addRemoveSelectedAndRemoveAllTellListeners() throws Exception {
        showSelector();
        // The same file name in two folders: the list shows names only, so the two rows look
        // identical, and removal has to go by the selected index rather than by the name.
        File first = new File("/d1/run.csv");
        File second = new File("/d2/run.csv");

        // A null list is expected to change nothing and send no notification.
        fxRun(() -> selector.addFiles(null));            // chooser cancelled
        assertEquals(0, changes.get());
        assertTrue(fx(() -> button("Remove All Files").isDisabled()));

        // A batch of two files is expected to give one notification, not one per file.
        fxRun(() -> selector.addFiles(List.of(first, second)));
        assertEquals(1, changes.get());
        assertEquals(List.of("run.csv", "run.csv"), fx(() -> List.copyOf(listView().getItems())));
        assertFalse(fx(() -> button("Remove All Files").isDisabled()));
        assertTrue(fx(() -> button("Remove File").isDisabled()));

        // The user selects the second row (same name, other folder) and removes it.
        fxRun(() -> listView().getSelectionModel().select(1));
        assertFalse(fx(() -> button("Remove File").isDisabled()));
        fxRun(() -> button("Remove File").fire());
        assertEquals(2, changes.get());
        // Removing row 1 leaves the first file, which shows that the removal went by index even
        // though both rows read run.csv.
        assertEquals(List.of(first), selector.getSelectedFiles());
        assertEquals(1, fx(() -> listView().getItems().size()));

        // Remove All notifies once, and with the list empty both buttons are disabled.
        fxRun(() -> button("Remove All Files").fire());
        assertEquals(3, changes.get());
        assertTrue(selector.getSelectedFiles().isEmpty());
        assertTrue(fx(() -> listView().getItems().isEmpty()));
        assertTrue(fx(() -> button("Remove File").isDisabled() && button("Remove All Files").isDisabled()));
    }

    @Test
    void removeFileWithSelectionClearedLeavesListAsItWas() throws Exception {
        showSelector();
        fxRun(() -> selector.addFiles(List.of(new File("/d1/a.csv"), new File("/d1/b.csv"))));

        // The user selects a row, then clears the selection (Ctrl+click) and presses Remove File.
        fxRun(() -> listView().getSelectionModel().select(0));
        fxRun(() -> listView().getSelectionModel().clearSelection());
        assertTrue(fx(() -> button("Remove File").isDisabled()));
        // Button.fire does nothing while the button is disabled, so the list and the count stay as
        // they were.
        fxRun(() -> button("Remove File").fire());
        assertEquals(List.of("a.csv", "b.csv"), fx(() -> List.copyOf(listView().getItems())));
        assertEquals(1, changes.get());
    }

    @Test
    void duplicateInBatchKeepsEarlierFilesAndTellsListeners() throws Exception {
        showSelector();
        File x = new File("/d1/x.csv");
        File y = new File("/d1/y.csv");
        File z = new File("/d1/z.csv");

        // The duplicate opens a modal error alert; the add runs until the user closes it.
        FutureTask<Void> add = new FutureTask<>(() -> selector.addFiles(List.of(x, y, x, z)), null);
        Platform.runLater(add);
        DialogPane alert = null;
        // Polls up to 200 times at 50 ms, about 10 s, for a showing window whose root is a
        // DialogPane. Each check runs through fx, which works only because the FX thread keeps
        // handling queued work while the alert is open.
        for (int i = 0; i < 200 && alert == null; i++) {
            Thread.sleep(50);
            alert = fx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
        }
        assertNotNull(alert, "duplicate error alert shown");
        // The alert text is expected to name the repeated file.
        assertTrue(alert.getContentText().contains("x.csv"));
        DialogPane shown = alert;
        fxRun(() -> ((Button) shown.lookupButton(ButtonType.OK)).fire());
        // After OK the queued add finishes; get waits for it and rethrows anything it threw.
        add.get(20, TimeUnit.SECONDS);

        // The batch is expected to stop at the repeat: x and y stay, the second x and z are not
        // added, and one notification is still sent.
        assertEquals(List.of(x, y), selector.getSelectedFiles());
        assertEquals(List.of("x.csv", "y.csv"), fx(() -> List.copyOf(listView().getItems())));
        assertEquals(1, changes.get());
        assertFalse(fx(() -> button("Remove All Files").isDisabled()));
    }
}
