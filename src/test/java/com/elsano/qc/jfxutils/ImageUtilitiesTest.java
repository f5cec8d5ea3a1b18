/*
 * Checks the image helpers end to end through real files in a JUnit temporary folder. A small
 * image is written as PNG and as JPEG and read back, unsupported names are expected to be refused
 * without creating a file, and a resize is checked by its size and its corner pixel. The JavaFX
 * toolkit is started first because Image and WritableImage need it.
 */
package com.elsano.qc.jfxutils;

import static com.elsano.qc.jfxutils.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilitiesTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void startFx() {
        startToolkit();
    }

    /**
     * Builds a 3x2 all-white image with one distinct pixel at the bottom-right corner (2,1), so a
     * read-back or resize that flips or shifts pixels shows up.
     */
    private static WritableImage sample() {
        WritableImage image = new WritableImage(3, 2);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                image.getPixelWriter().setColor(x, y, Color.WHITE);
            }
        }
        image.getPixelWriter().setColor(2, 1, Color.rgb(200, 40, 10));
        return image;
    }

    @Test
    void imageWrittenToPngReadsBack() throws Exception {
        // The upper-case extension is expected to be accepted, so the extension match must ignore
        // case.
        File png = dir.resolve("out.PNG").toFile();
        assertTrue(ImageUtilities.imageToFile(sample(), png));
        Image back = ImageUtilities.imageFromFile(png);
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        // PNG is lossless, so exact colour equality is expected here; the JPEG read-back below
        // checks only the width because lossy compression changes pixel values.
        assertEquals(Color.rgb(200, 40, 10), back.getPixelReader().getColor(2, 1));
        assertEquals(Color.WHITE, back.getPixelReader().getColor(0, 0));

        File jpg = dir.resolve("out.jpg").toFile();
        assertTrue(ImageUtilities.imageToFile(sample(), jpg));
        assertEquals(3, ImageUtilities.imageFromFile(jpg).getWidth());

        // Each of these names is expected to be refused, and no file may be left behind.
        for (String name : new String[]{"out.jpeg", "out.gif", "noExtension"}) {
            assertFalse(ImageUtilities.imageToFile(sample(), dir.resolve(name).toFile()), name);
            assertFalse(dir.resolve(name).toFile().exists(), name);
        }

        Image resized = ImageUtilities.resizeImage(back, 6, 4);
        assertEquals(6, resized.getWidth());
        assertEquals(4, resized.getHeight());
        // Doubling 3x2 to 6x4 maps source pixel (2,1) onto the target block x 4..5, y 2..3, so
        // (5,3) is expected to keep the exact corner colour with no blending from its white
        // neighbours.
        assertEquals(Color.rgb(200, 40, 10), resized.getPixelReader().getColor(5, 3));
    }
}
