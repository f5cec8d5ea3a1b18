/*
 * Estimates the frequency of one dependent channel by timing threshold crossings rather than by
 * spectral analysis. Each accepted reading advances a record count and enters a window-length
 * average. Once that average is full, it sets both thresholds of a high/low totaliser. On that
 * first occasion the buffered values are replayed to find edges; after that, each new value is
 * checked live. The record gaps between sign changes go into two averages, one for runs that ended
 * high and one for runs that ended low. Their sum times the sample time gives the period, which is
 * returned as a rounded frequency shifted to the channel's unit magnitude.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.utils.Magnitude;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_HighLow_Totaliser;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_int;

public class FreqChFunction_QIS extends ChFunctionSingleSrcChannel {

    // Single frequency result, rounded to an int
    //
    private final CircularBuffer_int overallAverage;
    /**
     * Its getHighValue and getLowValue decide each sample's sign; a MIN_VALUE from either means it
     * is not ready yet.
     */
    private final CircularBuffer_HighLow_Totaliser posNegAverage;
    /**
     * Both gap averages are built with 50 and hold record counts, not nanoseconds: rising receives
     * the length of runs that ended high, falling the length of runs that ended low.
     */
    private final CircularBuffer_int fallingTimeDeltaAverage;
    private final CircularBuffer_int risingTimeDeltaAverage;
    /**
     * True until the first sign change, which only marks a starting point because there is no
     * earlier change to measure from.
     */
    private boolean firstSignChange;
    private boolean prefillFromBuffer; // True until the initially filled buffer has been processed
    /**
     * +1 while the signal is counted high, -1 while it is counted low, 0 until a state is known.
     */
    private int countingPosNeg = 0;
    private final long activeSampleTime_nS;  // Sample time fixed at construction
    private long lastLowDataRecordCount; // Record count at the most recent change to the low state
    private long lastHighDataRecordCount; // Record count at the most recent change to the high state
    /**
     * Counts accepted readings only; every gap and the final period are measured in these records.
     */
    private long recordCount;
    /**
     * Record count of the latest sign change, where the run now being timed began.
     */
    private long prevRecordCount;
    /**
     * Decimal exponent applied to the hertz value so the output matches the channel's unit
     * magnitude.
     */
    private final int powerShift;

    public FreqChFunction_QIS(String dependentChannel,
                                String sampleTime,
                                String windowTime,
                                DependentChannel[] dependentChannels) {

        dependentChannelIndex = dependentChannelIndex(dependentChannel);
        this.dependentChannels = dependentChannels;

        long dt_nS = (long)ExpConstantsFunctions.time_nS(sampleTime);
        long winTime_nS = (long)ExpConstantsFunctions.time_nS(windowTime);

        this.activeSampleTime_nS = dt_nS;

        this.overallAverage = new CircularBuffer_int(dt_nS, winTime_nS);
        this.posNegAverage = new CircularBuffer_HighLow_Totaliser(dt_nS, winTime_nS);
        this.fallingTimeDeltaAverage = new CircularBuffer_int(50);
        this.risingTimeDeltaAverage = new CircularBuffer_int(50);

        this.firstSignChange = true;
        this.prefillFromBuffer = true;
        this.countingPosNeg = 0;

        this.prevRecordCount = 0L;
        this.recordCount = 0L;
        this.lastLowDataRecordCount = 0L;
        this.lastHighDataRecordCount = 0L;

        // The output scaling is fixed here from the channel's unit magnitude at construction,
        // while evaluate looks the channel up again on each call.
        ChannelDataSourceIF chRef = channelRef();
        Magnitude chRefMagnitude = chRef.unitMagnitude();
        this.powerShift = Magnitude.derivePowerShiftFromRequestedOutputMagnitude(Magnitude.UNIT, chRefMagnitude);

        functionName = "freq";
        functionArguments.addArgument(new FunctionArgument("dependentChannel", String.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("windowTime", String.class));
        returnClass = double.class;
    }


    public double evaluate() {

        ChannelDataSourceIF chRef = channelRef();
        if (chRef == null) return NoValueAvailable.doubleNoValueAvailable();

        int iValue = chRef.getChannelValue();
        // A MIN_VALUE reading returns before recordCount advances, so it is not counted as an
        // elapsed sample.
        if (iValue == Integer.MIN_VALUE) return NoValueAvailable.doubleNoValueAvailable();

        this.recordCount++;
        updateWorkingValues(iValue);

        // calcFrequency returns MIN_VALUE until both gap averages hold data; after that, a
        // whole-number frequency is returned as a double.
        int freq = calcFrequency();
        if (freq == Integer.MIN_VALUE) return NoValueAvailable.doubleNoValueAvailable();

        return freq;
    }


    private void updateWorkingValues(int value) {

        overallAverage.offer(value);

        if (overallAverage.isFull()) { // We have a few records to process
            double avgVal = overallAverage.getValue();
            int referenceLevelLow = (int)avgVal;
            int referenceLevelHi = (int)avgVal;
            // Both thresholds get the truncated average, e.g. an average of 12.7 sets both to 12;
            // they follow the average on every sample.
            posNegAverage.setLowThreshold(referenceLevelLow);
            posNegAverage.setHiThreshold(referenceLevelHi);

            if (prefillFromBuffer) {
                for (int oValue : overallAverage.getData()) {
                    posNegAverage.offer(oValue); // Replay the buffered values into the posNeg buffer, as if
                                                 // they had arrived one by one
                }
                int hiValue = posNegAverage.getHighValue();
                int lowValue = posNegAverage.getLowValue();
                // If the totaliser is not ready, prefillFromBuffer stays true and the whole replay
                // is tried again on the next sample.
                if (hiValue == Integer.MIN_VALUE || lowValue == Integer.MIN_VALUE) return;

                int oValue;
                // Example: a 100-entry data array at recordCount 100 starts oRecordCount at 0, so
                // the loop numbers the oldest value 1 and the newest 100.
                long oRecordCount = recordCount - overallAverage.getData().length;
                int[] data = overallAverage.getData();
                // After recordCount offers the oldest value sits where the next one goes; a replay
                // retried on a later sample finds the buffer turned past its start.
                int oldest = (int)(recordCount % data.length);
                oValue = data[oldest]; // Need to prefill to establish the opening state of countingPosNeg
                // Taking the opening state from the oldest value means the loop's first pass,
                // which reads that same value, finds no change.
                if (oValue >= hiValue) countingPosNeg = 1;
                if (oValue <= lowValue) countingPosNeg = -1;
                for (int i = 0; i < data.length; i++) {
                    oValue = data[(oldest + i) % data.length];
                    // oRecordCount is the global recordCount of each buffered value, oldest first,
                    // so the live edges that follow measure from the same count.
                    oRecordCount++;

                    int countingSign = 0;
                    // A value that meets both tests ends as -1 because the low test runs second; a
                    // value between the two leaves 0 and is ignored.
                    if (oValue >= hiValue) countingSign = 1;
                    if (oValue <= lowValue) countingSign = -1;

                    // Example: high at record 10, low at 14, high at 20. The first change only
                    // sets prevRecordCount to 10, the second offers 4 to risingTimeDeltaAverage,
                    // and the third offers 6 to fallingTimeDeltaAverage.
                    if (countingSign != 0 && countingPosNeg != countingSign) {

                        if (!firstSignChange) {
                            // Only one branch runs, because countingPosNeg still holds the old
                            // state, and after the first change it is never 0.
                            if (countingPosNeg > 0) {
                                this.risingTimeDeltaAverage.offer((int)(oRecordCount - prevRecordCount));
                                prevRecordCount = oRecordCount;
                                lastLowDataRecordCount = oRecordCount;
                            }
                            if (countingPosNeg < 0) {
                                this.fallingTimeDeltaAverage.offer((int)(oRecordCount - prevRecordCount));
                                prevRecordCount = oRecordCount;
                                lastHighDataRecordCount = oRecordCount;
                            }
                        }
                        else {
                            prevRecordCount = oRecordCount;
                        }
                        firstSignChange = false;
                        countingPosNeg = countingSign;
                    }
                }
                // Cleared only after a full replay, so the live branch takes over from the next
                // sample.
                prefillFromBuffer = false;
            }
            else {
                // Live path: each new value is offered once and judged against the totaliser's
                // current high and low, using recordCount directly with the same edge rules as the
                // replay.
                posNegAverage.offer(value);
                int hiValue = posNegAverage.getHighValue();
                int lowValue = posNegAverage.getLowValue();
                if (hiValue == Integer.MIN_VALUE || lowValue == Integer.MIN_VALUE) return;

                int countingSign = 0;
                if (value >= hiValue) countingSign = 1;
                if (value <= lowValue) countingSign = -1;

                if (countingSign != 0 && countingPosNeg != countingSign) {

                    if (!firstSignChange) {
                        if (countingPosNeg > 0) {
                            this.risingTimeDeltaAverage.offer((int)(recordCount - prevRecordCount));
                            prevRecordCount = recordCount;
                            lastLowDataRecordCount = recordCount;
                        }
                        if (countingPosNeg < 0) {
                            this.fallingTimeDeltaAverage.offer((int)(recordCount - prevRecordCount));
                            prevRecordCount = recordCount;
                            lastHighDataRecordCount = recordCount;
                        }
                    }
                    else {
                        prevRecordCount = recordCount;
                    }
                    firstSignChange = false;
                    countingPosNeg = countingSign;
                }
            }
        }
    }


    private int calcFrequency() {
        // Both averages need data, which takes at least three sign changes: one to start timing,
        // then one ending a high run and one ending a low run.
        if (fallingTimeDeltaAverage.isEmpty() || risingTimeDeltaAverage.isEmpty()) return Integer.MIN_VALUE;

        // Example: averaged gaps of 4 and 6 records with a 1_000_000 nS sample time give a
        // duration of 10_000_000 nS and 100 Hz. powerShift 0 returns 100; powerShift -3 gives 0.1,
        // which rounds to 0.
        double cycleLength = fallingTimeDeltaAverage.getDoubleValue() + risingTimeDeltaAverage.getDoubleValue();
        double duration = cycleLength * this.activeSampleTime_nS;
        // Guards the division below, e.g. when the sample time is 0.
        if (duration == 0D) return Integer.MIN_VALUE;

        double hertzValue = 1_000_000_000D / duration;
        double outputValue = hertzValue * Math.pow(10d, powerShift);

        // Math.round gives a long that is narrowed to int, so the output is always a whole number
        // in the output unit.
        return (int)(Math.round(outputValue));
    }


    // The averaged length of one cycle in records: a low plus a high duration
    public double getCycleLength() {
        return fallingTimeDeltaAverage.getDoubleValue() + risingTimeDeltaAverage.getDoubleValue();
    }


    /**
     * Set by both the replay and the live path when a high run ends and the state turns low; 0
     * before that.
     */
    public long getLastLowDataRecordCount() {
        return lastLowDataRecordCount;
    }


    /**
     * Set when a low run ends and the state turns high; 0 before that.
     */
    public long getLastHighDataRecordCount() {
        return lastHighDataRecordCount;
    }
}
