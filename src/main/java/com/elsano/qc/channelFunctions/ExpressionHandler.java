/*
 * Parses and validates a channel expression that is either one statement or several statements
 * separated by ';'. Each statement is built as an EvalExp or a JaninoExp, depending on the
 * evaluator type given at construction. parseExpression must run first: it picks the single- or
 * multi-statement path, keeps the last statement as the final expression and the earlier ones as
 * sub-expressions, and records whether parsing succeeded. validate checks that flag, then
 * validates the final expression and then each sub-expression. The static helpers convert between
 * the ';'-separated form and a one-statement-per-line form.
 */
package com.elsano.qc.channelFunctions;

import com.elsano.qc.channelFunctions.evalex.EvalExp;
import com.elsano.qc.channelFunctions.janino.JaninoExp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpressionHandler {

    protected String expression;
    private final ExpEvaluatorType expEvaluatorType;

    /**
     * The last statement, which must assign exp when there are sub-expressions; it stays null
     * until a parse builds it.
     */
    private Exp synChExpression;
    /**
     * Statements before the last, in source order; each parse replaces this with a new list.
     */
    private List<Exp> subExpressions;
    protected String errorMsg;
    /**
     * Set only by parseExpression; validate refuses to run while it is false.
     */
    private boolean parseOK;

    public ExpressionHandler(String expression, ExpEvaluatorType expEvaluatorType) {

        this.expEvaluatorType = expEvaluatorType;

        this.expression = expression;
        parseOK = false;

    }

    public boolean validate() {

        // A message left by a failed parse is kept; the generic message is used only when none was
        // set, as before any parse.
        if (!parseOK) {
            if (errorMsg == null) {
                errorMsg = "The expression failed parsing";
            }
            return false;
        }

        errorMsg = "OK";

        boolean isValid = synChExpression.validate();
        if (!isValid) {
            errorMsg = synChExpression.getErrorMsg();
            return false;
        }

        if (!subExpressions.isEmpty()) {
            // Sub-expressions are checked in source order, and the first failure's message is the
            // one kept.
            for (Exp subExp : subExpressions) {
                isValid = subExp.validate();
                if (!isValid) {
                    errorMsg = subExp.getErrorMsg();
                    return false;
                }
            }
        }

        return true;

    }

    public boolean parseExpression() {

        errorMsg = "OK";
        parseOK = false;

        String originalExpressionTrimmed = expression.trim();

        // The count of ';' picks the path: none, or one trailing ';', means a single statement, so
        // "x=1;" is parsed as "x=1"; in "a=2; exp=a*3" the one ';' is not last, so it becomes one
        // sub-expression plus the final one.
        long count = originalExpressionTrimmed.chars().filter(ch -> ch == ';').count();

        boolean ok;

        if (count == 0) {
            ok = parseExpression_no_sub_expressions(expression);
        } else if (count == 1) {

            // A single trailing ';' still means a single statement
            int index = originalExpressionTrimmed.indexOf(";");
            if (index == originalExpressionTrimmed.length() - 1) {
                ok = parseExpression_no_sub_expressions(originalExpressionTrimmed.substring(0, index));
            } else {
                ok = parseExpression_sub_expressions();
            }

        } else {
            ok = parseExpression_sub_expressions();
        }

        parseOK = ok;
        return ok;

    }

    private boolean parseExpression_sub_expressions() {

        subExpressions = new ArrayList<>();

        String originalExpressionTrimmed = expression.trim();
        // String.split drops trailing empty strings, so "a=1;exp=a;" yields two tokens, while
        // "x=1;;" yields one and is rejected below.
        String[] tokens = originalExpressionTrimmed.split(";");
        int numberTokens = tokens.length;

        if (numberTokens < 2) {
            errorMsg = "Invalid use of end of statement character ;";
            return false;
        }

        List<String> resultVarNames = new ArrayList<>();
        for (int i = 0; i < numberTokens; i++) {

            Exp expressionStatement;
            String expStatement = tokens[i].trim();

            if (this.expEvaluatorType == ExpEvaluatorType.EVAL_EX) {
                expressionStatement = new EvalExp(expStatement);
            } else {
                // Live evaluation also gives Janino the results of the statements before, which
                // its guess skips when they begin with a capital.
                List<String> parameterNames = JaninoExp.guessParameterNames(expStatement);
                resultVarNames.stream().filter(name -> !parameterNames.contains(name)).forEach(parameterNames::add);
                expressionStatement = new JaninoExp(expStatement, parameterNames);
            }

            boolean parseOK = expressionStatement.parseExpression();
            if (!parseOK) {
                errorMsg = expressionStatement.getErrorMsg();
                return false;
            }
            // The name is recorded only after parsing, so each statement sees the result names of
            // the statements before it and never its own.
            resultVarNames.add(expressionStatement.getResultVarName());

            // The last statement is the final expression, the others are sub-expressions
            if (i == numberTokens -1) {
                synChExpression = expressionStatement;
            } else {
                subExpressions.add(expressionStatement);
            }
        }

        String lhsVarName = synChExpression.getResultVarName();
        // The final statement must assign exp, compared without regard to case, so "EXP=" is also
        // accepted.
        if (!lhsVarName.equalsIgnoreCase("exp")) {
            errorMsg = "The final expression does not contain exp=";
            return false;
        }

        Set<String> subExpVarNames = new HashSet<>();
        for (Exp subExpStatement : subExpressions) {

            String resultVarName = subExpStatement.getResultVarName();
            if (resultVarName.equalsIgnoreCase("exp")) {
                errorMsg = "A sub-expression left hand side variable name also uses exp=";
                return false;
            }

            subExpVarNames.add(resultVarName);
        }

        // A HashSet drops repeats, so fewer names than sub-expressions means a left-hand name was
        // reused; the comparison is case-sensitive, so a and A count as different names.
        if (subExpVarNames.size() != subExpressions.size()) {
            errorMsg = "A sub-expression left hand side variable name is duplicated";
            return false;
        }

        return true;
    }

    private boolean parseExpression_no_sub_expressions(String expStatement) {

        subExpressions = new ArrayList<>();

        if (this.expEvaluatorType == ExpEvaluatorType.EVAL_EX) {
            synChExpression = new EvalExp(expStatement);
        } else {
            // In the single-statement path JaninoExp is built without a parameter-name list.
            synChExpression = new JaninoExp(expStatement);
        }

        boolean parseOK = synChExpression.parseExpression();
        if (!parseOK) {
            errorMsg = synChExpression.getErrorMsg();
            return false;
        }

        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public static String addNewLinesToExpression(String string) {

        if (string == null || string.isEmpty()) {
            return "";
        }

        if (!string.contains(";")) {
            return string;
        }

        StringBuilder sb = new StringBuilder();
        // Every statement, the last included, gets a trailing newline, so "a=1; exp=a" becomes
        // "a=1\nexp=a\n"; empty statements at the end are dropped by split.
        String[] lines = string.split(";");
        for (String line : lines) {
            line = line.trim();
            sb.append(line);
            sb.append("\n");
        }

        return sb.toString();

    }

    public static String removeNewLinesFromExpression(String string) {

        if (string == null || string.isEmpty()) {
            return "";
        }

        if (!string.contains("\n") && !string.contains("\r")) {
            return string;
        }

        // Each \n and each \r becomes its own ';', so "a=1\r\nexp=a" first gives "a=1;;exp=a",
        // which removeEmptyStatements collapses to "a=1;exp=a".
        String s = string.replaceAll("[\\n\\r]", ";");
        s = removeEmptyStatements(s);

        return s;

    }

    public static String removeEmptyStatements(String string) {
        if (string == null || string.isEmpty()) {
            return "";
        }

        // Collapses a ';' followed by more ';' separated only by whitespace into one, so "a=1;
        // ;exp=a" becomes "a=1;exp=a"; a single leading or trailing ';' is left in place.
        return string.replaceAll(";(\\s*;)+", ";");
    }
}
