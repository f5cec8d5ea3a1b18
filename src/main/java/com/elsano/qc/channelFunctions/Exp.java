/*
 * Splits an assignment statement such as "y = a + b" into a trimmed result name and a trimmed
 * right-hand side, and leaves evaluation and validation to subclasses. parseExpression must
 * succeed before getResultVarName or a subclass uses expressionRhs. errorMsg holds the outcome of
 * the latest step.
 */
package com.elsano.qc.channelFunctions;

import java.util.Map;

public abstract class Exp {

    protected final String originalExpression;
    protected DependentChannel[] dependentChannels;
    protected String resultVarName;
    protected String expressionRhs;
    protected String errorMsg;

    public Exp(String expression) {
        this(expression, null);
    }

    public Exp(String expression, DependentChannel[] dependentChannels) {
        this.originalExpression = expression;
        this.dependentChannels = dependentChannels;
    }

    /**
     * Only the first '=' splits the text, so "y = a == b" gives result "y" and right-hand side "a
     * == b".
     */
    public boolean parseExpression() {

        errorMsg = "OK";
        // Detect if the '=' sign is present..
        int equalSignIndex = originalExpression.indexOf("=");
        if(equalSignIndex == -1) {
            errorMsg = "Missing = sign";
            return false;
        }

        resultVarName = originalExpression.substring(0, equalSignIndex);
        this.resultVarName = resultVarName.trim();
        // Input such as "  = a+b" trims to an empty name and fails here, with resultVarName
        // already set to the empty string and expressionRhs untouched.
        if(resultVarName.isEmpty()) {
            errorMsg = "No result variable specified left hand side of the = sign";
            return false;
        }

        String afterEquals = originalExpression.substring(equalSignIndex + 1);
        expressionRhs = afterEquals.trim();

        return true;
    }

    public String getResultVarName() {
        return resultVarName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public abstract double evaluate(Map<String, Object> values);
    public abstract boolean validate();
 }
