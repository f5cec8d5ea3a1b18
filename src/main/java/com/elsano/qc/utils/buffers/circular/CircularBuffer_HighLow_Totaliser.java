package com.elsano.qc.utils.buffers.circular;

/**
 * A moving window that keeps separate running totals of the values above the high threshold and
 * of those below the low threshold, so the mean high level and mean low level of the window can
 * be read. Each value is classed against the thresholds in force when it is offered.
 */
public class CircularBuffer_HighLow_Totaliser {

    private final int[] data;
    private final byte[] side;    // 1 high, -1 low, 0 neither

    private int head;
    private int count;

    private double highTotal = 0;
    private int highCount = 0;
    private double lowTotal = 0;
    private int lowCount = 0;

    private int lowThreshold = 0;
    private int hiThreshold = 0;

    public CircularBuffer_HighLow_Totaliser(long dataSamplePeriod_ns, long windowTime_ns) {
        // Sized as CircularBuffer_intAv: the window rounded up, at least one sample.
        int nSamples = (int)Math.ceil((double)windowTime_ns / (double)dataSamplePeriod_ns);

        if (nSamples <= 0) nSamples = 1;

        data = new int[nSamples];
        side = new byte[nSamples];
    }

    public void setLowThreshold(int lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public void setHiThreshold(int hiThreshold) {
        this.hiThreshold = hiThreshold;
    }

    public void offer(int value) {
        if (count == data.length) {
            // Drop the oldest value, which sits where the new one goes.
            if (side[head] > 0) { highTotal -= data[head]; highCount--; }
            if (side[head] < 0) { lowTotal -= data[head]; lowCount--; }
        }
        else count++;

        byte s = 0;
        if (value > hiThreshold) { s = 1; highTotal += value; highCount++; }
        else if (value < lowThreshold) { s = -1; lowTotal += value; lowCount++; }

        data[head] = value;
        side[head] = s;
        head = (head + 1) % data.length;
    }

    /**
     * The rounded mean of the window's values above the high threshold, or Integer.MIN_VALUE when
     * there are none.
     */
    public int getHighValue() {
        return highCount == 0 ? Integer.MIN_VALUE : (int)Math.round(highTotal / highCount);
    }

    /**
     * The rounded mean of the window's values below the low threshold, or Integer.MIN_VALUE when
     * there are none.
     */
    public int getLowValue() {
        return lowCount == 0 ? Integer.MIN_VALUE : (int)Math.round(lowTotal / lowCount);
    }
}
