/*
 * Maps numeric values to colours by splitting a numeric range into equal steps, one per entry of
 * an ordered colour list. getColour clamps a value into the range, normalises it and hands it to
 * getColourNormalised, which picks the list entry; intervalColours builds the matching value bins,
 * one per colour. Static helpers build colour lists by blending two colours in RGB or by sweeping
 * hue in HSB, and factory methods wrap such lists or fixed nine-entry light-to-dark palettes in a
 * scale. The range and the list are mutable state read on every lookup, so the list must hold at
 * least one colour before any lookup is made.
 */
package com.elsano.qc.utils.image;

import com.elsano.qc.jfxutils.JavaFXUtilities;
import com.elsano.qc.utils.Interval;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.pairs.DoubleMinMax;
import com.elsano.qc.utils.pairs.ObjectObjectPair;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

public class LinearColourScale {

    /**
     * Value range that the colour list is spread evenly over; getColour clamps inputs to it.
     */
    private DoubleMinMax scaleRange;
    /**
     * Ordered colours, lowest value first; stored as passed, not copied, so later changes to the
     * caller's list alter lookups.
     */
    private List<Color> scaleColours;

    /**
     * Starts with range [0,1] and no colours, so getColour throws on the empty list until
     * addColour or setScaleColours supplies entries.
     */
    public LinearColourScale() {
        this(new DoubleMinMax(0.0,1.0),new ArrayList<>());
    }

    public LinearColourScale(DoubleMinMax scaleRange, List<Color> scaleColours) {
        this.scaleRange=scaleRange;
        this.scaleColours = scaleColours;
    }

    public DoubleMinMax getScaleRange() {
        return scaleRange;
    }

    public void setScaleRange(DoubleMinMax scaleRange) {
        this.scaleRange = scaleRange;
    }

    public List<Color> getScaleColours() {
        return scaleColours;
    }

    public void setScaleColours(List<Color> scaleColours) {
        this.scaleColours = scaleColours;
    }

    /**
     * Appends to the end of the shared list, so the new colour becomes the one for the top of the
     * range and every other colour's bin shrinks.
     */
    public void addColour(Color colour){
        this.scaleColours.add(colour);
    }

    public Color getColour(double scaleValue){
        // Values outside the range are pulled to the nearer end, so anything below min gets the
        // first colour and anything above max gets the last.
        if( ! scaleRange.isInRange(scaleValue)){
            // essentially - out of range => clamp to edge
            scaleValue = Math.clamp(scaleValue,scaleRange.getMin(),scaleRange.getMax());
        }

        // The clamped value is turned into a fraction t across the range; getColourNormalised
        // clamps t again, so any result outside [0,1] still lands on an end colour.
        double t = Utilities.parametric_t(scaleRange.getMin(),scaleRange.getMax(),scaleValue,true);

        return getColourNormalised(t);
    }

    /**
     * Get the colour from the list of colours - just index it as normalised t normalised can be used to index linearly
     * @param t scale value normalised to be in the range [0,1] over range
     * @return the Colour from the named scale, at re-scaled value t
     */
    public Color getColourNormalised(double t){
        // Clamping here guards direct callers that pass values outside [0,1].
        t = Math.clamp(t,0.0,1.0);

        int listIndex;
        // The ends are handled apart because scaling t=1 by the list size would give an index one
        // past the last colour.
        if(t==0.0){
            listIndex=0;
        }
        else if(t==1.0){
            listIndex=scaleColours.size()-1;
        }
        else{
            // Truncating t times the list size gives equal-width bins; with nine colours, t=0.5
            // gives 4.5, so index 4, and t=0.999 gives 8.99, so index 8.
            listIndex= (int)Utilities.lerp(0,scaleColours.size(),t);
        }

        // With an empty list every branch yields index 0 or -1, and get throws.
        return scaleColours.get(listIndex);
    }

    public Color getMinColour(){
        return getColour(scaleRange.getMin());
    }

    public Color getMaxColour(){
        return getColour(scaleRange.getMax());
    }

