package com.elsano.qc.channelFunctions.evalex.customfunctions;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.functions.AbstractFunction;
import com.ezylang.evalex.functions.FunctionParameter;
import com.ezylang.evalex.parser.Token;

import java.math.BigDecimal;

/**
 * EvalEx function pow(a, b) in double precision. For example, pow(2, 10) gives 1024.0.
 */
@FunctionParameter(name = "a")
@FunctionParameter(name = "b")
public class PowFunction extends AbstractFunction {

    @Override
    public EvaluationValue evaluate(Expression expression, Token functionToken, EvaluationValue... parameterValues)
        throws EvaluationException
    {
        EvaluationValue a = parameterValues[0];
        EvaluationValue b = parameterValues[1];

        double aValue = a.getNumberValue().doubleValue();
        double bValue = b.getNumberValue().doubleValue();
        // A negative a with a non-integer b gives NaN, and an overflow gives Infinity.
        // BigDecimal.valueOf cannot hold either, so both are reported as an evaluation error.
        double result = Math.pow(aValue, bValue);
        if (!Double.isFinite(result))
            throw new EvaluationException(functionToken, "Result is not a finite number");
        return EvaluationValue.numberValue(BigDecimal.valueOf(result));

     }

}
