/*
 * Keeps a fixed-size ring of doubles with a running sum, so getValue yields the mean of the
 * samples held. Once the ring is full, offer first polls the oldest sample, which also subtracts
 * it from the total. toContinuousArray unrolls the ring oldest-first.
 */
package com.elsano.qc.utils.buffers.circular;

public class CircularBuffer_double {


    private final double[] data;
    private int head;
    private int tail;
    private int count;
    private double total;

    private static final int minimumSize = 2;

    public CircularBuffer_double(int capacity) {
        this.data = new double[capacity];
        this.head = 0;
        this.tail = 0;
    }

    public CircularBuffer_double( long dataSamplePeriod_ns, long windowTime_ns ) {

        // The sample count is the window divided by the period. For example, 35 ms over 10 ms
        // gives 3, while 15 ms over 10 ms gives 1 and is raised to the minimum of 2. A zero period
        // throws ArithmeticException.
        int nSamples = (int)(windowTime_ns / dataSamplePeriod_ns);

        if( nSamples <= minimumSize ) {
            nSamples = minimumSize;
        }

        data = new double[ nSamples ];

        this.head = 0;
        this.tail = 0;

    }


    public boolean offer( double value ) {
        if( isFull() ) {
            poll();
        }

        count++;
        data[ head++ ] = value;
        head %= data.length;

        total += value;

        return true;
    }

    private double poll() {
        if( !isEmpty() ) {
            count--;
            double value = data[ tail++ ];
            tail %= data.length;
            total -= value;

            return value;
        }
        return (double) Integer.MIN_VALUE;
    }

    public boolean isFull() {
        return count == data.length;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public int getCapacity() {
        return data.length;
    }

    /**
     * With no samples this computes 0.0/0 and returns NaN.
     */
    public double getValue() {
        return total / count;
    }

    public double[] getData() {
        return data;
    }


    /**
     * Once full, the oldest sample sits at head: capacity 4 after six offers holds [v5,v6,v3,v4]
     * with head 2, returned as v3,v4,v5,v6. Before the ring fills, tail stays 0, so the first
     * count slots are already in order.
     */
    public double[] toContinuousArray() {
        double[] array = new double[count];

        if( isFull() & (head !=0) ) { // buffer has wrapped
            int j =0;

            for( int i=head; i<data.length; i++, j++ ) {
                array[ j ] = data[ i ];
            }
            for( int i=0; i<head; i++, j++ ) {
                array[ j ] = data[ i ];
            }

        } else if( isFull() & (head == 0)) { // buffer is full but hasn't wrapped
            System.arraycopy( data, 0, array, 0, data.length );
        } else { // buffer not full yet, so has not wrapped
            System.arraycopy( data, 0, array, 0, count );
        }

        return array;
    }

}
