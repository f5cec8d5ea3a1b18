/*
 * Moves images between JavaFX Image and AWT BufferedImage form to load them from files, save them
 * as PNG or JPG and resize them. Saving and resizing go through SwingFXUtils conversions, with the
 * drawing done on the AWT side.
 */
package com.elsano.qc.jfxutils;

import com.elsano.qc.utils.Utilities;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

public class ImageUtilities {

    private ImageUtilities() {
    }

    public static Image imageFromFile(final File file) throws IOException {
        return new Image(file.toURI().toString());
    }


    public static boolean imageToFile(final Image image, final File file) {

        Optional<String> ext = Utilities.extension(file.getAbsolutePath());
        if (ext.isEmpty()) {
            return false;
        }

        String imageFormat = ext.get().toLowerCase();

        // The format comes from the lowercased extension, so PNG and JPG also pass, while any
        // other extension, such as jpeg, returns false without writing.
        if (!imageFormat.equals("png") && !imageFormat.equals("jpg")) {
            return false;
        }

        try {

            if (imageFormat.equals("png")) {
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), imageFormat, file);
            } else {
                // JPG output is first redrawn into an RGB image without alpha, since the converted
                // image carries an alpha channel that the JPEG writer does not accept; the int
                // casts truncate a fractional width or height.
                BufferedImage imageRGB = new BufferedImage(
                        (int) image.getWidth(), (int) image.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = imageRGB.createGraphics();
                graphics.drawImage(SwingFXUtils.fromFXImage(image, null), 0, 0, null);
                graphics.dispose();
                ImageIO.write(imageRGB, imageFormat, file);
            }

        } catch (IOException exception) {
            // Write errors are reported as false instead of being thrown.
            return false;
        }

        return true;
    }

    public static BufferedImage resizeBufferedImage(final BufferedImage originalImage, int targetWidth, int targetHeight) throws IOException {
        // Stretches to exactly the target size without keeping the aspect ratio; the result has no
        // alpha, so transparent areas are drawn over the new image's black pixels.
        BufferedImage resizedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = resizedImage.createGraphics();
        graphics2D.drawImage(originalImage, 0, 0, targetWidth, targetHeight, null);
        graphics2D.dispose();
        return resizedImage;
    }


    public static Image resizeImage(final Image image, int resizedW, int resizedH) throws IOException {
        BufferedImage bImage = SwingFXUtils.fromFXImage(image, null);
        BufferedImage resizedBImage = resizeBufferedImage(bImage, resizedW, resizedH);
        return SwingFXUtils.toFXImage(resizedBImage, null);
    }
}
