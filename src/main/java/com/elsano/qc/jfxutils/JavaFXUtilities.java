package com.elsano.qc.jfxutils;

import com.elsano.qc.utils.Utilities;

import java.util.Optional;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Static helpers for the JavaFX layer. Stage and node position helpers read live window and screen
 * state, so they belong on the FX thread.
 */
public final class JavaFXUtilities {

    private JavaFXUtilities() {}


    /**
     * get a JavaFX child node of a Pane by User Data
     * @param parentPane
     * @param userData
     * @return Node if a match for the user data is found
     */
    public static Node getChildNodeByUserData(Pane parentPane, Object userData) {

        for (Node n : parentPane.getChildren()) {

            // userData must be non-null. Only direct children are searched, and the first match
            // wins.
            if (userData.equals(n.getUserData())) {
                return n;
            }

        }
        //not found
        return null;
    }


    /**
     * Runs synchronously when already on the FX thread. Otherwise it queues the work and returns
     * at once, so the caller cannot rely on it having run.
     */
    public static void runOnFxThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /**
     * From the FX thread a new thread is started for each call, so the call returns before the
     * work is done. On any other thread it runs inline.
     */
    public static void runNotOnFxThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            Thread thread = new Thread(runnable);
            thread.start();
        } else {
            runnable.run();
        }
    }

    /**
     * On the FX thread the callable runs directly. Queuing it with runLater and then blocking in
     * get() would wait on the very thread that has to run it. Exceptions from either path reach
     * the caller wrapped in ExecutionException.
     */
    public static <T> T callOnFxThread(Callable<T> callable) throws InterruptedException, ExecutionException {
        if (Platform.isFxApplicationThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        } else {
            FutureTask<T> task = new FutureTask<>(callable);
            Platform.runLater(task);

            // Blocks the calling thread until the FX thread has run the task.
            return task.get();
        }
    }


    /**
     * position stage adjacent to another node
     */
    public static void positionNode(Stage nodeStage, Node node, int x_offset, int y_offset) {

        // The stage's top-left lands on the node's centre plus the offsets. The node must be in a
        // showing window, otherwise localToScreen gives null.
        Bounds pos = node.localToScreen(node.getBoundsInLocal());

        nodeStage.setX(pos.getMinX() + pos.getWidth() / 2 + x_offset);
        nodeStage.setY(pos.getMinY() + pos.getHeight() / 2 + y_offset);
    }


    public static Bounds screenCoordinates(Node node) {
        Bounds bounds = node.getBoundsInLocal();
        return node.localToScreen(bounds);
    }

    public static double screenX(Node node) {
        return screenCoordinates(node).getMinX();
    }

    public static double screenY(Node node) {
        return screenCoordinates(node).getMinY();
    }


    /**
     * set stage to centre coordinates
     * @param stage
     * @param width
     * @param height
     */
    public static void centreStage(Stage stage, double width, double height) {

        // Only the visual bounds' size is used, not their origin. Example: 1920x1040 with an
        // 800x600 stage gives (560,220).
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

        stage.setX((screenBounds.getWidth() - width) / 2);
        stage.setY((screenBounds.getHeight() - height) / 2);
    }


    /**
     * Move a stage to the centre of a parent scene - if possible. If not, centre to the whole screen
     * @param stage to move
     * @param width stage current width
     * @param height stage current height
     * @param parentScene open scene to centre with respect to
     */
    public static void centreStage(Stage stage, double width, double height, Scene parentScene) {

        double parentWindowW = parentScene.getWindow().getWidth();
        double parentWindowH = parentScene.getWindow().getHeight();
        double parentWindowX = parentScene.getWindow().getX();
        double parentWindowY = parentScene.getWindow().getY();

        double wgap_2 = (parentWindowW - width) / 2.0;
        double hgap_2 = (parentWindowH - height) / 2.0;

        // Falls back to the screen when the stage is as wide or as tall as the parent, or larger.
        // Example: parent 1000x800 at (100,50) and stage 600x400 gives (300,250).
        if ((wgap_2 <= 0) || (hgap_2 <= 0)) {
            // scene is bigger in some way than parent window - let's just centre to the screen
            JavaFXUtilities.centreStage(stage, width, height);
        } else {
            double stageX = parentWindowX + wgap_2;
            double stageY = parentWindowY + hgap_2;

            stage.setX(stageX);
            stage.setY(stageY);
        }
    }


    /**
     * return the screen that the bottom right corner of an application stage resides on - in the event of the stage
     * being maximized over multiple screens, an attempt to guess is made to get the primary screen,
     * If no way to guess, return primary screen
     */
    public static Screen stageScreen_PREV(Stage stage) {

        Screen screen = Screen.getPrimary();
        int appX = (int) stage.getX();
        int appW = (int) stage.getWidth();
        int screensW = 0;
        int largestScreenW = 0;

        ObservableList<Screen> screens;

        screens = Screen.getScreens();

        // Sums all screen widths for clamping and tracks the widest screen to stand in for a
        // maximised stage's width.
        for (Screen iScreen : screens) {
            Rectangle2D iScreenBounds = iScreen.getBounds();
            int screenW = (int) iScreenBounds.getWidth();

            screensW += screenW;
            if (screenW > largestScreenW) {
                largestScreenW = screenW;
            }
        }

        // ensure bounds remain as possible
        appX = Utilities.clamp(appX, 0, screensW);
        boolean isMaximised = stage.isMaximized();

        // user has maximised the stage - boost its width to astride the largest monitor
        if (isMaximised)
            appW = largestScreenW;

        int appBottomRightX = appX + appW;
        appBottomRightX = Utilities.clamp(appBottomRightX, 0, screensW);

        // find the screen that the bottom right corner resides on
        for (Screen iScreen : screens) {
            Rectangle2D iScreenBounds = iScreen.getBounds();

            int iScreenMinX = (int) iScreenBounds.getMinX();
            int iScreenMaxX = (int) iScreenBounds.getMaxX();

            // Both ends are inclusive, so a point on a shared edge picks the earlier screen in
            // list order.
            if (appBottomRightX < iScreenMinX)
                continue;
            if (appBottomRightX > iScreenMaxX)
                continue;

            screen = iScreen;
            break;
        }

        return screen;
    }





    /**
     * return the screen that an application stage resides on - its horizontal centre when maximised,
     * otherwise its bottom right corner
     * If no way to guess, return primary screen
     */
    public static Screen stageScreen(Stage stage) {

        // Treats screens as laid side by side in list order from x 0, matching a position against
        // the running sum of widths. Example: two 1920-wide screens and a maximised stage at x
        // 1920, width 1920. Its centre is 2880, which is past 1920 but within 3840, so index 1 is
        // chosen.
        ObservableList<Screen> screens = Screen.getScreens();

        if (screens.size() == 1) {
            // single monitor
            return Screen.getPrimary();
        }

        Screen screen = Screen.getPrimary();
        boolean isMaximised = stage.isMaximized();
        int appX, appW;
        int screensW;
        int stageScreenIndex;

        if (isMaximised) {
            // get horizontal centre relative to absolute screen position
            appX = (int) stage.getX();
            appW = (int) stage.getWidth();
            int appXCentre = appX + appW / 2;

            screensW = 0;
            stageScreenIndex = -1;

            // find the screen horizontal centre resides on
            for (int i = 0; i < screens.size(); i++) {
                Screen iScreen = screens.get(i);
                Rectangle2D iScreenBounds = iScreen.getBounds();

                screensW += iScreenBounds.getWidth();

                if (appXCentre > screensW) {
                    continue;
                }

                stageScreenIndex = i;
                break;
            }
        } else {

            appX = (int) stage.getX();
            appW = (int) stage.getWidth();
            int appBottomRightX = appX + appW;

            screensW = 0;
            stageScreenIndex = -1;

            // find the screen bottom right single pixel resides on
            for (int i = 0; i < screens.size(); i++) {
                Screen iScreen = screens.get(i);
                Rectangle2D iScreenBounds = iScreen.getBounds();

                screensW += iScreenBounds.getWidth();

                if (appBottomRightX > screensW) {
                    continue;
                }

                stageScreenIndex = i;
                break;
            }
        }

        // A position past the summed width of all screens leaves the index at -1, and the primary
        // screen is returned.
        if (stageScreenIndex != -1) {
            screen = screens.get(stageScreenIndex);
        }

        return screen;
    }



    /**
     * return the screen that a node resides on
     * If no way to guess, return primary screen
     */
    public static Screen stageScreen(Node node) {

        ObservableList<Screen> screens = Screen.getScreens();

        if (screens.size() == 1) {
            // single monitor
            return Screen.getPrimary();
        }

        Screen screen = Screen.getPrimary();

        // localToScreen gives null for a node that is not in a showing window, so the node must be
        // displayed.
        int appX = (int) node.localToScreen(0, 0).getX();
        int appW = (int) node.getBoundsInLocal().getWidth();
        int appBottomRightX = appX + appW;

        int screensW = 0;
        int stageScreenIndex = -1;

        // find the screen bottom right single pixel resides on
        for (int i = 0; i < screens.size(); i++) {
            Screen iScreen = screens.get(i);
            Rectangle2D iScreenBounds = iScreen.getBounds();

            screensW += iScreenBounds.getWidth();

            if (appBottomRightX > screensW) {
                continue;
            }

            stageScreenIndex = i;
            break;
        }

        if (stageScreenIndex != -1) {
            screen = screens.get(stageScreenIndex);
        }

        return screen;
    }





    /**
     * return a zero based index for the supplied screen - useful for maximizing a stage that has
     * primary height, but parent x-offset
     */
    public static int screenIndex(Screen screen) {

        ObservableList<Screen> screens = Screen.getScreens();

        if (screens.size() == 1) {
            // single monitor
            return 0;
        }

        int screenIndex = 0;

        for (int i = 0; i < screens.size(); i++) {

            Screen iScreen = screens.get(i);

            // Screens match when every edge and dimension is within 1.0. With no match the result
            // stays 0, the same as a match on the first screen.
            if (Utilities.eq(iScreen.getBounds().getMinX(), screen.getBounds().getMinX(), 1.0) &&
                    Utilities.eq(iScreen.getBounds().getMaxX(), screen.getBounds().getMaxX(), 1.0) &&
                    Utilities.eq(iScreen.getBounds().getMinY(), screen.getBounds().getMinY(), 1.0) &&
                    Utilities.eq(iScreen.getBounds().getMaxY(), screen.getBounds().getMaxY(), 1.0) &&
                    Utilities.eq(iScreen.getBounds().getWidth(), screen.getBounds().getWidth(), 1.0) &&
                    Utilities.eq(iScreen.getBounds().getHeight(), screen.getBounds().getHeight(), 1.0)) {

                screenIndex = i;
                break;
            }
        }

        return screenIndex;
    }




    /**
     * If possible, move stage to a position alongside the parent stage. We try the right hand side of
     * the parent position if it will still stay on screen. Otherwise, we move it to the same screen,
     * just below the x-centre of the parent stage
     * @param stage
     * @param ownerStage
     */
    public static void positionAlongsideOwner(Stage stage, Stage ownerStage) {

        Screen ownerScreen = stageScreen(ownerStage);
        double ownerScreenW = ownerScreen.getBounds().getWidth();
        int ownerScreenIndex = screenIndex(ownerScreen);

        double ownerX = ownerStage.getX();
        double ownerY = ownerStage.getY();
        double ownerW = ownerStage.getWidth();

        ObservableList<Screen> screens = Screen.getScreens();

        // Adds the widths of every screen before the owner's. ownerScreenW then becomes the right
        // edge of the owner's screen in the summed layout.
        for (int i = 0; i < ownerScreenIndex; i++) {
            Screen screen = screens.get(i);
            ownerScreenW += screen.getBounds().getWidth();
        }

        // right hand space adjusted to multi-screen width
        double rhsW = ownerScreenW - ownerX;

        double thisW = stage.getWidth();
        double sumW = ownerW + thisW;

        double thisX, thisY;

        // The test is whether owner width plus stage width fits in the space from the owner's left
        // edge. Example: two 1920 screens, owner at x 2200 and 800 wide, so rhsW is 1640. A
        // 700-wide stage gives a sum of 1500, which fits, so x becomes 3000.
        if (sumW < rhsW) {
            // we'll drop this stage alongside owner - but to the right
            thisX = ownerX + ownerW;
            thisY = ownerY;
        } else {
            // no more space to the right of owner - just drop this stage slightly below the owner
            double gapW_2 = (ownerW - thisW) / 2.0;
            thisX = ownerX + gapW_2;
            thisY = ownerY + 54;    //  TODO case for < window height
        }

        stage.setX(thisX);
        stage.setY(thisY);

    }


    /**
     * If possible, move stage to a position alongside the parent node. We try the right hand side of
     * the parent position if it will still stay on screen. Otherwise, we move it to the same screen,
     * just below the x-centre of the parent node
     * @param stage
     * @param ownerNode
     */
    public static void positionAlongsideOwner(Stage stage, Node ownerNode) {

        Screen ownerScreen = stageScreen(ownerNode);
        double ownerScreenW = ownerScreen.getBounds().getWidth();
        int ownerScreenIndex = screenIndex(ownerScreen);

        double ownerX = ownerNode.localToScreen(0,0).getX();
        double ownerY = ownerNode.localToScreen(0,0).getY();
        double ownerW = ownerNode.getBoundsInLocal().getWidth();

        ObservableList<Screen> screens = Screen.getScreens();

        // Same summed-width adjustment as the Stage overload.
        for (int i = 0; i < ownerScreenIndex; i++) {
            Screen screen = screens.get(i);
            ownerScreenW += screen.getBounds().getWidth();
        }

        // right hand space adjusted to multi-screen width
        double rhsW = ownerScreenW - ownerX;

        double thisW = stage.getWidth();
        double sumW = ownerW + thisW;

        double thisX, thisY;

        if (sumW < rhsW) {
            // we'll drop this stage alongside owner - but to the right
            thisX = ownerX + ownerW;
            thisY = ownerY;
        } else {
            // no more space to the right of owner - just drop this stage slightly below the owner
            double gapW_2 = (ownerW - thisW) / 2.0;
            thisX = ownerX + gapW_2;
            thisY = ownerY + 54;    //  TODO case for < window height
        }

        stage.setX(thisX);
        stage.setY(thisY);

    }


    /**
     * convert a HTML RGB colour to JavaFX Color
     * @param colorStr e.g. '#8F8F8F'
     * @return Color object, or null if the string is not valid hex
     */
    public static Color hex_2_rgb(String colorStr) {

        int r;
        int g;
        int b;

        try {
            // Character 0 is skipped without checking for '#', and anything after index 7 is
            // ignored. A string shorter than 7 characters throws StringIndexOutOfBoundsException
            // rather than returning null.
            r = Integer.valueOf(colorStr.substring(1, 3), 16);
            g = Integer.valueOf(colorStr.substring(3, 5), 16);
            b = Integer.valueOf(colorStr.substring(5, 7), 16);
        } catch (NumberFormatException exception) {
            return null;
        }

        return Color.rgb(r, g, b);
    }


    /**
     * convert a JavaFX Color to a HTML RGB colour
     * @param colour Color object
     * @return HTML colour string e.g. '#8F8F8F'
     */
    public static String rgb_2_hex(Color colour) {

        // The cast truncates, so 0.5 becomes 127, not 128. Opacity is dropped.
        int r = (int)(255*colour.getRed());
        int g = (int)(255*colour.getGreen());
        int b = (int)(255*colour.getBlue());

        return String.format("#%02X%02X%02X", r, g, b);
    }



    /**
     * find the complementary JavaFX colour by subtracting each
     * channel from its upper max value
     * @param colour to find the complementary colour of
     * @return complementary colour
     */
    public static Color complementaryColour(Color colour) {

        // Same truncation as rgb_2_hex. The result is always fully opaque.
        int cc_r = 255 - (int)(255*colour.getRed());
        int cc_g = 255 - (int)(255*colour.getGreen());
        int cc_b = 255 - (int)(255*colour.getBlue());

        return Color.rgb(cc_r, cc_g, cc_b);
    }


    /**
     * Get a good contrast colour from a HTML colour string. This is based
     * on the 50% rule, concluding either/or white or black
     * @param colorStr e.g. #8F8F8F'
     * @return most contrasting colour from only black or white
     */
    public static Color contrastColour50(String colorStr) {

        String hStr = colorStr.replace("#", "");
        int c_num = Integer.parseInt(hStr, 16);
        int maxColour = 0x7FFFFF;

        // Over 0x7FFFFF means the red byte is 0x80 or more, whatever green and blue are. '#8F8F8F'
        // gives black.
        if (c_num > maxColour) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }



    /**
     * get appropriate colour for text to be written on it
     * @param hexColorStr html colour e.g. "#00FF00"
     */
    public static Color contrastColourYIQ(String hexColorStr) {

        // Convert color to RGB object.  Hex has to be 6 characters
        int r = Integer.valueOf(hexColorStr.substring(1, 3), 16);
        int g = Integer.valueOf(hexColorStr.substring(3, 5), 16);
        int b = Integer.valueOf(hexColorStr.substring(5, 7), 16);

        // Integer division. '#00FF00' gives 587*255/1000 = 149, which is 128 or more, so black.
        int yiq = (299*r + 587*g + 114*b) / 1000;

        return (yiq >= 128) ? Color.BLACK : Color.WHITE;
    }


    /**
     * Generate JavaFX colour using random values
     * @return a random colour
     */
    public static Color randomColour() {

        // Always fully opaque.
        Random rand = new Random();

        double r = rand.nextDouble();
        double g = rand.nextDouble();
        double b = rand.nextDouble();

        return new Color(r, g, b, 1.0);
    }




    public static void setTableHeightBasedOnContent(TableView<?> table, int rowHeight, int headerHeight, int margin) {

        // Reserves at least two rows, even when the table is empty. Example: 5 items, rowHeight
        // 24, header 30, margin 2 gives 152. An empty table gives 80. The size binding follows the
        // list returned by getItems() at call time, so set items before calling.
        table.prefHeightProperty().bind(Bindings.max(2, Bindings.size(table.getItems()))
                .multiply(rowHeight).add(headerHeight).add(margin));

        // Pinning min and max to pref stops layout from resizing the table away from the content
        // height.
        table.minHeightProperty().bind(table.prefHeightProperty());
        table.maxHeightProperty().bind(table.prefHeightProperty());
    }

    public static java.awt.Color jfxColorToAWTColor(Color jfxColor) {
        // Alpha is not carried across.
        return new java.awt.Color((float) jfxColor.getRed(), (float) jfxColor.getGreen(), (float) jfxColor.getBlue());
    }

    public static Color awtColorToJFXColor(java.awt.Color awtColor) {
        // AWT alpha is dropped, and the result is opaque.
        return new Color(awtColor.getRed()/255.0, awtColor.getGreen()/255.0, awtColor.getBlue()/255.0, 1.0);
    }

    public static boolean isWindowOpenWithTag(String windowTag) {
        Optional<Window> windowTagged = findWindowWithTag(windowTag);
        return windowTagged.isPresent();
    }

    public static Optional<Window> findWindowWithTag(String windowTag) {
        // Only showing windows are checked, and the first match in Window.getWindows() order is
        // returned.
        return Window.getWindows().stream()
                .filter(Window::isShowing)
                .filter(window -> windowTag.equals(window.getUserData()))
                .findFirst();
    }

    public static Optional<Stage> findStageWithTag(String windowTag) {
        return Window.getWindows().stream()
                .filter(Window::isShowing)
                .filter(window -> window instanceof Stage)
                .filter(window -> windowTag.equals(window.getUserData()))
                .map(window -> (Stage) window)
                .findFirst();
    }

}
