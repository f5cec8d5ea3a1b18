/*
 * An EvalEx function CLAMP(value, min, max) that returns one of its three arguments unchanged,
 * chosen by comparing their values as doubles. For example, CLAMP(12, 0, 10) gives 10, CLAMP(-3,
 * 0, 10) gives 0 and CLAMP(5, 0, 10) gives 5.
 */
package com.elsano.qc.channelFunctions.evalex.customfunctions;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.functions.AbstractFunction;
import com.ezylang.evalex.functions.FunctionParameter;
import com.ezylang.evalex.functions.FunctionParameters;
import com.ezylang.evalex.parser.Token;

@FunctionParameters({@FunctionParameter(name = "value"),
        @FunctionParameter(name = "min"),
        @FunctionParameter(name = "max")
})
public class ClampFunction extends AbstractFunction {
    @Override
    public EvaluationValue evaluate(Expression expression,
                                    Token functionToken,
                                    EvaluationValue... parameterValues) throws EvaluationException {


        EvaluationValue value = parameterValues[0];
        EvaluationValue min = parameterValues[1];
        EvaluationValue max = parameterValues[2];

        // The min test runs first, so when min exceeds max a value below min returns min; for
        // example, CLAMP(5, 10, 0) gives 10.
        if(value.getNumberValue().doubleValue() < min.getNumberValue().doubleValue())
            return  min;
        else if(value.getNumberValue().doubleValue() > max.getNumberValue().doubleValue())
            return max;

        return  value;
    }
}
