/*
 * Compares each time-given wave with its sample-count twin. At a 125uS sample time, a 1mS period
 * is 8 samples and a 250uS offset is 2 samples, so each T wave must evaluate to what the S wave
 * gives with period 8 and offset 2. Each T wave also declares five arguments, with the sample time
 * held as a String.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class WaveChFunctionTTest {

    // the time-given waves declare their 5 arguments (sampleTime included) and start at the offset
    @Test
    void argumentsAndOffset() {
        List<ChFunction> waves = List.of(
                new SineWaveChFunctionT(0, "125uS", "1mS", 100, "250uS"),
                new SquareWaveChFunctionT(0, "125uS", "1mS", 100, "250uS"),
                new SawtoothWaveChFunctionT(0, "125uS", "1mS", 100, "250uS"),
                new TriangleWaveChFunctionT(0, "125uS", "1mS", 100, "250uS"));
        // Expected values, index for index with waves.
        double[] second = {
                new SineWaveChFunctionS(0, 8, 100, 2).evaluate(),
                new SquareWaveChFunctionS(0, 8, 100, 2).evaluate(),
                new SawtoothWaveChFunctionS(0, 8, 100, 2).evaluate(),
                new TriangleWaveChFunctionS(0, 8, 100, 2).evaluate()};
        for (int i = 0; i < waves.size(); i++) {
            ChFunction wave = waves.get(i);
            assertEquals(5, wave.functionArguments.numberArguments(), wave.functionName);
            assertEquals(String.class, wave.functionArguments.getArgument(1).getArgClass());
            assertEquals(second[i], wave.evaluate(), 1e-9, wave.functionName);
        }
    }
}
