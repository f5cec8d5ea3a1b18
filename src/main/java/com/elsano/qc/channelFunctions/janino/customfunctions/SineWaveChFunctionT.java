package com.elsano.qc.channelFunctions.janino.customfunctions;

public class SineWaveChFunctionT extends SineWaveChFunctionS {

    public SineWaveChFunctionT(int id, String sampleTime, String period, int amplitude, String offset) {
        // The superclass is given periodCount -1 and offset 0. Below, both are set from the time
        // strings, the sample count starts at the offset, and the superclass's argument list is
        // replaced by the five arguments of this form.
        super(id, -1, amplitude, 0);

        double dt_nS = ExpConstantsFunctions.time_nS(sampleTime);
        double period_nS = ExpConstantsFunctions.time_nS(period);
        double offset_nS = ExpConstantsFunctions.time_nS(offset);

        // Counts are truncated to whole samples: a 1 ms period at 300 µs sampling gives 3.33, so
        // 3.
        int periodCount = (int)(period_nS / dt_nS);
        int offsetCount = (int)(offset_nS / dt_nS);
        // At least one sample per period keeps evaluate's periodCount check passing. Negative
        // offsets become 0.
        if(periodCount <= 0) periodCount = 1;
        if(offsetCount <= 0) offsetCount = 0;

        this.periodCount = periodCount;
        this.offset = offsetCount;
        this.sampleCount = offsetCount;

        functionName = "sineWave";
        functionArguments = new FunctionArguments();
        functionArguments.addArgument(new FunctionArgument("id", int.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("period", String.class));
        functionArguments.addArgument(new FunctionArgument("amplitude", int.class));
        functionArguments.addArgument(new FunctionArgument("offset", String.class));
        returnClass = double.class;
    }
}
