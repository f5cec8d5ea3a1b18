package com.elsano.qc.channelFunctions;

import com.elsano.qc.channelFunctions.evalex.EvalExp;

import java.util.Map;

/**
 * Expression statement evaluator using the EvalEx library.
 * <p>
 * This class implements expression parsing and evaluation using the EvalEx library,
 * which provides lightweight mathematical expression evaluation with support for
 * standard arithmetic, functions, and variables.
 * </p>
 * <p>
 * The class parses a two-part statement in the form:
 * <pre>
 * resultVarName = expressionRhs
 * </pre>
 * where resultVarName is the left-hand side variable name, and expressionRhs contains
 * the right-hand side expression with placeholder variables (e.g., ch0, ch1, ch2, etc.)
 * that reference dependent channels.
 * </p>
 * <p>
 * Example usage:
 * <pre>
 * EvalExpStatement stmt = new EvalExpStatement("result = ch0 + ch1", channels);
 * stmt.build();
 * stmt.populate_chVarValues();
 * Object result = stmt.evaluate(chVarValues);
 * </pre>
 * </p>
 *
 * @see ExpStatement for the common superclass
 * @see EvalExp for the underlying expression evaluator
 */
public class EvalExpStatement extends ExpStatement {

    /**
     * Stays null until build() runs; evaluate() and validate() dereference it, so build() must be
     * called first.
     */
    private EvalExp expression;

    /**
     * Constructs an evaluation expression statement and immediately parses its components.
     *
     * @param expressionStatement a two-part expression in the form resultVarName = expressionRhs
     * @param dependentChannels   array of dependent channels referenced by the expression
     */
    public EvalExpStatement(String expressionStatement, DependentChannel[] dependentChannels) {

        super(expressionStatement, dependentChannels);

        expEvaluatorType = ExpEvaluatorType.EVAL_EX;

        // This calls the base build directly, so only the statement split and channel mapping run
        // here; the EvalExp object is created by a later call to build().
        boolean ok = super.build();
        if (!ok && expression != null) {
            errorMsg = expression.getErrorMsg();
        }
    }

    /**
     * Builds this expression statement by parsing components and creating the underlying expression.
     * <p>
     * Extends the parent's build method by additionally parsing the expression into
     * an EvalEx object, allowing the expression to be evaluated.
     * </p>
     *
     * @return true if all components were built successfully, false otherwise
     */
    @Override
    public boolean build() {

        boolean ok = super.build();
        if (!ok) {
            return false;
        }

        // Parse the expression into an EvalEx object for evaluation
        expression = new EvalExp(expressionStatement);
        // EvalExp receives the whole statement, left-hand side included, not just expressionRhs.
        // On a parse failure the unparsed object stays in the field.
        boolean parseOK = expression.parseExpression();
        if (!parseOK) {
            errorMsg = expression.getErrorMsg();
            return false;
        }

        return true;

    }

    /**
     * Evaluates the expression using the provided variable values.
     * <p>
     * Delegates to the EvalEx expression and records its error message.
     * </p>
     *
     * @param chVarValues map of placeholder variable names to their values
     * @return the evaluated result of the expression
     */
    @Override
    public Object evaluate(Map<String, Object> chVarValues) {
        Object result = expression.evaluate(chVarValues);
        // errorMsg is refreshed after every evaluation, so it reflects only the latest call.
        errorMsg = expression.getErrorMsg();
        return result;
    }

    /**
     * Validates the underlying expression.
     * <p>
     * Delegates to the EvalEx expression's validate method to ensure the expression
     * is syntactically correct and can be evaluated.
     * </p>
     *
     * @return true if the expression is valid, false otherwise
     */
    @Override
    public boolean validate() {
        boolean isValid = expression.validate();
        errorMsg = expression.getErrorMsg();
        return isValid;
    }
}