    /**
     * Returns one value interval per colour, in list order, using the same equal-width split that
     * getColourNormalised uses, so a value inside an interval maps to that interval's colour.
     */
    public List<ObjectObjectPair<Interval, Color>> intervalColours( ) {

        List<ObjectObjectPair<Interval, Color> > intervalColours = new ArrayList<>();

        double rangeMin = this.scaleRange.getMin();
        double rangeMax = this.scaleRange.getMax();

        int numberColours= this.scaleColours.size();

        // Example: range [0,9] with nine colours gives length 1.0, so colour i covers [i, i+1];
        // with no colours the loop never runs and the result is empty.
        double intervalLength = (rangeMax-rangeMin)/numberColours;

        for (int i = 0; i < numberColours; i++) {
            double intervalMin = rangeMin + (i * intervalLength);
            // Each interval's max equals the next interval's min, so neighbouring intervals share
            // a boundary value.
            double intervalMax = intervalMin + (intervalLength);
            Interval interval = new Interval(intervalMin, intervalMax);

            Color intervalColour =scaleColours.get(i);

            ObjectObjectPair<Interval,Color> pair = new ObjectObjectPair<>(interval, intervalColour);
            intervalColours.add(pair);
        }

        return intervalColours;

    }

    /**
     * Blends two colours channel by channel in RGB; t at or beyond an end returns that end colour
     * object itself, keeping its opacity.
     */
    public static Color interpolatedColour(Color minColour, Color maxColour, double t){
        if(t<=0){
            return minColour;
        }
        if( t>=1.0){
            return maxColour;
        }

        double minR = minColour.getRed();
        double minG = minColour.getGreen();
        double minB = minColour.getBlue();

        double maxR = maxColour.getRed();
        double maxG = maxColour.getGreen();
        double maxB = maxColour.getBlue();

        // Example: black to white at t=0.25 gives each channel 0.25, a dark grey.
        double tR = Utilities.lerp(minR,maxR,t);
        double tG = Utilities.lerp(minG,maxG,t);
        double tB = Utilities.lerp(minB,maxB,t);

        // Opacity of a blended colour is always 1.0, whatever the opacity of the two inputs.
        return new Color(tR,tG,tB,1.0);
    }

    /**
     * Builds evenly spaced blends that include both end colours; zero or negative counts give an
     * empty list.
     */
    public static List<Color> interpolatedColours(Color minColour, Color maxColour,int numberColours){
        List<Color> colours = new ArrayList<>();

        // A single colour cannot include both ends, so the midpoint blend stands in for the whole
        // span.
        if(numberColours==1){
            // just make a mid colour and use that
            colours.add(interpolatedColour(minColour,maxColour,0.5));
        }
        else if(numberColours==2){
            // just pass through the original colours
            colours.add(minColour);
            colours.add(maxColour);
        }
        else{
            for (int i = 0; i < numberColours; i++) {
                // Dividing by count minus one puts the last step exactly at t=1; for five colours
                // t runs 0, 0.25, 0.5, 0.75, 1.
                double t = (double) i / (numberColours-1);
                Color colour = interpolatedColour(minColour, maxColour, t);
                colours.add(colour);
            }
        }

        return colours;
    }

    /**
     * Same spacing rules as interpolatedColours, but steps the hue between h1 and h2 at full
     * saturation and brightness and returns AWT colours.
     */
    public static List< java.awt.Color> interpolatedHSBColours(float h1, float h2, int numberColours) {
        List<java.awt.Color> colours = new ArrayList<>();

        if(numberColours==1){
            // just make a mid colour and use that
            java.awt.Color c = java.awt.Color.getHSBColor((h1+h2)/2.0F,1.0F,1.0F);
            colours.add(c);
        }
        else if(numberColours==2){
            // just pass through the original colours
            java.awt.Color c1 = java.awt.Color.getHSBColor(h1,1.0F,1.0F);
            java.awt.Color c2 = java.awt.Color.getHSBColor(h2,1.0F,1.0F);
            colours.add(c1);
            colours.add(c2);
        }
        else {
            for (int i = 0; i < numberColours; i++) {
                float t = (float) i / (numberColours-1);
                // Example: h1=0.0, h2=0.5 and three colours give hues 0.0, 0.25 and 0.5; h2 below
                // h1 steps the hue downwards.
                float scaledH = h1 + (t*(h2-h1));
                java.awt.Color c = java.awt.Color.getHSBColor(scaledH,1.0F,1.0F);
                colours.add(c);
            }
        }

        return colours;
    }

    /**
     * Combines interpolatedColours with a range; the count sets how many equal bins the range is
     * split into.
     */
    public static LinearColourScale makeLinearColourScale (DoubleMinMax scaleRange, Color minColour, Color maxColour,int numberColours){
        List<Color> colours = interpolatedColours(minColour,maxColour,numberColours);
        return new LinearColourScale(scaleRange,colours);
    }

