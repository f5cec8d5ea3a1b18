package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.Magnitude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates a synthetic channel expression such as "a = ...; b = ...; exp = ..." with EvalEx or
 * Janino. Statements before the last are sub-expressions, evaluated in textual order with each
 * result available to later statements. The last statement must assign exp.
 */
public class SynChExpression
{
    private final ExpEvaluatorType expEvaluatorType;
    private final String originalExpression;
    private final DependentChannel[] dependentChannels;
    private final Map<String, Object> chVarValues;
    private boolean applyUnitMultipliers;
    private String errorMsg;
    private ExpStatement synChExpression;
    private List<ExpStatement> subExpressions;
    private boolean hasSubExpressions;

    /**
     * Synthetic Channel Function using an Expression
     * @param expEvaluatorType The library to use to evaluate
     * @param originalExpression The generic expression to be evaluated given the function parameters and dependent channels
     * @param dependentChannels All dependent channels of this function - all channels must be available
     */
    public SynChExpression(ExpEvaluatorType expEvaluatorType,
                           String originalExpression,
                           DependentChannel[] dependentChannels)
    {
        this.expEvaluatorType = expEvaluatorType;
        this.originalExpression = originalExpression;
        this.dependentChannels = dependentChannels;
        this.chVarValues = new HashMap<>();
        // Off by default. setApplyUnitMultipliers must be called before build() for the value to
        // reach the statements.
        this.applyUnitMultipliers = false;
    }

    public boolean build()
    {
        errorMsg = "OK";
        boolean ok = parseExpression();
        if(!ok)
        {
            return  false;
        }
        // one of the expressions sets this value
        synChExpression.setApplyUnitMultipliers(this.applyUnitMultipliers);

        for(ExpStatement expStatement : subExpressions)
        {
            // for all sub expressions apply the unit multipliers as well
            expStatement.setApplyUnitMultipliers(this.applyUnitMultipliers);
        }

        return true;
    }

    private boolean parseExpression()
    {
        // check for sub expressions
        // defined as statements separated by ;
        // sub parts define all other variables, the final expression has lhs == exp
        String originalExpressionTrimmed = originalExpression.trim();
        // "x = ch0;" has one semicolon as its last character and is treated as a single statement.
        // "a = ch0*2; exp = a+1" has sub-expressions.
        long count = originalExpressionTrimmed.chars().filter(ch -> ch == ';').count();
        boolean ok;
        if(count == 0)
        {
            // no sub expressions
            ok = parseExpression_no_sub_expressions(originalExpression);
        }
        else if (count == 1)
        {
            // could have one statement and then a semicolon
            // find the index of the semicolon
            int index = originalExpressionTrimmed.indexOf(";");

            // if the last char then ignore it
            if(index == originalExpressionTrimmed.length() - 1)
            {
                ok = parseExpression_no_sub_expressions(originalExpressionTrimmed.substring(0, index));
            }
            else
            {
                // the expression has sub expressions to deal with
                ok = parseExpression_sub_expressions();
            }
        }
        else
        {
            ok = parseExpression_sub_expressions();
        }
        return ok;
    }

