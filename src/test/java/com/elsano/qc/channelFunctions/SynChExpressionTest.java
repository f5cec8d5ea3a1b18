package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.Magnitude;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static com.elsano.qc.channelFunctions.ArrayChannel.dependents;
import static com.elsano.qc.channelFunctions.ArrayChannel.run;
import static com.elsano.qc.channelFunctions.ExpEvaluatorType.EVAL_EX;
import static com.elsano.qc.channelFunctions.ExpEvaluatorType.JANINO;
import static org.junit.jupiter.api.Assertions.*;

class SynChExpressionTest {

    private static final double NO_VALUE = Double.NEGATIVE_INFINITY;

    // The same live expression with sub-expressions gives the same samples on both back ends
    @Test
    void subExpressionsOnBothBackEnds() {
        for (ExpEvaluatorType type : ExpEvaluatorType.values()) {
            double[] r = run(type, "a=ch0*2; exp=a+ch1", 3, new ArrayChannel(1, 2, 3), new ArrayChannel(10, 20, 30));
            assertArrayEquals(new double[]{12, 24, 36}, r, 1e-9, type.name());
        }
    }

    // The EvalEx custom functions: CLAMP, EXP, POW, CEIL, FLOOR and RMS
    @Test
    void evalExCustomFunctions() {
        double[] r = run(EVAL_EX, "exp=CLAMP(ch0,0,5)+EXP(0)+POW(2,3)+CEIL(1.2)+FLOOR(1.8)", 1, new ArrayChannel(7));
        assertEquals(5 + 1 + 8 + 2 + 1, r[0], 1e-9);
        // RMS of a +-3 square wave is 3 once the 4-sample window is full
        assertEquals(3, run(EVAL_EX, "exp=RMS(ch0,4)", 4, new ArrayChannel(3, -3))[3], 1e-9);
    }

    // POW with no real result gives the failed-evaluation value, as other EvalEx errors do
    @Test
    void evalExPowWithoutRealResult() {
        assertEquals(Integer.MIN_VALUE, run(EVAL_EX, "exp=POW(ch0,0.5)", 1, new ArrayChannel(-4))[0], 1e-9);
    }

    // Math names used more than once, names inside longer names, fma, and the own numeric functions
    @Test
    void janinoMathAndOwnFunctions() {
        double[] r = run(JANINO, "exp=sin(ch0)+sin(ch1)+asin(0.5)+max(ch0,PI)+PI+fma(2,3,1)", 1,
                new ArrayChannel(0), new ArrayChannel(0));
        assertEquals(Math.PI / 6 + 2 * Math.PI + 7, r[0], 1e-9);
        r = run(JANINO, "exp=frac(-2.75)+kDelta(1,1)+sgn(-3)+unitStep(0)", 1);
        assertEquals(-0.75 + 1 - 1 + 0.5, r[0], 1e-9);
    }

    // atan2, one of the Math functions the help dialog promises
    @Test
    void janinoAtan2() {
        assertEquals(Math.PI / 4, run(JANINO, "exp=atan2(ch0,ch1)", 1, new ArrayChannel(1), new ArrayChannel(1))[0], 1e-9);
    }

    // rms(idx,n) twice in one expression, with the fuller RMSChFunctionS (no value until the window is full)
    @Test
    void janinoRmsByIndex() {
        double[] r = run(JANINO, "exp=rms(0,4)+rms(1,4)", 5, new ArrayChannel(3, -3), new ArrayChannel(4));
        assertArrayEquals(new double[]{NO_VALUE, NO_VALUE, NO_VALUE, 7, 7}, r, 1e-9);
    }

    // The help dialog's window-time functions on signals with known answers
    @Test
    void janinoWindowTimeFunctions() {
        // average of a ramp over 4 samples (500uS at 125uS)
        assertArrayEquals(new double[]{NO_VALUE, NO_VALUE, NO_VALUE, 3, 5, 7},
                run(JANINO, "exp=average(ch0,125uS,500uS)", 6, new ArrayChannel(0, 2, 4, 6, 8, 10)), 1e-9);
        // rms of a +-3 square wave, beside rms(idx,n) of the same channel
        assertEquals(6, run(JANINO, "exp=rms(ch0,125uS,500uS)+rms(0,4)", 4, new ArrayChannel(3, -3))[3], 1e-9);
        // freq of a 1 kHz sine sampled at 8 kHz over 100 mS
        double[] r = run(JANINO, "exp=freq(ch0,125uS,100mS)", 800,
                new ArrayChannel(Magnitude.UNIT, i -> (int) Math.round(1000 * Math.sin(2 * Math.PI * i / 8))));
        assertEquals(NO_VALUE, r[798]);
        assertEquals(1000, r[799], 1e-6);
        // phase of two square waves of 40 samples, ch1 lagging by 0, 5, 10, 20 and 30 samples: 9 degrees a sample
        for (int shift : new int[]{0, 5, 10, 20, 30}) {
            r = run(JANINO, "exp=phase(ch0,ch1,125uS,100mS)", 2000,
                    new ArrayChannel(Magnitude.UNIT, i -> Math.floorMod(i, 40) < 20 ? 1000 : -1000),
                    new ArrayChannel(Magnitude.UNIT, i -> Math.floorMod(i - shift, 40) < 20 ? 1000 : -1000));
            assertEquals(shift * 9, r[1999], 1e-9, "lag " + shift);
        }
    }

