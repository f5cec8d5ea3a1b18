package com.elsano.qc.jfxutils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test support: starts the JavaFX toolkit once per JVM, runs work on the FX thread and waits for
 * it, shows nodes in real stages and finds nodes the way a user would see them.
 */
public final class FxTestSupport {

    private FxTestSupport() {}

    public static void startToolkit() {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // another test class started it
        }
        Platform.setImplicitExit(false);
    }

    /** Runs on the FX thread, waits up to 20 s and rethrows what the work threw. */
    public static <T> T fx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ex ? ex : e;
        }
    }

    public static void fxRun(Runnable work) throws Exception {
        fx(() -> { work.run(); return null; });
    }

    /** On the FX thread: shows root in a new stage and returns the stage. */
    public static Stage show(Parent root) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.show();
        return stage;
    }

    /** Hides every showing window, so a test leaves none behind. */
    public static void hideAllWindows() throws Exception {
        fxRun(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
    }

    /** All nodes of the given type under root (depth first, root included), scroll pane content included. */
    public static <T extends Node> List<T> findAll(Node root, Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        collect(root, type, filter, found);
        return found;
    }

    public static <T extends Node> T find(Node root, Class<T> type, Predicate<T> filter) {
        List<T> found = findAll(root, type, filter);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        return found.getFirst();
    }

    private static <T extends Node> void collect(Node node, Class<T> type, Predicate<T> filter, List<T> found) {
        if (type.isInstance(node) && filter.test(type.cast(node))) {
            found.add(type.cast(node));
        }
        if (node instanceof ScrollPane scrollPane) {
            if (scrollPane.getContent() != null) {
                collect(scrollPane.getContent(), type, filter, found);
            }
        } else if (node instanceof Parent parent) {
            for (Node child : parent.getChildrenUnmodifiable()) {
                collect(child, type, filter, found);
            }
        }
    }

    /** The showing stage with the given title, if any. */
    public static Stage showingStage(String title) {
        return Window.getWindows().stream()
                .filter(w -> w instanceof Stage s && w.isShowing() && title.equals(s.getTitle()))
                .map(w -> (Stage) w)
                .findFirst().orElse(null);
    }
}
