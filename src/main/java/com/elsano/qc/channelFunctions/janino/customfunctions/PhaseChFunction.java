/*
 * Reports the phase, in whole degrees, of a second channel against a first. Each channel has its
 * own frequency function. Every evaluate runs both of them and reads their last low and high
 * record counts. It then offers the high and low parts of one cycle to two circular buffers, which
 * are built from the same sample and window times. When both buffers are full, calcPhase turns the
 * buffered high part into a fraction of the cycle times 360. The result is no-value if the first
 * frequency is unavailable or the buffers are not yet full. It is 0 if any count is zero.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_int;

public class PhaseChFunction extends ChFunctionSingleSrcChannel {
    private final FreqChFunction_QIS freqChFunction1;
    private final FreqChFunction_QIS freqChFunction2;
    private final CircularBuffer_int lowDeltaAverage;
    private final CircularBuffer_int highDeltaAverage;

    public PhaseChFunction(String dependentChannel1, String dependentChannel2, String sampleTime, String windowTime,
                           DependentChannel[] dependentChannels){
        this.freqChFunction1 = new FreqChFunction_QIS(dependentChannel1, sampleTime, windowTime, dependentChannels);
        this.freqChFunction2 = new FreqChFunction_QIS(dependentChannel2, sampleTime, windowTime, dependentChannels);
        long dt_nS = (long)ExpConstantsFunctions.time_nS(sampleTime);
        long winTime_nS = (long)ExpConstantsFunctions.time_nS(windowTime);
        this.lowDeltaAverage = new CircularBuffer_int(dt_nS, winTime_nS);
        this.highDeltaAverage = new CircularBuffer_int(dt_nS, winTime_nS);

        functionName = "phase";
        functionArguments.addArgument(new FunctionArgument("dependentChannel1", String.class));
        functionArguments.addArgument(new FunctionArgument("dependentChannel2", String.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("windowTime", String.class));
        returnClass = double.class;
    }

    @Override
    public double evaluate() {
        double frequency1 = this.freqChFunction1.evaluate();
        // Only the call matters here; the second channel's frequency is discarded, and its record
        // counts are read next.
        this.freqChFunction2.evaluate();

        long low1 = this.freqChFunction1.getLastLowDataRecordCount();
        long high1 = this.freqChFunction1.getLastHighDataRecordCount();
        long low2 = this.freqChFunction2.getLastLowDataRecordCount();
        long high2 = this.freqChFunction2.getLastHighDataRecordCount();

        if(frequency1 == NoValueAvailable.doubleNoValueAvailable()){
            return NoValueAvailable.doubleNoValueAvailable();
        }

        double phase = 0;
        // If any count is zero, nothing is offered and 0 is returned rather than no-value, so the
        // buffers fill more slowly.
        if(low1 != 0 && high1 != 0 && low2 != 0 && high2 != 0) {
            // The high delta is the lag of channel 2's rising edge after channel 1's within one
            // cycle of channel 1, and the low delta is the rest of that cycle.
            int cycleLength = (int)Math.round(this.freqChFunction1.getCycleLength());
            // floorMod keeps the lag in [0, cycleLength) even when channel 2's edge count is
            // lower. For example, with cycle 100, high1 250 and high2 230: -20 gives 80, so
            // lowDelta is 20. A cycle length that rounds to 0 makes floorMod throw
            // ArithmeticException.
            int highDelta = Math.floorMod(high2-high1, cycleLength);
            int lowDelta = cycleLength - highDelta;
            this.lowDeltaAverage.offer(lowDelta);
            this.highDeltaAverage.offer(highDelta);

            phase = this.calcPhase();
        }

        return phase;
    }

    private double calcPhase(){
        // Both buffers are offered together, so they fill in step. The phase is the high share of
        // the high-plus-low total. For example, high 25 and low 75 give 25/100·360 = 90.
        if(this.highDeltaAverage.isFull() && this.lowDeltaAverage.isFull()) {
            int highDelta = Math.abs(this.highDeltaAverage.getValue());
            int lowDelta = Math.abs(this.lowDeltaAverage.getValue());
            double phase = (double) (highDelta + lowDelta);
            // A zero total would make the division below give NaN, so 0 is returned instead.
            if(phase == 0) return 0;

            phase = (double)highDelta / phase;
            phase = phase*360;
            return (double)Math.round(phase);
        }
        return NoValueAvailable.doubleNoValueAvailable();
    }
}