    /**
     * Nine greys from white to black, each channel given on a 0 to 255 scale and divided by 255 to
     * fit the 0 to 1 channel range Color expects.
     */
    public static LinearColourScale greys9(DoubleMinMax scaleRange){

        List<Color> scaleColours = new ArrayList<>();

        scaleColours.add(new Color(   1.0,1.0,1.0,1 ) );
        scaleColours.add(new Color( 240.0/255.0, 240.0/255.0, 240.0/255.0, 1) );
        scaleColours.add(new Color( 217.0/255.0, 217.0/255.0, 217.0/255.0, 1) );
        scaleColours.add(new Color( 189.0/255.0, 189.0/255.0, 189.0/255.0, 1) );
        scaleColours.add(new Color( 150.0/255.0, 150.0/255.0, 150.0/255.0, 1) );
        scaleColours.add(new Color( 115.0/255.0, 115.0/255.0, 115.0/255.0, 1) );
        scaleColours.add(new Color( 82.0/255.0, 82.0/255.0, 82.0/255.0, 1) );
        scaleColours.add(new Color( 37.0/255.0, 37.0/255.0, 37.0/255.0, 1) );
        scaleColours.add(new Color( 0.0,0.0,0.0,   1 ) );

        return new LinearColourScale(scaleRange,scaleColours);
    }

    /**
     * Nine greens from near white to dark, channels on a 0 to 255 scale scaled to 0 to 1.
     */
    public static LinearColourScale greens9(DoubleMinMax scaleRange){

        List<Color> scaleColours = new ArrayList<>();

        scaleColours.add(new Color( 247.0/255.0, 252.0/255.0, 245.0/255.0,1)  );
        scaleColours.add(new Color( 229.0/255.0, 245.0/255.0, 224.0/255.0,1)  );
        scaleColours.add(new Color( 199.0/255.0, 233.0/255.0, 192.0/255.0,1)  );
        scaleColours.add(new Color( 161.0/255.0, 217.0/255.0, 155.0/255.0,1)  );
        scaleColours.add(new Color( 116.0/255.0, 196.0/255.0, 118.0/255.0,1)  );
        scaleColours.add(new Color( 65.0/255.0, 171.0/255.0, 93.0/255.0,1)  );
        scaleColours.add(new Color( 35.0/255.0, 139.0/255.0, 69.0/255.0,1)  );
        scaleColours.add(new Color( 0.0/255.0, 109.0/255.0, 44.0/255.0,1)  );
        scaleColours.add(new Color( 0.0/255.0, 68.0/255.0, 27.0/255.0,1)  );

        return new LinearColourScale(scaleRange,scaleColours);
    }

