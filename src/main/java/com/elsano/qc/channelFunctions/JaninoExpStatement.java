package com.elsano.qc.channelFunctions;

import com.elsano.qc.channelFunctions.janino.JaninoExp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Janino-backed statement. The base build parses the statement, then a JaninoExp is created with
 * every non-result variable as a parameter.
 */
public class JaninoExpStatement extends ExpStatement
{
    private JaninoExp expression;

    public JaninoExpStatement(String expressionStatement, DependentChannel[] dependentChannels)
    {
        super(expressionStatement, dependentChannels);

        expEvaluatorType = ExpEvaluatorType.JANINO;

        // build will populate the channelVariable names
        boolean ok = super.build();
        // Only the base build runs here; the JaninoExp is created by the overriding build(), so
        // a failure here keeps the base build's message.
        if(!ok && expression != null)
        {
            errorMsg = expression.getErrorMsg();
        }
    }

    @Override
    public boolean build()
    {
        boolean ok = super.build();

        if(!ok)
        {
            return false;
        }

        // populate the parameter list (excluding the result variable name)
        List<String> parameters = new ArrayList<>();
        // Keys seeded into chVarValues before build, such as sub-expression results, become
        // parameters too.
        for(String chVar : chVarValues.keySet())
        {
            if(!chVar.equals(resultVarName))
            {
                parameters.add(chVar);
            }
        }

        // create and initialise the expression
        expression = new JaninoExp(expressionStatement, parameters, dependentChannels);

        // repeat the logic in build
        boolean parseOK = expression.parseExpression();
        if(!parseOK)
        {
            errorMsg = expression.getErrorMsg();
            return false;
        }
        return true;
    }

    @Override
    public Object evaluate(Map<String, Object> chVarValues)
    {
        Object result = expression.evaluate(chVarValues);
        // errorMsg mirrors the JaninoExp after every call.
        errorMsg = expression.getErrorMsg();
        return result;
    }

    @Override
    public boolean validate()
    {
        if(this.expression == null)
        {
            errorMsg = "Expression not generated";
            return false;
        }

        boolean isValid = expression.validate();
        if(!isValid)
        {
            errorMsg = expression.getErrorMsg();
            return false;
        }
        return true;
    }
}
