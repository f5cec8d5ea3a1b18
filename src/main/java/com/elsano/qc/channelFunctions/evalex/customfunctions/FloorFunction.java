/*
 * EvalEx custom function that rounds its single numeric argument down to the nearest whole number,
 * working through a double and returning the result wrapped as a BigDecimal number value.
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
public class FloorFunction extends AbstractFunction {

    @Override
    public EvaluationValue evaluate(Expression expression, Token functionToken, EvaluationValue... parameterValues)
        throws EvaluationException
    {
        EvaluationValue a = parameterValues[0];

        double aValue = a.getNumberValue().doubleValue();
        // For example 2.9 gives 2.0 and -2.1 gives -3.0, because floor moves toward negative
        // infinity.
        double result = Math.floor(aValue);
        return EvaluationValue.numberValue(BigDecimal.valueOf(result));

     }

}