    /**
     * Nine blues from near white to dark, built the same way as the other fixed palettes.
     */
    public static LinearColourScale blues9(DoubleMinMax scaleRange){

        List<Color> scaleColours = new ArrayList<>();

        scaleColours.add(new Color( 247.0/255.0, 251.0/255.0, 255.0/255.0,1)  );
        scaleColours.add(new Color( 222.0/255.0, 235.0/255.0, 247.0/255.0,1)  );
        scaleColours.add(new Color( 198.0/255.0, 219.0/255.0, 239.0/255.0,1)  );
        scaleColours.add(new Color( 158.0/255.0, 202.0/255.0, 225.0/255.0,1)  );
        scaleColours.add(new Color( 107.0/255.0, 174.0/255.0, 214.0/255.0,1)  );
        scaleColours.add(new Color( 66.0/255.0, 146.0/255.0, 198.0/255.0,1)  );
        scaleColours.add(new Color( 33.0/255.0, 113.0/255.0, 181.0/255.0,1)  );
        scaleColours.add(new Color( 8.0/255.0, 81.0/255.0, 156.0/255.0,1)  );
        scaleColours.add(new Color( 8.0/255.0, 48.0/255.0, 107.0/255.0,1)  );

        return new LinearColourScale(scaleRange,scaleColours);
    }
    /**
     * Nine oranges from near white to dark brown, built the same way as the other fixed palettes.
     */
    public static LinearColourScale oranges9(DoubleMinMax scaleRange){

        List<Color> scaleColours = new ArrayList<>();

        scaleColours.add(new Color( 255.0/255.0, 245.0/255.0, 235.0/255.0,1)  );
        scaleColours.add(new Color( 254.0/255.0, 230.0/255.0, 206.0/255.0,1)  );
        scaleColours.add(new Color( 253.0/255.0, 208.0/255.0, 162.0/255.0,1)  );
        scaleColours.add(new Color( 253.0/255.0, 174.0/255.0, 107.0/255.0,1)  );
        scaleColours.add(new Color( 253.0/255.0, 141.0/255.0, 60.0/255.0,1)  );
        scaleColours.add(new Color( 241.0/255.0, 105.0/255.0, 19.0/255.0,1)  );
        scaleColours.add(new Color( 217.0/255.0, 72.0/255.0, 1.0/255.0,1)  );
        scaleColours.add(new Color( 166.0/255.0, 54.0/255.0, 3.0/255.0,1)  );
        scaleColours.add(new Color( 127.0/255.0, 39.0/255.0, 4.0/255.0,1)  );

        return new LinearColourScale(scaleRange,scaleColours);
    }
    /**
     * Nine purples from near white to deep purple, built the same way as the other fixed palettes.
     */
    public static LinearColourScale purples9(DoubleMinMax scaleRange){

        List<Color> scaleColours = new ArrayList<>();

        scaleColours.add(new Color( 252.0/255.0, 251.0/255.0, 253.0/255.0,1)  );
        scaleColours.add(new Color( 239.0/255.0, 237.0/255.0, 245.0/255.0,1)  );
        scaleColours.add(new Color( 218.0/255.0, 218.0/255.0, 235.0/255.0,1)  );
        scaleColours.add(new Color( 188.0/255.0, 189.0/255.0, 220.0/255.0,1)  );
        scaleColours.add(new Color( 158.0/255.0, 154.0/255.0, 200.0/255.0,1)  );
        scaleColours.add(new Color( 128.0/255.0, 125.0/255.0, 186.0/255.0,1)  );
        scaleColours.add(new Color( 106.0/255.0, 81.0/255.0, 163.0/255.0,1)  );
        scaleColours.add(new Color( 84.0/255.0, 39.0/255.0, 143.0/255.0,1)  );
        scaleColours.add(new Color( 63.0/255.0, 0.0/255.0, 125.0/255.0,1)  );

        return new LinearColourScale(scaleRange,scaleColours);
    }
    /**
     * Nine reds from near white to dark red, built the same way as the other fixed palettes.
     */
    public static LinearColourScale reds9(DoubleMinMax scaleRange){

        List<Color> scaleColours = new ArrayList<>();

        scaleColours.add(new Color( 255.0/255.0, 245.0/255.0, 240.0/255.0,1)  );
        scaleColours.add(new Color( 254.0/255.0, 224.0/255.0, 210.0/255.0,1)  );
        scaleColours.add(new Color( 252.0/255.0, 187.0/255.0, 161.0/255.0,1)  );
        scaleColours.add(new Color( 252.0/255.0, 146.0/255.0, 114.0/255.0,1)  );
        scaleColours.add(new Color( 251.0/255.0, 106.0/255.0, 74.0/255.0,1)  );
        scaleColours.add(new Color( 239.0/255.0, 59.0/255.0, 44.0/255.0,1)  );
        scaleColours.add(new Color( 203.0/255.0, 24.0/255.0, 29.0/255.0,1)  );
        scaleColours.add(new Color( 165.0/255.0, 15.0/255.0, 21.0/255.0,1)  );
        scaleColours.add(new Color( 103.0/255.0, 0.0/255.0, 13.0/255.0,1)  );

        return new LinearColourScale(scaleRange,scaleColours);
    }

    /**
     * Builds hue-swept colours with interpolatedHSBColours and converts each to a JavaFX colour,
     * keeping their order so the lowest value still maps to hue h1.
     */
    public static LinearColourScale rainbow(DoubleMinMax scaleRange,float h1, float h2, int numberColours){
        List< java.awt.Color> awtColours = interpolatedHSBColours(h1,h2,numberColours);

        List<Color> jfxColours = new ArrayList<>();

        for(java.awt.Color awtColour : awtColours){
            Color jfxColour = JavaFXUtilities.awtColorToJFXColor(awtColour);
            jfxColours.add(jfxColour);
        }

        return new LinearColourScale(scaleRange,jfxColours);
    }
}
