package com.elsano.qc.utils.buffers.circular;

/**
 * A moving window that keeps a running sum of squares as a double, so squaring large ints cannot
 * overflow. The fields are protected for CircularBuffer_intRMS_Max.
 */
public class CircularBuffer_intRMS {

    /** The data buffer */
    protected int[] data;

    /** The index of the next value to write to */
    protected int head;

    /** The index of the next value to read from */
    private int tail;

    /** The number of values in the buffer */
    private int count;

    protected double totalSqd = 0;

    /**
     * Constructor
     *
     * @param capacity The capacity.
     */
    public CircularBuffer_intRMS(int capacity) {
        data = new int[capacity];

        head = 0;
        tail = 0;
    }


    /**
     * Constructor that computes the number of samples needed from the sample rate and window time
     *
     * @param  dataSamplePeriod_ns The period of the data
     * @param  windowTime_ns       The time window to implement
     */
    public CircularBuffer_intRMS(long dataSamplePeriod_ns, long windowTime_ns) {
        // Rounds the window up and keeps at least one slot, the same as CircularBuffer_intAv.
        int nSamples = (int)Math.ceil((double)windowTime_ns / (double)dataSamplePeriod_ns);

        if (nSamples <= 0) nSamples = 1;        // Always have at least one sample!!

        data = new int[nSamples];

        head = 0;
        tail = 0;
    }


    public boolean offer(int value) {
        //add value to buffer then increment head index
        if (isFull()) poll();

        count++;
        data[head++] = value;
        head %= data.length;

        totalSqd += (double)value *(double)value;

        return(true);
    }

    private int poll() {
        //remove oldest value from the buffer then increment tail index
        if (!isEmpty()) {
            count--;
            int value = data[tail++];
            tail %= data.length;

            // Subtracting exactly the square that was added keeps totalSqd equal to the window's
            // sum of squares, up to floating-point error.
            totalSqd -= (double)value *(double)value;

            return(value);
        }
        else
            return(Integer.MIN_VALUE);
    }

    public boolean isFull() {
        return(count == data.length);
    }

    public boolean isEmpty() {
        return(count == 0);
    }

    public int getCapacity() {
        return(data.length);
    }

    public int getValue() {
        // The mean of squares divides by capacity, not count, so unfilled slots count as zero.
        // Capacity 4 holding only 3 and 4 gives sqrt(25 / 4) = 2.5, which rounds to 3.
        double rms = Math.sqrt(totalSqd / (double)(data.length));

        return((int)Math.round(rms));
    }
};
