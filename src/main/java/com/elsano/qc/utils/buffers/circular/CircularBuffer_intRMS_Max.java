package com.elsano.qc.utils.buffers.circular;

import com.elsano.qc.utils.pairs.IntIntPair;

/**
 * Tracks the window maximum alongside the RMS. maxValue starts at 0, so it stays 0 until a
 * positive value or a rescan changes it.
 */
public class CircularBuffer_intRMS_Max extends CircularBuffer_intRMS {

    private int maxValue;

    public CircularBuffer_intRMS_Max(int capacity) {
        super(capacity);
    }

    public CircularBuffer_intRMS_Max(long dataSamplePeriod_ns, long windowTime_ns) {
        super(dataSamplePeriod_ns, windowTime_ns);
    }

    @Override
    public boolean offer(int value) {
        //add value to buffer then increment head index

        boolean findNewMax = false;

        // (1) If the new value is larger than maxValue, it's clearly the new max value
        if (value > maxValue) maxValue = value;

        else {
            // The last value will be pushed out when we do a poll(), but we need its value
            // in order to evaluate if we'll pop the last max value out.

            int headValue = data[head];
            // data[head] is the slot the next write replaces, which once full is the value about
            // to be evicted. If that value equals the max, the array must be rescanned after the
            // write.
            if (headValue == maxValue)  findNewMax = true;
        }

        boolean offerSuccess = super.offer(value);


        // (3) If the max value popped out of the buffer we need to find the new max
        if (findNewMax) {
            // The rescan covers every slot, including never-written zeros.
            maxValue = Integer.MIN_VALUE + 1;

            // Iterate through the buffer, looking for the max value.
            for (int i=0; i < data.length; i++) {
                if (data[i] > maxValue) maxValue = data[i];
            }
        }

        return(offerSuccess);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public IntIntPair crestFactorPair() {
        return new IntIntPair(maxValue, getValue());
    }

    public double crestFactor() {
        double rms = Math.sqrt(totalSqd / (double)(data.length));

        // Peak over RMS, so max 10 with RMS 5 gives 2.0. An RMS of 0 gives Infinity, or NaN if the
        // max is also 0.
        return(maxValue / rms);
    }
}
