/*
 * An EvalEx function RMS(value, numberSamples) that keeps state across calls. Each evaluation
 * pushes the value, truncated to an int, into a circular buffer and returns the buffer's getValue
 * result. The buffer lives in this function object, so every RMS use within the configuration that
 * holds this instance shares it.
 */
package com.elsano.qc.channelFunctions.evalex.customfunctions;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.config.ExpressionConfiguration;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.functions.AbstractFunction;
import com.ezylang.evalex.functions.FunctionParameter;
import com.ezylang.evalex.functions.FunctionParameters;
import com.ezylang.evalex.parser.Token;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_intRMS;

// Calculates the Root Mean Squared value of a signal proving
// the signal + number of samples to measure the rms of

@FunctionParameters(
        {@FunctionParameter(name = "value"),
         @FunctionParameter(name = "numberSamples")
        }
)
public class RMSFunction extends AbstractFunction {

    // The buffer is sized only by numberSamples from the first call; later calls that pass a
    // different count reuse the existing buffer.
    private CircularBuffer_intRMS cBuffer;
    @Override
    public EvaluationValue evaluate(Expression expression,
                                    Token functionToken,
                                    EvaluationValue... parameterValues) throws EvaluationException {

        if (cBuffer == null) {
            // Initialise..
            EvaluationValue numberSamples = parameterValues[1];
            int iNumberSamples = numberSamples.getNumberValue().intValue();
            cBuffer = new CircularBuffer_intRMS(iNumberSamples);

        }
        EvaluationValue value = parameterValues[0];

        // intValue drops the fraction, so 3.9 becomes 3 before it enters the buffer.
        int iValue = value.getNumberValue().intValue();
        cBuffer.offer(iValue);
        int rms = cBuffer.getValue();

        // The int result is wrapped using the calling expression's configuration, so it comes back
        // as a number value.
        ExpressionConfiguration expConfig = expression.getConfiguration();
        return EvaluationValue.of(rms, expConfig);

    }
}
