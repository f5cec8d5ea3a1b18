/*
 * Renders a 2D double array as an RGB BufferedImage. Values are normalised against the array's
 * minimum and maximum. Each output pixel is resampled from the array by nearest-neighbour or
 * bilinear lookup, and the resulting fraction is turned into a colour by the LinearColourScale,
 * then converted from JavaFX to AWT. Image x maps to array rows and image y to array columns, and
 * yActingDown flips the vertical axis when pixels are written. downSample reuses the same samplers
 * to build a smaller array instead of an image.
 */
package com.elsano.qc.utils.image;

import com.elsano.qc.jfxutils.JavaFXUtilities;
import com.elsano.qc.utils.arrays.ArrayUtilities2D;
import com.elsano.qc.utils.pairs.DoubleMinMax;

import java.awt.image.BufferedImage;

import javafx.scene.paint.Color;

@SuppressWarnings("unused")
public class ArrayToImage {

    private final LinearColourScale linearColourScale;
    private final boolean yActingDown;

    /**
     * Leaves the colour scale null, and toImage needs a non-null scale to colour any pixel.
     */
    public ArrayToImage() {
        this( null );
    }

    public ArrayToImage(
            LinearColourScale linearColourScale ) {
        this( linearColourScale, false );
    }

    public ArrayToImage(
            LinearColourScale linearColourScale,
            boolean yActingDown ) {
        this.linearColourScale = linearColourScale;
        this.yActingDown = yActingDown;
    }


    public BufferedImage toImage( double[][] data, int width, int height, boolean interpolate) {

        int rows = data.length;
        // The column count comes from row 0, so data needs at least one row, and the samplers
        // assume every row has that length.
        int cols = data[0].length;

        // Find min and max for normalisation
        DoubleMinMax dataMinMax = ArrayUtilities2D.minMax( data );
        double min = dataMinMax.getMin();
        double max = dataMinMax.getMax();
        // Constant data gives a range of 1, so every value normalises to 0 instead of dividing by
        // zero.
        double range = (max - min == 0) ? 1 : (max - min);

        // Create image
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double value;

                if (interpolate) {
                    value = sampleBilinear(data, x, y, width, height, rows, cols);
                } else {
                    value = sampleNearest(data, x, y, width, height, rows, cols);
                }

                // Normalize to [0, 1]
                double normalized = (value - min) / range;

                Color jfxColour = linearColourScale.getColourNormalised( normalized );
                java.awt.Color color = JavaFXUtilities.jfxColorToAWTColor(
                        jfxColour
                );

                int yInverted;
                if( yActingDown ) {
                    // Flips vertically so that y 0 is drawn in the bottom image row; for example,
                    // height 100 writes y 0 to row 99.
                    yInverted = height - 1 - y;
                } else {
                    yInverted = y;
                }

                image.setRGB(x, yInverted, color.getRGB());

            }
        }

        return image;

    }

    public BufferedImage toImage( double[][] data, int width, int height ) {
        return toImage( data, width, height, true );
    }


    // Map image (x, y) to 2D array (row, col) using nearest neighbor
    private double sampleNearest(double[][] data, int x, int y, int width, int height, int rows, int cols) {
        // The long cast keeps x*rows from overflowing int; rows 100 and width 50 map x 49 to row
        // 98.
        int r = (int) ((long) x * rows / width);
        int c = (int) ((long) y * cols / height);
        if (r >= rows) {
            r = rows - 1;
        }
        if (c >= cols) {
            c = cols - 1;
        }
        return data[ r ][ c ];
    }

    // Sample 2D array using bilinear interpolation
    private double sampleBilinear(double[][] data, int x, int y, int width, int height, int rows, int cols) {
        // Map image (x, y) to 2D array (srcX, srcY)
        double srcX = (x + 0.5) * rows / width - 0.5;
        // Pixel centres map to source centres: rows 4 over width 2 puts x 0 at srcX 0.5, which
        // averages rows 0 and 1 equally.
        double srcY = (y + 0.5) * cols / height - 0.5;

        // Integer and fractional parts for interpolation
        int r0 = (int) Math.floor( srcX );
        int c0 = (int) Math.floor( srcY );
        int c1 = c0 + 1;
        int r1 = r0 + 1;
        double fracX = srcX - r0;
        double fracY = srcY - c0;

        // Clamp indices to array bounds
        c0 =  Math.clamp(c0, 0, cols - 1);
        c1 =  Math.clamp(c1, 0, cols - 1);
        // Clamping after the fractions are taken keeps edge pixels inside the array. Rows 2 over
        // width 4 gives srcX -0.25, so r0 and r1 both clamp to 0 and row 0 is returned unchanged.
        r0 =  Math.clamp(r0, 0, rows - 1);
        r1 =  Math.clamp(r1, 0, rows - 1);

        // Bilinear interpolation
        double topLeft =     data[ r0 ][ c0 ];
        double topRight =    data[ r0 ][ c1 ];
        double bottomLeft =  data[ r1 ][ c0 ];
        double bottomRight = data[ r1 ][ c1 ];

        // Columns vary with srcY, rows with srcX
        double top = topLeft + (topRight - topLeft) * fracY;
        double bottom = bottomLeft + (bottomRight - bottomLeft) * fracY;

        return top + (bottom - top) * fracX;

    }

    // Downsample 2D array to the target size when it is larger in both dimensions
    public double[][] downSample(double[][] data, int width, int height, boolean interpolate) {
        int rows = data.length;
        int cols = data[0].length;
        double[][] dataReduced = data;

        // A new width-by-height array is built only when both dimensions exceed the target;
        // otherwise the input array itself is returned.
        if (rows > width && cols > height) {
            dataReduced = new double[width][height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double value;

                    if (interpolate) {
                        value = sampleBilinear(data, x, y, width, height, rows, cols);
                    } else {
                        value = sampleNearest(data, x, y, width, height, rows, cols);
                    }

                    dataReduced[x][y] =value;
                }
            }
        }

        return dataReduced;
    }


}
