package com.elsano.qc.utils;

/**
 * SI magnitudes by their power of ten. A channel whose readings are in mV has MILLI, so a reading
 * times unitMultiplier() is in volts.
 */
public enum Magnitude {
    PICO(-12),
    NANO(-9),
    MICRO(-6),
    MILLI(-3),
    UNIT(0),
    KILO(3),
    MEGA(6),
    GIGA(9),
    TERA(12);

    private final int power;

    Magnitude(int power) {
        this.power = power;
    }

    public int getPower() {
        return power;
    }

    public double unitMultiplier() {
        return Math.pow(10, power);
    }

    /**
     * The power of ten that takes a value in the source magnitude to the requested one.
     */
    public static int derivePowerShiftFromRequestedOutputMagnitude(Magnitude requested, Magnitude source) {
        return requested.power - source.power;
    }
}
