package com.elsano.qc.utils.buffers.circular;

/**
 * A fixed-size moving window of ints. A running long total keeps the mean O(1), and once full,
 * each offer evicts the oldest value.
 */
public class CircularBuffer_int {

    private static final int minimumSize = 2;

    /** The data buffer */
    private final int[] data;

    /** The index of the next value to write to */
    private int head;

    /** The index of the next value to read from */
    private int tail;

    /** The number of values in the buffer */
    private int count;

    /** The running total of the values */
    private long total;


    /**
     * Constructor
     *
     * @param capacity      The number of samples the buffer can hold
     */
    public CircularBuffer_int(int capacity) {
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
    public CircularBuffer_int(long dataSamplePeriod_ns, long windowTime_ns) {
        // The window divided by the period truncates: 10 ms at 3 ms gives 3 samples. Results of 2
        // or fewer become 2, and a zero period throws ArithmeticException.
        int nSamples = (int) (windowTime_ns / dataSamplePeriod_ns);

        if (nSamples <= minimumSize) {
            nSamples = minimumSize;
        }

        data = new int[nSamples];

        head = 0;
        tail = 0;
    }


    public boolean offer(int value) {
        //add value to buffer then increment head index
        if (isFull()) poll();

        count++;
        getData()[head++] = value;
        head %= getData().length;

        total += value;

        return(true);
    }

    private int poll() {
        //remove oldest value from the buffer then increment tail index
        if (!isEmpty()) {
            count--;
            int value = getData()[tail++];
            tail %= getData().length;

            total -= value;
            return(value);
        }
        else
            return(Integer.MIN_VALUE);
    }

    public boolean isFull() {
        return(count == getData().length);
    }

    public boolean isEmpty() {
        return(count == 0);
    }

    public int getCapacity() {
        return(getData().length);
    }

    public int getValue() {
        // Integer division truncates toward zero, for example 7 / 2 = 3. With count 0 it throws
        // ArithmeticException, whereas getDoubleValue() returns NaN.
        return((int)(total / count));
    }

    public double getDoubleValue() {

        return((double)total / count);
    }

    public int[] getData() {
        return data;
    };
}
