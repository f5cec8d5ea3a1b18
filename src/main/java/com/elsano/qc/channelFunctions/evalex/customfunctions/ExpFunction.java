/*
 * EvalEx custom function that raises e to its single numeric argument in double precision and
 * returns the result as a BigDecimal number value, or throws an evaluation error tied to the
 * calling token when the result is not finite.
 */
package com.elsano.qc.channelFunctions.evalex.customfunctions;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.functions.AbstractFunction;
import com.ezylang.evalex.functions.FunctionParameter;
import com.ezylang.evalex.parser.Token;

import java.math.BigDecimal;

@FunctionParameter(name = "a")
public class ExpFunction extends AbstractFunction {

    @Override
    public EvaluationValue evaluate(Expression expression, Token functionToken, EvaluationValue... parameterValues)
        throws EvaluationException
    {
        EvaluationValue a = parameterValues[0];

        double aValue = a.getNumberValue().doubleValue();
        // Above about a = 709.8 the result is Infinity, which BigDecimal.valueOf cannot hold, so it
        // is reported as an evaluation error.
        double result = Math.exp(aValue);
        if (!Double.isFinite(result))
            throw new EvaluationException(functionToken, "Result is not a finite number");
        // A very negative argument underflows to 0.0, which passes the finite check and is
        // returned as zero.
        return EvaluationValue.numberValue(BigDecimal.valueOf(result));

     }

}
