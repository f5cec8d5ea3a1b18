/*
 * Estimates the dominant frequency of one dependent channel. Each evaluate call appends the
 * channel's current value to a circular buffer of window length. Once the buffer is full, it runs
 * a periodogram over the whole buffer with a window from Windows.hanning and no detrending, then
 * returns the frequency of the strongest bin divided by the source channel's unit multiplier. The
 * sample rate, buffer, window and periodogram are built once in the constructor from the sample
 * and window time strings. Without a channel, or before the buffer fills, it returns the no-value
 * marker.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.math.fft.Detrend;
import com.elsano.qc.math.fft.FreqPSDResult;
import com.elsano.qc.math.fft.Periodogram;
import com.elsano.qc.math.fft.Windows;
import com.elsano.qc.utils.Magnitude;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_double;

public class FreqChFunction extends ChFunctionSingleSrcChannel {

    // Single frequency result as double
    //
    private final double fs;
    private final int numberSamples;
    private final Detrend.DetrendType detrendType;

    private final double[] window;
    private final CircularBuffer_double cBuffer;
    private final Periodogram periodogram;
    public FreqChFunction(String dependentChannel,
                          String sampleTime,
                          String windowTime,
                          DependentChannel[] dependentChannels) {

        dependentChannelIndex = dependentChannelIndex(dependentChannel);
        this.dependentChannels = dependentChannels;

        double dt_nS = ExpConstantsFunctions.time_nS(sampleTime);
        // Example: a sample time of 1_000_000 nS becomes 0.001 s, giving fs = 1000 Hz on the next
        // line.
        double dt_S = dt_nS / 1_000_000_000d;

        this.fs = 1d / dt_S; // Establish fs based on sample period

        this.numberSamples = ExpConstantsFunctions.numberSamples(sampleTime, windowTime);
        // Detrending is fixed to NONE for every calculation.
        this.detrendType = Detrend.DetrendType.NONE;
        this.cBuffer = new CircularBuffer_double(numberSamples);
        // The buffer and the window share numberSamples, so the window length matches the signal
        // handed to the periodogram.
        this.window = Windows.hanning(numberSamples, false);
        this.periodogram = new Periodogram();

        functionName = "freq";
        functionArguments.addArgument(new FunctionArgument("dependentChannel", String.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("windowTime", String.class));
        returnClass = double.class;
    }


    public double evaluate() {

        ChannelDataSourceIF chRef = channelRef();
        if (chRef == null) return NoValueAvailable.doubleNoValueAvailable();

        if (this.numberSamples <= 0) return NoValueAvailable.doubleNoValueAvailable();

        int iValue = chRef.getChannelValue();
        if (iValue != Integer.MIN_VALUE) {
            this.cBuffer.offer(iValue);
        }

        if (!this.cBuffer.isFull()) return NoValueAvailable.doubleNoValueAvailable();

        double[] signal = this.cBuffer.toContinuousArray();

        // Calculate the periodogram on every evaluation once the buffer is full
        //
        FreqPSDResult freqPSDResult = this.periodogram.calculate(signal,
                                                                 this.fs,
                                                                 window,
                                                                 this.detrendType,
                                                                 numberSamples);

        double[] frequencies = freqPSDResult.frequencies;
        int psdMaxIndex = freqPSDResult.psdMaxIndex;
        // No interpolation is done between bins, so the result is always one of the values in
        // frequencies.
        double freq = frequencies[psdMaxIndex];

        Magnitude chRefMagnitude = chRef.unitMagnitude();
        // For example, if unitMultiplier returned 1000, a 50 Hz peak would be returned as 0.05.
        freq = freq / chRefMagnitude.unitMultiplier(); // Scale to the source channel's unit magnitude

        return freq;
    }

}
