/*
 * Estimates the dominant frequency of one dependent channel with a bank of Goertzel filters. The
 * constructor derives an integer sampling rate from the sample time, fixes the input length at 256
 * samples, and builds 128 filters whose target frequencies run from minFreq to maxFreq. Each
 * evaluate call appends the channel value to a 256-sample circular buffer. Once the buffer is
 * full, every filter is reset and fed the whole buffer, and the target frequency of the filter
 * with the largest magnitude is returned, divided by the source channel's unit multiplier.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.utils.Magnitude;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_double;
import com.elsano.qc.utils.pairs.ObjectObjectPair;

public class FreqChFunction_Goertzel extends ChFunctionSingleSrcChannel {

    // Single frequency result as double
    //
    private final int samplingRate;
    private final int inputSamples;
    private final CircularBuffer_double cBuffer;



    private final double[] frequencies;
    private final Goertzel[] goertzels;
    public FreqChFunction_Goertzel(String dependentChannel,
                                   String sampleTime,
                                   String windowTime,
                                   int minFreq,
                                   int maxFreq,
                                   DependentChannel[] dependentChannels) {

        dependentChannelIndex = dependentChannelIndex(dependentChannel);
        this.dependentChannels = dependentChannels;

        double dt_nS = ExpConstantsFunctions.time_nS(sampleTime);
        double dt_S = dt_nS / 1_000_000_000d;

        double fs = 1d / dt_S; // Establish fs based on sample period

        // The cast truncates the rate: a 3 ms sample time gives 333.33 Hz and a samplingRate of
        // 333. A sample time above one second gives 0, which evaluate treats as no value.
        this.samplingRate = (int)fs;
        this.inputSamples = 256;

        // Half the input length, so 256 samples give 128 filters and 128 target frequencies.
        int numberFrequencies = inputSamples / 2;

        this.frequencies = new double[numberFrequencies];
        this.goertzels = new Goertzel[numberFrequencies];
        this.cBuffer = new CircularBuffer_double(inputSamples);

        // One Goertzel filter per frequency, spread evenly from minFreq to maxFreq
        for (int i=0; i<numberFrequencies; i++) {
            double t = Utilities.parametric_t(0, (numberFrequencies-1), i, true);
            double frequency = Utilities.lerp(minFreq, maxFreq, t);
            this.frequencies[i] = frequency;
            this.goertzels[i] = new Goertzel(samplingRate,
                                             this.frequencies[i],
                                             inputSamples);
            // Each filter is initialised once here; magnitudes resets every filter before each
            // full-buffer pass, so every pass starts from the reset state.
            this.goertzels[i].initGoertzel();
        }

        functionName = "freq";
        functionArguments.addArgument(new FunctionArgument("dependentChannel", String.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("windowTime", String.class));
        functionArguments.addArgument(new FunctionArgument("minFreq", int.class));
        functionArguments.addArgument(new FunctionArgument("maxFreq", int.class));
        returnClass = double.class;
    }


    public double evaluate() {

        ChannelDataSourceIF chRef = channelRef();
        if (chRef == null) return NoValueAvailable.doubleNoValueAvailable();

        // Returns before the buffer is fed, so no samples are collected while the rate is zero or
        // negative.
        if (this.samplingRate <= 0) return NoValueAvailable.doubleNoValueAvailable();

        int iValue = chRef.getChannelValue();
        if (iValue != Integer.MIN_VALUE) {
            this.cBuffer.offer(iValue);
        }

        if (!this.cBuffer.isFull()) return NoValueAvailable.doubleNoValueAvailable();

        double[] signal = this.cBuffer.toContinuousArray();

        // The pair's Q side is the index of the strongest filter, and that index maps one-to-one
        // onto frequencies.
        ObjectObjectPair<double[], Integer> magnitudes = magnitudes(signal);
        int maxValueIndex = magnitudes.getQ();
        double freq = this.frequencies[maxValueIndex];

        Magnitude chRefMagnitude = chRef.unitMagnitude();
        freq = freq / chRefMagnitude.unitMultiplier(); // Scale to the source channel's unit magnitude

        return freq;
    }


    /**
     * Runs the whole signal through every filter and keeps the largest magnitude. Starting from
     * -Double.MAX_VALUE with index 0, a later filter wins only if it is strictly larger, so ties
     * keep the lowest index. If every magnitude is NaN, index 0 is returned.
     */
    private ObjectObjectPair<double[], Integer> magnitudes(double[] signal) {

        double[] mags = new double[goertzels.length];

        double maxMagValue = -Double.MAX_VALUE;
        int maxMagIndex = 0;

        for (int i=0; i<goertzels.length; i++) {
            Goertzel goertzel = goertzels[i];
            goertzel.resetGoertzel();
            goertzel.processSignal(signal);

            double magnitude = goertzel.magnitude();
            mags[i] = magnitude;

            if (magnitude > maxMagValue) {
                maxMagValue = magnitude;
                maxMagIndex = i;
            }
        }

        return new ObjectObjectPair<>(mags, maxMagIndex);
    }


    /**
     * Per-sample variant: it feeds one value into each filter without resetting it, so magnitudes
     * build up across calls, and it picks the winner by the same strictly-greater rule.
     */
    private ObjectObjectPair<double[], Integer> magnitudes(double signalValue) {

        double[] mags = new double[goertzels.length];

        double maxMagValue = -Double.MAX_VALUE;
        int maxMagIndex = 0;

        for (int i=0; i<goertzels.length; i++) {
            Goertzel goertzel = goertzels[i];
            goertzel.processSample(signalValue);

            double magnitude = goertzel.magnitude();
            mags[i] = magnitude;

            if (magnitude > maxMagValue) {
                maxMagValue = magnitude;
                maxMagIndex = i;
            }
        }

        return new ObjectObjectPair<>(mags, maxMagIndex);
    }


}