    private boolean parseExpression_sub_expressions()
    {
        hasSubExpressions = true;
        subExpressions = new ArrayList<>();

        String originalExpressionTrimmed = originalExpression.trim();
        // split drops trailing empty strings, so "a=ch0; exp=a;" gives two tokens. An empty middle
        // token, as in "a=ch0;;exp=a", fails to build. ";;" gives no tokens and is rejected below.
        String[] tokens = originalExpressionTrimmed.split(";");
        int numberTokens = tokens.length;

        // this is only called if there are subexpressions
        // there must be at least 2 statements - one or more sub expressions and the main expression
        if(numberTokens < 2)
        {
            errorMsg = "Invalid use of end of statement character ;";
            return false;
        }

        // Holds the result names of all statements so far, the current one included, so each
        // statement is seeded with earlier results before it is built.
        Set<String> subExpVars = new HashSet<>();
        for(int i = 0 ; i < numberTokens ; i++)
        {
            String expStatement = tokens[i].trim();

            ExpStatement expressionStatement;

            // creates either a JANINO or EvalEx expression type
            if (expEvaluatorType == ExpEvaluatorType.EVAL_EX)
            {
                expressionStatement = new EvalExpStatement(expStatement, dependentChannels);
            }
            else
            {
                expressionStatement = new JaninoExpStatement(expStatement, dependentChannels);
            }

            // get the variable name of this expression
            String subExpVar = expressionStatement.getResultVarName();
            subExpVars.add(subExpVar);

            // add on any sub expression variables (used in sub expressions)
            // for EvalEx never add to the last main expression
            if (expEvaluatorType == ExpEvaluatorType.EVAL_EX)
            {
                // For EvalEx the final statement is not seeded; sub-expression results reach it
                // through the map passed to evaluate.
                if(i != numberTokens -1 )
                {
                    // we need to populate the chVarValues map
                    Map<String, Object> expVars = expressionStatement.getChVarValues();
                    for(String subVar : subExpVars)
                    {
                        // This comparison with "exp" is case-sensitive, while the checks below
                        // ignore case.
                        if(!subVar.equals("exp"))
                        {
                            if (!expVars.containsKey(subVar))
                            {
                                expVars.put(subVar, 0.0d);
                            }
                        }
                    }
                }
            }
            else
            {
                // we need to populate the chVarValues map
                Map<String, Object> expVars = expressionStatement.getChVarValues();
                // Janino seeds every statement, the final one included, because its build turns
                // the chVarValues keys into parameters.
                for(String subVar : subExpVars)
                {
                    if(!subVar.equals("exp"))
                    {
                        if (!expVars.containsKey(subVar))
                        {
                            expVars.put(subVar, 0.0d);
                        }
                    }
                }
            }

            // now build it
            boolean buildOK = expressionStatement.build();
            if(!buildOK)
            {
                // no point going any further
                errorMsg = expressionStatement.getErrorMsg();
                return false;
            }

            // List order matches text order, which is the order evaluate runs the sub-expressions
            // in.
            if(i == numberTokens -1)
            {
                // this is the final exp statement
                this.synChExpression = expressionStatement;
            }
            else
            {
                subExpressions.add(expressionStatement);
            }
        }

        // check the final expression use 'exp' as the result variable
        // the last statement is the main expression
        String lhsVarName = synChExpression.getResultVarName();

        if(!lhsVarName.equalsIgnoreCase("exp"))
        {
            errorMsg = "The final expression does not contain exp=";
            return false;
        }

        // check all sub expressions do not use exp as the variable name
        // as well as making sure they are all unique
        Set<String> subExpVarNames = new HashSet<>();
        for(ExpStatement subExpStatement : subExpressions)
        {
            String resultVarName = subExpStatement.getResultVarName();
            if(resultVarName.equalsIgnoreCase("exp"))
            {
                errorMsg = "A sub-expression left hand side variable name also uses exp=";
                return false;
            }
            subExpVarNames.add(resultVarName);
        }

        // did we end with unique sub expression variable names
        if(subExpVarNames.size() != subExpressions.size())
        {
            errorMsg = "A sub-expression left hand side variable name is duplicated";
            return false;
        }

        return true;
    }

    private boolean parseExpression_no_sub_expressions(String expStatement)
    {
        hasSubExpressions = false;
        subExpressions = new ArrayList<>();
        if(expEvaluatorType == ExpEvaluatorType.EVAL_EX)
        {
            synChExpression = new EvalExpStatement(expStatement, dependentChannels);
        }
        else
        {
            synChExpression = new JaninoExpStatement(expStatement, dependentChannels);
        }

        boolean buildOK = synChExpression.build();
        if(!buildOK)
        {
            // no point going any further
            errorMsg = synChExpression.getErrorMsg();
            return false;
        }
        return true;
    }

    public Object evaluate()
    {
        // populate our chVarValues map with the latest channel values
        Object result;

        if(hasSubExpressions)
        {
            result = evaluate_sub_expressions();
        }
        else
        {
            result = evaluate_no_sub_expressions();
        }
        return result;
    }

    /**
     * The field map is cleared on each call, so no values survive from the previous evaluation.
     */
    private Object evaluate_sub_expressions()
    {
        // the eval class can pass in values, if the expression has sub expressions
        // we ignore their passed in values by resetting their ch vars to the current channel value
        // our own chVarValues map now needs to include the sub expression function result values

        // first clear the synthetic channel variables
        chVarValues.clear();

        // now get all chn values plus the sub expression value results
        for(ExpStatement subExpStatement : subExpressions)
        {
            // populate each of the sub expression chVarValues map with the latest values
            subExpStatement.populate_chVarValues();

            // now get all the chnn values needed for this expression
            // and add to our 'global' list
            Map<String, Object> subExpChVarValues = subExpStatement.getChVarValues();
            // Only ch variables and this statement's own result are copied from its map. Other
            // seeded names keep the results already computed by earlier sub-expressions in this
            // call.
            for(String chVarKey : subExpChVarValues.keySet())
            {
                // some values are never modified such as channel variables ('ch1, ch2')
                if (chVarKey.startsWith("ch") || chVarKey.equals(subExpStatement.getResultVarName()))
                {
                    Object result = subExpChVarValues.get(chVarKey);
                    // put this into our 'global' list
                    chVarValues.put(chVarKey, result);
                }
            }

            // now evaluate the sub expression
            String varName = subExpStatement.getResultVarName();
            // The shared map is passed in, so channel values and results from earlier
            // sub-expressions are visible to this one.
            Object result = subExpStatement.evaluate(chVarValues);

            // we need to add this result to the channel values map
            chVarValues.put(varName, result);
        }

        // now get the main expression channel values
        synChExpression.populate_chVarValues();
        Map<String, Object> mainExpChVarValues = synChExpression.getChVarValues();
        for(String chVarKey : mainExpChVarValues.keySet())
        {
            // Only channel variables are copied here; sub-expression results are already in the
            // map from the loop above.
            if (chVarKey.startsWith("ch"))
            {
                Object result = mainExpChVarValues.get(chVarKey);
                // put this into our 'global' list
                chVarValues.put(chVarKey, result);
            }
        }

        // now evaluate the main expression
        return synChExpression.evaluate(chVarValues);
    }

