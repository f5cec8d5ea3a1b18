/*
 * Measures how strongly one frequency appears in a block of samples, using the Goertzel
 * recurrence. The constructor rounds the target frequency to the nearest bin k of an n-sample
 * block and precomputes that bin's sine, cosine and recurrence coefficient. Each sample is folded
 * into the two state values Q1 and Q2 by processSample. After the block, complex() or
 * magnitudeSquared() reads the bin from Q1 and Q2. The state carries over between calls, so
 * resetGoertzel or initGoertzel must run before each new block.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.math.Complex;

public class Goertzel {

    private final double  samplingRate;
    private final double  targetFrequency;
    private final int     n;
    private double coefficient;
    private double Q1;
    private double Q2;
    private double sine;
    private double cosine;

    public Goertzel(double samplingRate, double targetFrequency, int n) {
        this.samplingRate = samplingRate;
        this.targetFrequency = targetFrequency;
        this.n = n;
        initGoertzel();
    }

    public void resetGoertzel() {
        this.Q1 = 0;
        this.Q2 = 0;
    }

    /**  Call this routine before every "block".  */
    public void initGoertzel() {
        double temp = this.n * this.targetFrequency / this.samplingRate;
        // Adding 0.5 and truncating rounds a non-negative temp to the nearest bin. For example,
        // n=100, rate 1000 and target 52 give temp 5.2, so k=5, and the block is measured at 50,
        // the bin centre.
        int k = (int) (temp + 0.5);
        double omega = 2.0 * Math.PI * k / this.n;
        this.sine = Math.sin(omega);
        this.cosine = Math.cos(omega);
        this.coefficient = 2.0 * this.cosine;
        resetGoertzel();
    }

    /**  Call this routine for every sample.  */
    public void processSample(double sample) {
        double Q0 = this.coefficient * this.Q1 - this.Q2 + sample;
        this.Q2 = this.Q1;
        this.Q1 = Q0;
    }

    public void processSignal(double[] signal) {
        for(double sample : signal){
            processSample(sample);
        }
    }

    /**  Call this after every block to get the RE & IM parts.    */
    public Complex complex(){
        return new Complex(
                (this.Q1 - this.Q2 * this.cosine),
                this.Q2 * this.sine);
    }

    /**  Call this after every block to get the magnitude squared.    */
    public double magnitudeSquared() {
        // This equals re²+im² of complex() with the sine terms cancelled, so no square root or
        // sine is needed.
        return (this.Q1 * this.Q1) + (this.Q2 * this.Q2) - (this.Q1 * this.Q2 * this.coefficient);
    }

    public double magnitude() {
        return Math.sqrt(magnitudeSquared());
    }
}
