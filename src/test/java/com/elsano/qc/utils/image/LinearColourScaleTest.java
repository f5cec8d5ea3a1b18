/*
 * Checks colour scales that map a value range onto a list of colours, and the rendering of a 2D
 * array into an image through such a scale. Colours are compared as 0–255 RGB strings built by two
 * helpers, one for JavaFX colours and one for packed image pixels, so opacity and alpha play no
 * part in the comparisons.
 */
package com.elsano.qc.utils.image;

import static org.junit.jupiter.api.Assertions.*;

import com.elsano.qc.utils.pairs.DoubleMinMax;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

class LinearColourScaleTest {

    /**
     * Scales each 0–1 channel to 0–255 and rounds it, so 0.5 becomes 128.
     */
    private static String rgb(Color c) {
        return Math.round(c.getRed() * 255) + "," + Math.round(c.getGreen() * 255) + "," + Math.round(c.getBlue() * 255);
    }

    /**
     * Pulls red, green and blue out of a packed ARGB int; the alpha byte is ignored.
     */
    private static String rgb(int argb) {
        return ((argb >> 16) & 0xFF) + "," + ((argb >> 8) & 0xFF) + "," + (argb & 0xFF);
    }

    @Test
    void scaleColoursAtEndsAndMiddleAndHeatMapCorners() {
        // On a nine-colour scale, the indices expected here and below match floor(t × 9), where t
        // is the value's fraction of the range: 0.5 → 4.5 → 4, 1/3 → 3, 2/3 → 6, and t = 1 is kept
        // at index 8.
        LinearColourScale greys = LinearColourScale.greys9(new DoubleMinMax(-10, 10));
        assertEquals("255,255,255", rgb(greys.getMinColour()));
        assertEquals("0,0,0", rgb(greys.getMaxColour()));
        assertEquals("150,150,150", rgb(greys.getColour(0.0)));      // t=0.5 -> index 4 of 9
        assertEquals("0,0,0", rgb(greys.getColour(99)));           // clamped to the top
        assertEquals("255,255,255", rgb(greys.getColour(-99)));    // and the bottom

        // Rows run along x, columns along y; values 0..3 spread over the whole scale.
        double[][] data = {{0, 1}, {2, 3}};
        // Pixel (x, y) shows data[x][y], and t comes from the data's own range 0..3, not the
        // scale's -10..10, since 0 is expected white and 3 black.
        BufferedImage image = new ArrayToImage(greys).toImage(data, 2, 2, false);
        assertEquals("255,255,255", rgb(image.getRGB(0, 0)));     // data[0][0] = min
        assertEquals("189,189,189", rgb(image.getRGB(0, 1)));     // data[0][1]: t=1/3 -> index 3
        assertEquals("82,82,82", rgb(image.getRGB(1, 0)));        // data[1][0]: t=2/3 -> index 6
        assertEquals("0,0,0", rgb(image.getRGB(1, 1)));           // data[1][1] = max

        // Interpolated and enlarged, the corners still take the corner cells; y acting down flips rows.
        BufferedImage flipped = new ArrayToImage(greys, true).toImage(data, 8, 6);
        assertEquals("255,255,255", rgb(flipped.getRGB(0, 5)));
        assertEquals("189,189,189", rgb(flipped.getRGB(0, 0)));
        assertEquals("82,82,82", rgb(flipped.getRGB(7, 5)));
        assertEquals("0,0,0", rgb(flipped.getRGB(7, 0)));

        // A flat array has no range: every pixel takes the first colour.
        BufferedImage flat = new ArrayToImage(greys).toImage(new double[][]{{5, 5}, {5, 5}}, 3, 3);
        assertEquals("255,255,255", rgb(flat.getRGB(2, 2)));
    }

    @Test
    void nineStepScalesHaveNineDistinctColoursEndingRight() {
        DoubleMinMax range = new DoubleMinMax(0, 9);
        List<Function<DoubleMinMax, LinearColourScale>> scales = List.of(LinearColourScale::greys9,
                LinearColourScale::greens9, LinearColourScale::blues9, LinearColourScale::oranges9,
                LinearColourScale::purples9, LinearColourScale::reds9);
        for (Function<DoubleMinMax, LinearColourScale> scale : scales) {
            List<Color> colours = scale.apply(range).getScaleColours();
            // Colours are mapped to RGB strings before going into the set, so two colours count as
            // equal only if they round to the same 0–255 values.
            assertEquals(9, new HashSet<>(colours.stream().map(LinearColourScaleTest::rgb).toList()).size());
        }
        // On 0..9, the value 3.5 is t ≈ 0.389, and floor(t × 9) = floor(3.5) = 3.
        assertEquals("188,189,220", rgb(LinearColourScale.purples9(range).getColour(3.5)));
        assertEquals("127,39,4", rgb(LinearColourScale.oranges9(range).getMaxColour()));
    }

    @Test
    void interpolatedScalesIncludeBothEnds() {
        LinearColourScale scale = LinearColourScale.makeLinearColourScale(new DoubleMinMax(0, 1), Color.BLACK, Color.WHITE, 3);
        // Three steps from black to white include both ends, and the middle 127.5 rounds to 128.
        assertEquals(List.of("0,0,0", "128,128,128", "255,255,255"), scale.getScaleColours().stream().map(LinearColourScaleTest::rgb).toList());
        // Asked for one colour, interpolatedColours gives the midpoint rather than an end.
        assertEquals("128,128,128", rgb(LinearColourScale.interpolatedColours(Color.BLACK, Color.WHITE, 1).getFirst()));

        // Hues from red (0) to blue (2/3): red, green, blue.
        LinearColourScale rainbow = LinearColourScale.rainbow(new DoubleMinMax(0, 1), 0f, 2f / 3f, 3);
        assertEquals(List.of("255,0,0", "0,255,0", "0,0,255"), rainbow.getScaleColours().stream().map(LinearColourScaleTest::rgb).toList());
        assertEquals(2.0 / 3, rainbow.intervalColours().get(1).getP().getMax(), 1e-9);   // colour 1 owns [1/3, 2/3]
    }
}
