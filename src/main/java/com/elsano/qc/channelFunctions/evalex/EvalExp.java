/*
 * Builds an EvalEx Expression from the right-hand side that Exp.parseExpression produces, then
 * evaluates it against a map of variable values. evaluate needs a successful parseExpression
 * first, because it reads the expression field directly. validate checks that field and reports
 * through errorMsg. Evaluation failures are logged and turned into a fixed sentinel result rather
 * than thrown.
 */
package com.elsano.qc.channelFunctions.evalex;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.config.ExpressionConfiguration;
import com.ezylang.evalex.parser.ParseException;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.Exp;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates the right hand side with EvalEx, using a configuration that adds CLAMP, RMS, CEIL, EXP,
 * FLOOR and POW.
 */
public class EvalExp extends Exp {
    private static final Logger LOGGER = LoggerFactory.getLogger(EvalExp.class);
    /**
     * This is null until initialise runs, and each successful parseExpression call replaces it
     * with a new Expression.
     */
    private Expression expression;

    public EvalExp(String expression) {
        this(expression, null);
    }

    public EvalExp(String expression, DependentChannel[] dependentChannels) {
        super(expression, dependentChannels);
    }

    public boolean parseExpression() {
        boolean parseOK = super.parseExpression();
        if (!parseOK)
            return false;

        return initialise();
    }

    // Build the EvalEx expression from the right hand side using the custom function configuration
    private boolean initialise() {

        // Each parse builds a fresh configuration, so every EvalExp gets its own RMSFunction
        // instance and therefore its own sample buffer.
        QExpressionConfiguration qExpressionConfiguration = new QExpressionConfiguration();
        ExpressionConfiguration expressionConfiguration = qExpressionConfiguration.getConfiguration();
        expression = new Expression(expressionRhs, expressionConfiguration);
        return true;
    }

    public double evaluate(Map<String, Object> chVarValues) {
        Double result;
        try {
            // An empty map skips withValues, so any values bound by an earlier call stay on the
            // Expression.
            if (!chVarValues.isEmpty())
                expression.withValues(chVarValues);
            result = expression.evaluate().getNumberValue().doubleValue();
        } catch(EvaluationException | ParseException e) {
            errorMsg = "Expression evaluation exception: " + e.getMessage();
            LOGGER.error(errorMsg);
            // The failure result is -2147483648.0, with the reason left in errorMsg.
            result = Double.valueOf(Integer.MIN_VALUE);
        }
        return result;
    }

    public boolean validate() {
        if (expression == null) {
            errorMsg = "Expression not generated";
            return false;
        }

        try {
            expression.validate();
        } catch (ParseException exception) {
            errorMsg = "Expression failed a validation test - reason: " + exception.getMessage();
            return false;
        }
        return true;
    }
}
