/*
 * Feeds scripted samples to SynChExpression tests. Each channel computes its value from a private
 * sample index, and dependents names the channels ch0, ch1 and so on in argument order. run builds
 * and validates an expression, evaluates it once per sample, and moves every channel forward
 * together after each evaluation, so all channels stay on the same sample number.
 */
package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.Magnitude;

import java.util.function.IntUnaryOperator;

/**
 * Test channel: sample i of a sequence, moved on by step(); the same value is read until then.
 */
class ArrayChannel implements ChannelDataSourceIF {
    private final IntUnaryOperator samples;
    private final Magnitude magnitude;
    /**
     * The sample number read now. It starts at 0, and only run advances it.
     */
    private int index;

    ArrayChannel(Magnitude magnitude, IntUnaryOperator samples) {
        this.magnitude = magnitude;
        this.samples = samples;
    }

    ArrayChannel(int... samples) {
        // Wraps around the array, so new ArrayChannel(3, -3) reads 3, -3, 3, and so on for indices
        // 0, 1, 2. With an empty array, any read throws ArithmeticException from the modulo by
        // zero.
        this(Magnitude.UNIT, i -> samples[i % samples.length]);
    }

    @Override
    public int getChannelValue() {
        return samples.applyAsInt(index);
    }

    @Override
    public Magnitude unitMagnitude() {
        return magnitude;
    }

    static DependentChannel[] dependents(ArrayChannel... channels) {
        DependentChannel[] dependentChannels = new DependentChannel[channels.length];
        for (int i = 0; i < channels.length; i++) {
            // Names follow argument position, so the first channel passed is ch0 in the
            // expression.
            dependentChannels[i] = new DependentChannel("ch" + i, channels[i]);
        }
        return dependentChannels;
    }

    /** Builds and validates the expression, then evaluates it once per sample for n samples. */
    static double[] run(ExpEvaluatorType type, String expression, int n, ArrayChannel... channels) {
        SynChExpression synChExpression = new SynChExpression(type, expression, dependents(channels));
        if (!synChExpression.build() || !synChExpression.validate()) {
            // A build or validation failure fails the test with the expression and the library's
            // message, and no samples are evaluated.
            throw new AssertionError(expression + ": " + synChExpression.getErrorMsg());
        }
        double[] results = new double[n];
        for (int i = 0; i < n; i++) {
            // The result is cast to Number and widened to double, so an evaluator that returns an
            // Integer or a Double fits the same array.
            results[i] = ((Number) synChExpression.evaluate()).doubleValue();
            // Advancing only after evaluating means results[i] is computed from sample i of each
            // channel.
            for (ArrayChannel channel : channels) channel.index++;
        }
        return results;
    }
}
