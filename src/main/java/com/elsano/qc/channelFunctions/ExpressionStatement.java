package com.elsano.qc.channelFunctions;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.config.ExpressionConfiguration;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.parser.ParseException;
import com.elsano.qc.channelFunctions.evalex.QExpressionConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses "name = expression" into an EvalEx Expression whose ch0 to ch99 variables map to
 * dependentChannels by index. build() must succeed before evaluate() or validate(). Failures are
 * reported through getErrorMsg().
 */
public class ExpressionStatement
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpressionStatement.class);
    private final String expressionStatement;
    private final DependentChannel[] dependentChannels;
    private final Map<String, DependentChannel> chVarDependentChannels;
    private final Map<String, Object> chVarValues;
    private String errorMsg;
    private String resultVarName;
    private Expression expression;

    /**
     * Synthetic Channel Function using an Expression
     * @param expressionStatement The generic expression to be evaluated given the function parameters and dependent channels
     * @param dependentChannels All dependent channels of this function - all channels must be available
     */
    public ExpressionStatement(String expressionStatement, DependentChannel[] dependentChannels)
    {
        this.expressionStatement = expressionStatement;
        this.dependentChannels = dependentChannels;
        this.chVarDependentChannels = new HashMap<>();
        this.chVarValues = new HashMap<>();
    }

    public boolean build()
    {
        // Reset on each build, so a message from an earlier failed build does not survive a
        // successful one.
        errorMsg = "OK";

        return parseExpression();
    }

    private boolean parseExpression()
    {
        // split by =
        int equalSignIndex = expressionStatement.indexOf("=");

        // Only the first = splits the statement, so "x = a == b" gives result "x" and expression
        // "a == b".
        if(equalSignIndex == -1)
        {
            errorMsg = "Missing = sign";
            return false;
        }

        // get the variable to the left of the equals sign
        resultVarName = expressionStatement.substring(0,equalSignIndex);
        resultVarName = resultVarName.trim();
        if(resultVarName.isEmpty())
        {
            errorMsg = "No result variable specified left hand side of the = sign";
            return false;
        }

        String afterEquals = expressionStatement.substring(equalSignIndex + 1);
        afterEquals = afterEquals.trim();

        // find all channel variables in the expression
        int maxNumberChannels = 100;
        chVarDependentChannels.clear();
        // Only ch0 to ch99 are recognised. A match on chN needs at least N+1 dependent channels,
        // so ch3 with two channels fails the build.
        for(int i = 0; i < maxNumberChannels; i++)
        {
            String chVar = "ch" + i;
            // is this channel variable in the expression?
            if(afterEquals.contains(chVar))
            {
                // make sure we have enough dependent channels first
                if(i >= dependentChannels.length)
                {
                    errorMsg = "Requested a channel index greater than the number of dependent channels";
                    return false;
                }
                DependentChannel dependentChannel = dependentChannels[i];
                chVarDependentChannels.put(chVar, dependentChannel);

                // add an initial value of zero for this channel (may not get the requested FX Channel value)
                chVarValues.put(chVar, 0.0d);
            }
        }

        QExpressionConfiguration qExpressionConfiguration = new QExpressionConfiguration();
        ExpressionConfiguration expressionConfiguration = qExpressionConfiguration.getConfiguration();
        // A new configuration and Expression are created on every build, so values set by earlier
        // evaluations are not carried over.
        expression = new Expression(afterEquals, expressionConfiguration);

        return true;
    }

    public void populate_chVarValues()
    {
        // populate our chVarValues map with the latest values
        for (String chVar : chVarDependentChannels.keySet())
        {
            // replace only updates keys seeded during parsing, so the set of variables never grows
            // here.
            DependentChannel dependentChannel = chVarDependentChannels.get(chVar);

            double dependentChannelValue = dependentChannel.getChannelRef().getChannelValue();

            // replace this channel expression variables value (an initial value was created when the expression was parsed)
            chVarValues.replace(chVar, dependentChannelValue);
        }
    }

    public double evaluate()
    {
        // populate our chVarValues map with the latest channel values
        populate_chVarValues();
        // evaluate the expression and return the result as a double
        return evaluate(chVarValues);
    }

    public double evaluate(Map<String, Object> chVarValues)
    {
        // An empty map leaves the expression's previous values in place.
        if(!chVarValues.isEmpty())
        {
            // replace initial ch values with current ch values
            this.expression.withValues(chVarValues);
        }

        EvaluationValue result;

        try
        {
            result = expression.evaluate();
        } catch (EvaluationException | ParseException e)
        {
            // should not get here (we should have used the validate method before evaluating)
            String msg = "Expression evaluation/parsing exception: "+ e.getMessage();
            LOGGER.error(msg);
            errorMsg = msg;
            // Integer.MIN_VALUE is the failure result, so callers must check getErrorMsg() to tell
            // it from a real value.
            return Integer.MIN_VALUE;
        }

        return result.getNumberValue().doubleValue();
    }

    public boolean validate()
    {
        if(this.expression == null)
        {
            errorMsg = "Expression not generated";
            return false;
        }

        try
        {
            expression.validate();
        } catch (ParseException exception)
        {
            errorMsg = "Expression failed a validation test - reason: " +exception.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Returns the live map, so entries added by callers are passed to the expression on the next
     * evaluate().
     */
    public Map<String, Object> getChVarValues()
    {
        return chVarValues;
    }

    public String getResultVarName()
    {
        return resultVarName;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }
}
