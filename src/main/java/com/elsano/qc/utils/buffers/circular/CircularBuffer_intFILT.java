package com.elsano.qc.utils.buffers.circular;

/**
 * Computes a weighted sum over the window, with coefficients[0] applied to the oldest slot.
 * coefficients needs at least data.length entries, from either constructor.
 */
public class CircularBuffer_intFILT {

    /** The data buffer */
    private final int[] data;

    /** The index of the next value to write to */
    private int head;

    /** The index of the next value to read from */
    private int tail;

    /** The number of values in the buffer */
    private int count;

    private double totalSumProduct = 0;

    private double[] coefficients = null;

    /**
     * Constructor
     *
     * @param capacity The capacity.
     */

    public CircularBuffer_intFILT(int capacity, double[] coefficients) {

        data = new int[capacity];
        this.coefficients = coefficients;

        head = 0;
        tail = 0;
    }

    /**
     * Constructor that computes the number of samples needed from the sample rate and window time
     *
     * @param  dataSamplePeriod_ns The period of the data
     * @param  windowTime_ns       The time window to implement
     * @param  coefficients        The weights, oldest sample first
     */
    public CircularBuffer_intFILT(long dataSamplePeriod_ns, long windowTime_ns, double[] coefficients) {
        // Truncates rather than rounding up, so 10 ms at 3 ms gives 3 samples.
        int nSamples = (int)(windowTime_ns / dataSamplePeriod_ns);

        if (nSamples <= 0) nSamples = 1;        // Always have at least one sample!!

        data = new int[nSamples];
        this.coefficients = coefficients;

        head = 0;
        tail = 0;
    }


    public boolean offer(int value) {
        //add value to buffer then increment head index
        if (isFull()) poll();

        count++;
        data[head++] = value;
        head %= data.length;

        // Recomputes over the whole array on every offer, costing O(capacity). Until the buffer
        // fills, unwritten slots hold 0 and add nothing.
        totalSumProduct = calculateSumProduct(data, coefficients);

        return(true);
    }

    private int poll() {
        //remove oldest value from the buffer then increment tail index
        if (!isEmpty()) {
            count--;
            int value = data[tail++];
            tail %= data.length;

            return(value);
        }
        return(Integer.MIN_VALUE);
    }


    public boolean isFull() {
        return(count == data.length);
    }

    public boolean isEmpty() {
        return(count == 0);
    }

    private double calculateSumProduct(int[] data, double[] coefficients) {
        double sumProduct = 0;

        // Once full, head points at the oldest sample after the write. Before that, it points at
        // an unwritten zero slot.
        int index = head;   // Start from the oldest sample

        for (int i = 0; i < data.length; i++) {
            sumProduct += data[index] * coefficients[i];

            // Move to the next index, wrapping around if necessary
            index = (index + 1) % data.length;
        }

        return(sumProduct);
    }

    public int getCapacity() {
        return(data.length);
    }

    public int getValue() {
        // Scaled by 1000 and truncated, so a sum of 1.2345 gives 1234.
        return((int)(totalSumProduct*1000));
    }
};
