package com.elsano.qc.utils.buffers.circular;

public class CircularBuffer_intAv {

    /** The data buffer */
    private final int[] data;

    /** The index of the next value to write to */
    private int head;

    /** The index of the next value to read from */
    private int tail;

    /** The number of values in the buffer */
    private int count;

    /** The running total of the values */
    private double total = 0;


    public CircularBuffer_intAv(int capacity) {
        data = new int[capacity];

        head = 0;
        tail = 0;
        count = 0;
    }


    public CircularBuffer_intAv(long dataSamplePeriod_ns, long windowTime_ns) {
        // Rounds the window up, so 10 ms at 3 ms gives 4 samples, not 3. A non-positive result
        // becomes 1.
        int nSamples = (int)Math.ceil((double)windowTime_ns / (double)dataSamplePeriod_ns);

        if (nSamples <= 0) nSamples = 1;        // Always have at least one sample!!

        data = new int[nSamples];

        head = 0;
        tail = 0;
        count = 0;
    }


    public void offer(int value) {
        //add value to buffer then increment head index
        if (isFull()) poll();

        count++;
        data[head++] = value;
        head %= data.length;

        // total is a double, so summing ints here cannot wrap around.
        total += value;
    }

    private void poll() {
        //remove oldest value from the buffer then increment tail index
        if (!isEmpty()) {
            count--;
            int value = data[tail++];
            tail %= data.length;

            total -= value;
        }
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
        // An empty buffer reads 0. Otherwise the mean rounds half up: a total of 7 over 2 values
        // gives 4.
        if (count == 0) return(0);

        return((int)Math.round(total / count));
    }
};