    // Phase after both channels sit at 0 for longer than the window, ch1 lagging by 10 samples of 40
    @Test
    void janinoPhaseAfterFlatStart() {
        double[] r = run(JANINO, "exp=phase(ch0,ch1,125uS,100mS)", 2901,
                new ArrayChannel(Magnitude.UNIT, i -> i < 900 ? 0 : Math.floorMod(i, 40) < 20 ? 1000 : -1000),
                new ArrayChannel(Magnitude.UNIT, i -> i < 900 ? 0 : Math.floorMod(i - 10, 40) < 20 ? 1000 : -1000));
        assertArrayEquals(new double[]{90, 90, 90}, new double[]{r[1800], r[2300], r[2900]}, 1e-9);
    }

    // The waves, by sample count (4 arguments) and by times (5 arguments, 4 samples a period);
    // the 5-argument offset of one sample starts the wave one sample on
    @Test
    void janinoWaves() {
        Map<String, double[]> expected = Map.of(
                "sineWave", new double[]{0, 100, 0, -100, 0},
                "squareWave", new double[]{0, 100, 100, -100, 0},
                "sawtoothWave", new double[]{0, 25, 50, 75, 0},
                "triangleWave", new double[]{0, 100, 0, -100, 0});
        expected.forEach((wave, samples) -> {
            assertArrayEquals(samples, run(JANINO, "exp=" + wave + "(0,4,100,0)", 5), 1e-9, wave);
            assertArrayEquals(samples, run(JANINO, "exp=" + wave + "(0,125uS,500uS,100,0mS)", 5), 1e-9, wave);
            assertEquals(samples[1], run(JANINO, "exp=" + wave + "(0,125uS,500uS,100,125uS)", 1)[0], 1e-9, wave);
        });
    }

    // One statement ending in ';' is a single statement, live and in the validator
    @Test
    void oneStatementEndingInSemicolon() {
        for (ExpEvaluatorType type : ExpEvaluatorType.values()) {
            assertArrayEquals(new double[]{6, 9}, run(type, "exp=ch1*3;", 2, new ArrayChannel(0), new ArrayChannel(2, 3)), 1e-9, type.name());
            ExpressionHandler handler = new ExpressionHandler("exp=ch1*3;", type);
            assertTrue(handler.parseExpression() && handler.validate(), handler.getErrorMsg());
        }
    }

    // Offline values scaled by their magnitudes; variables without a magnitude are left out
    @Test
    void offlineEvaluationWithMagnitudes() {
        for (ExpEvaluatorType type : ExpEvaluatorType.values()) {
            SynChExpression e = new SynChExpression(type, "a=ch0*2; exp=a+ch1", dependents(new ArrayChannel(0), new ArrayChannel(0)));
            assertTrue(e.build(), e.getErrorMsg());
            Object r = e.evaluate(Map.of("ch0", 2500.0, "ch1", 3.0), Map.of("ch0", Magnitude.MILLI, "ch1", Magnitude.UNIT));
            assertEquals(8.0, ((Number) r).doubleValue(), 1e-9, type.name());
        }
    }

    // Error paths: a statement without '=', an invalid final statement after sub-expressions,
    // an unknown function, a channel that is not there
    @Test
    void invalidExpressions() {
        DependentChannel[] one = dependents(new ArrayChannel(1));
        for (ExpEvaluatorType type : ExpEvaluatorType.values()) {
            SynChExpression e = new SynChExpression(type, "ch0*2", one);
            assertFalse(e.build());
            assertEquals("Missing = sign", e.getErrorMsg());

            e = new SynChExpression(type, "exp=ch2", one);
            assertFalse(e.build());
            assertTrue(e.getErrorMsg().startsWith("Requested a channel index"));

            e = new SynChExpression(type, "exp=a+1; b=2", one);
            assertFalse(e.build());
        }
        SynChExpression janino = new SynChExpression(JANINO, "ch0*2", one);
        janino.build();
        assertFalse(janino.validate());

        SynChExpression evalEx = new SynChExpression(EVAL_EX, "a=ch0*2; exp=a+*", one);
        assertTrue(evalEx.build());
        assertFalse(evalEx.validate());

        assertFalse(new SynChExpression(JANINO, "exp=foo(ch0)", one).build());
        SynChExpression unknown = new SynChExpression(EVAL_EX, "exp=FOO(ch0)", one);
        assertFalse(unknown.build() && unknown.validate());
    }
}
