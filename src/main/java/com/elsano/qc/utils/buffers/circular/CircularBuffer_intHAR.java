package com.elsano.qc.utils.buffers.circular;

/**
 * The {@code CircularBuffer} class implements a circular buffer.
 *
 */
public class CircularBuffer_intHAR {

    /** The data buffer */
    private final int[] data;

    /** The index of the next value to write to */
    private int head;

    /** The index of the next value to read from */
    private int tail;

    /** The number of values in the buffer */
    private int count;


    /**
     * The middle sample of the window minus filtered_value / 1000. filtered_value is taken to be
     * in thousandths.
     */
    private double harmonic;

    private int sample;

    /**
     * Constructor
     *
     * @param capacity The capacity.
     */
    public CircularBuffer_intHAR(int capacity) {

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
    public CircularBuffer_intHAR(long dataSamplePeriod_ns, long windowTime_ns) {
        int nSamples = (int)(windowTime_ns / dataSamplePeriod_ns);

        if (nSamples <= 0) nSamples = 1;        // Always have at least one sample!!

        data = new int[nSamples];

        head = 0;
        tail = 0;
    }


    public boolean offer(int value, int filtered_value) {
        //add value to buffer then increment head index
        if (isFull()) poll(filtered_value);

        count++;
        data[head++] = value;
        head %= data.length;

        updateSample();
        // consider new value and compute the results
        harmonic = (double)sample - ((double)filtered_value /1000);

        return(true);
    }

    private int poll(int filtered_value) {
        //remove oldest value from the buffer then increment tail index
        if (!isEmpty()) {
            count--;
            int value = data[tail++];
            tail %= data.length;

            //calc the result excluding the polled value.
            updateSample();

            harmonic = (double)sample - ((double)filtered_value /1000);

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

    private void updateSample() {
        if (isEmpty()) {
            // Not reached from offer(), because count is incremented before this is called.
            sample = Integer.MIN_VALUE; // Return dummy value
            return;
        }

        // Calculate the index of the middle element considering the head and the array length
        int index = (head + data.length / 2) % data.length;

        sample = data[index];
    }


    public CircularBuffer_intHAR makeTrimmedCopy(int newCapacity)
    {
        return null;
    }


    public int getCapacity() {
        return data.length;
    }

    public int getValue() {
        // In thousandths: a sample of 5 with filtered_value 2500 gives harmonic 2.5 and a return
        // of 2500.
        return((int)(harmonic * 1000));
    }
};
