import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qc.channelFunctions.SynChExpression;
import com.elsano.qc.utils.Magnitude;

/**
 * Evaluates synthetic channel expressions sample by sample over two channels of recorded samples,
 * as a caller of the library does: each channel implements ChannelDataSourceIF.
 */
public class SynChExample {

    static int sampleIndex = 0;

    record ArrayChannel(int[] samples) implements ChannelDataSourceIF {
        public int getChannelValue() { return samples[sampleIndex]; }
        public Magnitude unitMagnitude() { return Magnitude.UNIT; }
    }

    public static void main(String[] args) {
        // ch0 is a square wave of +/-3 with a period of 4 samples; ch1 counts up.
        int[] ch0 = {3, 3, -3, -3, 3, 3, -3, -3, 3, 3, -3, -3};
        int[] ch1 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        DependentChannel[] channels = {
                new DependentChannel("ch0", new ArrayChannel(ch0)),
                new DependentChannel("ch1", new ArrayChannel(ch1))};

        run(ExpEvaluatorType.EVAL_EX, "a=ch0*2; exp=a+ch1", channels, ch0.length);
        run(ExpEvaluatorType.JANINO, "a=ch0*2; exp=a+ch1", channels, ch0.length);
        // 125uS samples over a 1mS window: the rms of the last 8 samples.
        run(ExpEvaluatorType.JANINO, "exp=rms(ch0,125uS,1mS)", channels, ch0.length);
    }

    static void run(ExpEvaluatorType type, String expression, DependentChannel[] channels, int numberSamples) {
        SynChExpression synCh = new SynChExpression(type, expression, channels);
        if (!synCh.build() || !synCh.validate()) {
            System.out.println(type + " " + expression + ": " + synCh.getErrorMsg());
            return;
        }
        StringBuilder results = new StringBuilder();
        for (sampleIndex = 0; sampleIndex < numberSamples; sampleIndex++) {
            results.append(sampleIndex == 0 ? "" : " ").append(synCh.evaluate());
        }
        System.out.println(type + " " + expression + ": " + results);
    }
}
