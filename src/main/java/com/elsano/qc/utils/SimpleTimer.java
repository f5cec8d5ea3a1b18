/*
 * Measures one interval with System.nanoTime(), then reports it as a number or a formatted string
 * in a chosen time unit. Call start() and then stop() before reading the result, because
 * elapsedTime() just subtracts the two stored readings. The unit and the number of decimal places
 * can be changed at any time and only affect how the result is reported.
 */
package com.elsano.qc.utils;

public class SimpleTimer {
    private long startTime_nS;
    private long stopTime_nS;
    private TimeUnit.TimeUnits timeUnits;
    private int precision = 2;

    public SimpleTimer() {
        timeUnits = TimeUnit.TimeUnits.SECONDS;
    }

    public SimpleTimer(TimeUnit.TimeUnits timeUnits) {
        this.timeUnits = timeUnits;
    }

    public TimeUnit.TimeUnits getTimeUnits() {
        return timeUnits;
    }

    public void setTimeUnits(TimeUnit.TimeUnits timeUnits) {
        this.timeUnits = timeUnits;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public long getStartTime_nS() {
        return startTime_nS;
    }

    public long getStopTime_nS() {
        return stopTime_nS;
    }

    public void start() {
        startTime_nS = System.nanoTime();
    }

    public void stop() {
        stopTime_nS = System.nanoTime();
    }

    public double elapsedTime() {
        // Any unit other than nano-, micro- or milliseconds falls through to seconds. For example,
        // 1,500,000 ns in MILLISECONDS gives 1.5.
        long elapsedTime_nS = stopTime_nS - startTime_nS;
        if(timeUnits == TimeUnit.TimeUnits.NANOSECONDS) {
            return elapsedTime_nS;
        } else if(timeUnits == TimeUnit.TimeUnits.MICROSECONDS) {
            return (double) elapsedTime_nS / 1000.0;
        } else if(timeUnits == TimeUnit.TimeUnits.MILLISECONDS) {
            return (double) elapsedTime_nS / 1000000.0;
        } else {
            return (double) elapsedTime_nS / 1000000000.0;
        }
    }

    public String elapsedTimeString() {
        double elapsedTime = elapsedTime();
        // With the default precision of 2, 1.5 in MILLISECONDS becomes "1.50mS"; String.format
        // uses the default locale, so the decimal separator can differ.
        String elapsedTimeStr = String.format("%."+precision+"f", elapsedTime);

        String timeUnit;
        if(timeUnits == TimeUnit.TimeUnits.NANOSECONDS) {
            timeUnit = "nS";
        } else if(timeUnits == TimeUnit.TimeUnits.MICROSECONDS) {
            timeUnit = "uS";
        } else if(timeUnits == TimeUnit.TimeUnits.MILLISECONDS) {
            timeUnit = "mS";
        } else {
            timeUnit = "S";
        }
        return elapsedTimeStr + timeUnit;
    }

}