    private Object evaluate_no_sub_expressions()
    {
        // no chvar map supplied - evaluate with the dependent channels
        return synChExpression.evaluate();
    }

    public boolean validate()
    {
        boolean isValid = true;
        // Validation stops at the first failing statement and keeps its message.
        if(hasSubExpressions)
        {
            // validate the sub expressions
            for(ExpStatement subExpStatement : subExpressions)
            {
                isValid = subExpStatement.validate();
                if(!isValid)
                {
                    errorMsg = subExpStatement.getErrorMsg();
                    break;
                }
            }
        }
        // the final statement is validated after any sub expressions
        if(isValid)
        {
            isValid = synChExpression.validate();
            if (!isValid)
            {
                errorMsg = synChExpression.getErrorMsg();
            }
        }
        return isValid;
    }

    public boolean isApplyUnitMultipliers()
    {
        return applyUnitMultipliers;
    }

    public void setApplyUnitMultipliers(boolean applyUnitMultipliers)
    {
        this.applyUnitMultipliers = applyUnitMultipliers;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public Object evaluate(Map<String, Object> chVarValues, Map<String, Magnitude> dependentChannelMagnitudes)
    {
        // The adjusted map is a new map, so sub-expression results put into it do not change the
        // caller's map.
        Map<String, Object> adjustedChVarValues = adjustedChVarValues(chVarValues, dependentChannelMagnitudes);
        Object result;
        if (hasSubExpressions)
        {
            result = evaluate_sub_expressions(adjustedChVarValues);
        }
        else
        {
            result = evaluate_no_sub_expressions(adjustedChVarValues);
        }
        return result;
    }

    private Object evaluate_sub_expressions(Map<String, Object> chVarValues)
    {
        // Results go into the passed map, so each sub-expression sees the results of those before
        // it.
        for(ExpStatement subExpStatement : subExpressions)
        {
            // now evaluate the sub expression
            String varName = subExpStatement.getResultVarName();
            Object result = subExpStatement.evaluate(chVarValues);

            // we need to add this result to the channel values map
            chVarValues.put(varName, result);
        }
        return synChExpression.evaluate(chVarValues);
    }

    private Object evaluate_no_sub_expressions(Map<String, Object> chVarValues)
    {
        return synChExpression.evaluate(chVarValues);
    }

    /**
     * Builds a scaled copy holding only variables that have a magnitude; variables without one are
     * left out. Values are multiplied by 10^power, e.g. power -3 turns 2500.0 into 2.5.
     */
    private Map<String, Object> adjustedChVarValues(Map<String, Object> chVarValues, Map<String, Magnitude> dependentChannelMagnitudes)
    {
        Map<String, Object> chVarValues_adjusted = new HashMap<>();

        for (String expVar : chVarValues.keySet())
        {
            Object expVarValue = chVarValues.get(expVar);
            Magnitude magnitude = dependentChannelMagnitudes.get(expVar);
            if (magnitude != null)
            {
                // no adjustment for boolean data
                if (expVarValue instanceof Boolean)
                {
                    chVarValues_adjusted.put(expVar, expVarValue);
                }
                else
                {
                    // multiply the value by the magnitude
                    int power = magnitude.getPower();
                    double multiplier = Math.pow(10, power);
                    // Any non-Boolean value must be a Double; the cast throws ClassCastException
                    // for other types such as Integer.
                    double doubleValue = (double) expVarValue;
                    double adjustedValue = doubleValue * multiplier;
                    chVarValues_adjusted.put(expVar, adjustedValue);
                }
            }
        }
        return chVarValues_adjusted;
    }
}
