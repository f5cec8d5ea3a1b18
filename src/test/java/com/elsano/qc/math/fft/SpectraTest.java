/*
 * Tests the spectral estimators (Welch, periodogram and spectrogram), detrending and Hann windows
 * on synthetic sines sampled at 1000 Hz with a 125 Hz tone. For every transform length used, 125
 * Hz lies exactly on a bin (bin 32 of 256, 16 of 128, 128 of 1024), so peak frequencies are
 * compared to the tone within 1e-9. Other tests cover rejection of bad arguments and how samples
 * holding the no-value marker are skipped or zeroed.
 */
package com.elsano.qc.math.fft;

import com.elsano.qc.utils.NoValueAvailable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpectraTest {

    private static final double FS = 1000.0;
    private static final double F0 = 125.0;

    /**
     * A 125 Hz unit sine with a constant offset and a linear ramp added, so that detrending has
     * something to remove.
     */
    private static double[] sine(int n, double offset, double slope) {
        double[] signal = new double[n];
        for (int i = 0; i < n; i++) signal[i] = Math.sin(2 * Math.PI * F0 * i / FS) + offset + slope * i;
        return signal;
    }

    // A sine of known frequency peaks at that frequency in every estimator.
    @Test
    void sinePeaksAtItsFrequency() {
        double[] signal = sine(1024, 3.0, 0.01);

        // Segments of 256 samples overlap by 128; a one-sided spectrum of 256 points has 256 / 2 +
        // 1 = 129 bins, spaced 1000 / 256 Hz apart.
        FreqPSDResult welch = new Welch().welch(signal, FS, null, 256, 128, Detrend.DetrendType.LINEAR);
        assertTrue(welch.isValid, welch.errorMsg);
        assertEquals(129, welch.frequencies.length);
        assertEquals(F0, welch.frequencies[welch.psdMaxIndex], 1e-9);

        FreqPSDResult periodogram = new Periodogram().calculate(signal, FS, null, Detrend.DetrendType.LINEAR, 0);
        assertTrue(periodogram.isValid);
        assertEquals(F0, periodogram.frequencies[periodogram.psdMaxIndex], 1e-9);
        // Parseval with a periodic Hann window: a unit sine has power 0.5 in total.
        double total = 0;
        // Multiplying each density by the bin width FS / 1024 and summing integrates the PSD over
        // frequency.
        for (double p : periodogram.psd) total += p * FS / 1024;
        assertEquals(0.5, total, 0.01);

        // 128-sample frames with a hop of 64 over 1024 samples give (1024 - 128) / 64 + 1 = 15
        // frames.
        SpecPSDResult spectrogram = new Spectrogram().compute(sine(1024, 0, 0), 128, 64, FS);
        assertTrue(spectrogram.isValid);
        assertEquals(15, spectrogram.magnitudes.length);
        double[] frame = spectrogram.magnitudes[3];
        int peak = 0;
        for (int i = 1; i < frame.length; i++) if (frame[i] > frame[peak]) peak = i;
        assertEquals(F0, spectrogram.frequencyBinsHz[peak], 1e-9);
        // Frame 3 starts at sample 3 × 64 = 192, and its centre, half a frame (64) later, is at
        // sample 256, which is 0.256 s.
        assertEquals((3 * 64 + 64) / FS, spectrogram.frameTimesSeconds[3], 1e-12);
    }

    @Test
    void detrendRemovesMeanOrLine() {
        // CONSTANT subtracts the mean 2; the no-argument constructor is expected to fit a line,
        // which removes 1, 3, 5, 7 exactly.
        assertArrayEquals(new double[]{-1, 0, 1}, new Detrend(Detrend.DetrendType.CONSTANT).detrend(new double[]{1, 2, 3}), 1e-12);
        assertArrayEquals(new double[]{0, 0, 0, 0}, new Detrend().detrend(new double[]{1, 3, 5, 7}), 1e-12);
        double[] raw = {4, 5};
        // A reference comparison: NONE is expected to return the same array object, not a copy.
        assertTrue(raw == new Detrend(Detrend.DetrendType.NONE).detrend(raw));
        // A least-squares line fit leaves residues that sum to zero, whatever the sine adds.
        double[] residue = new Detrend(Detrend.DetrendType.LINEAR).detrend(sine(1000, 2, 0.5));
        double sum = 0;
        for (double r : residue) sum += r;
        assertEquals(0, sum, 1e-6);

        // NAV samples are left out of the fit and come back as zero.
        double nav = NoValueAvailable.doubleNoValueAvailable();
        // Index 0 holds the marker. The line through 2 and 4 fits those samples exactly, and the
        // marker slot comes back as 0. With CONSTANT the mean of 2 and 4 is 3, which leaves -1 and
        // 1.
        assertArrayEquals(new double[]{0, 0, 0}, SpectrumUtils.detrend(new double[]{nav, 2, 4}, 0, 3, Detrend.DetrendType.LINEAR, 2), 1e-12);
        assertArrayEquals(new double[]{0, -1, 1}, SpectrumUtils.detrend(new double[]{nav, 2, 4}, 0, 3, Detrend.DetrendType.CONSTANT, 2), 1e-12);
    }

    @Test
    void hanningWindowShapes() {
        // Symmetric Hann of 4 points is 0.5 - 0.5cos(2πn/3), giving 0, 0.75, 0.75, 0. The periodic
        // form divides by 4 instead, giving 0, 0.5, 1, 0.5. A one-point window is expected to be
        // 1.
        assertArrayEquals(new double[]{0, 0.75, 0.75, 0}, Windows.hanning(4, true), 1e-12);
        assertArrayEquals(new double[]{0, 0.5, 1, 0.5}, Windows.hanning(4, false), 1e-12);
        assertArrayEquals(new double[]{1}, Windows.hanning(1, true));
    }

    @Test
    void estimatorsRejectBadInputAndSkipNavSegments() {
        // Each is expected to be invalid: a signal shorter than the segment, a window whose length
        // differs from the segment, overlap equal to the segment length, a NaN sample rate, and a
        // spectrogram hop of zero.
        assertFalse(new Welch().calculate(new double[10], FS, 16).isValid);
        assertFalse(new Welch().welch(new double[64], FS, new double[8], 16, 8).isValid);
        assertFalse(new Welch().welch(new double[64], FS, null, 16, 16).isValid);
        assertFalse(new Welch().welch(new double[64], Double.NaN, null, 16, 8).isValid);
        assertFalse(new Spectrogram().compute(new double[64], 16, 0, FS).isValid);

        double nav = NoValueAvailable.doubleNoValueAvailable();
        double[] allNav = new double[32];
        java.util.Arrays.fill(allNav, nav);
        assertFalse(new Periodogram().calculate(allNav, FS, null, Detrend.DetrendType.NONE, 0).isValid);

        // A leading all-NAV segment is skipped, so the PSD matches the valid part alone.
        double[] tail = sine(256, 0, 0);
        double[] withGap = new double[512];
        java.util.Arrays.fill(withGap, 0, 256, nav);
        System.arraycopy(tail, 0, withGap, 256, 256);
        // With zero overlap the 512 samples split into two 256-sample segments. The first is all
        // marker values and is skipped, so the average uses the second alone and matches the tail
        // computed by itself.
        FreqPSDResult gapped = new Welch().welch(withGap, FS, null, 256, 0, Detrend.DetrendType.NONE);
        FreqPSDResult plain = new Welch().welch(tail, FS, null, 256, 0, Detrend.DetrendType.NONE);
        assertArrayEquals(plain.psd, gapped.psd, 1e-12);
    }

    // With nfft below the signal length, only the window entries used feed the scale.
    @Test
    void periodogramScalesByTheWindowEntriesUsed() {
        double[] signal = sine(64, 0, 0);
        double[] window = Windows.hanning(64, false);
        // nfft 32 on a 64-sample signal is expected to match computing on the first 32 samples
        // with the first 32 window entries.
        FreqPSDResult cut = new Periodogram().calculate(signal, FS, window, Detrend.DetrendType.NONE, 32);
        FreqPSDResult part = new Periodogram().calculate(java.util.Arrays.copyOf(signal, 32), FS,
                java.util.Arrays.copyOf(window, 32), Detrend.DetrendType.NONE, 32);
        assertEquals(part.psdMaxValue, cut.psdMaxValue, 1e-12);
    }
}
