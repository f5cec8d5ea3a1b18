package com.elsano.qc.channelFunctions.janino;

import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.Exp;
import com.elsano.qc.channelFunctions.janino.customfunctions.ExpConstantsFunctions;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ExpressionEvaluator;
import org.codehaus.janino.Scanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles the right hand side with Janino as a double-valued expression whose parameters are the
 * given names, each typed double.
 */
public class JaninoExp extends Exp {
    private static final Logger LOGGER = LoggerFactory.getLogger(JaninoExp.class);
    private String preparedExpression;
    private final ExpConstantsFunctions expFunctions;
    private final List<String> parameterNames;
    private final Object[] parameterValues;
    private ExpressionEvaluator expressionEvaluator;

    /**
     * For a statement with no channels: the parameters are the names Janino guesses from the right
     * hand side (lower-case names that are not methods, e.g. "ch0" and "a" in "ch0*a+sin(PI)").
     */
    public JaninoExp(String expression) {
        this(expression, guessParameterNames(expression));
    }

    public JaninoExp(String expression, List<String> parameterNames) {
        this(expression, parameterNames, null);
    }

    public JaninoExp(String expression, List<String> parameterNames, DependentChannel[] dependentChannels) {
        super(expression, dependentChannels);

        this.parameterNames = parameterNames;
        expFunctions = new ExpConstantsFunctions(dependentChannels);
        // Sized once and reused on every evaluate call. Slot i always holds the value for
        // parameterNames.get(i).
        parameterValues = new Object[parameterNames.size()];

    }

    // A statement without '=' or one Janino cannot scan gives no names; parseExpression then
    // reports the fault.
    public static List<String> guessParameterNames(String expression) {
        int equalSignIndex = expression.indexOf("=");
        if (equalSignIndex == -1)
            return new ArrayList<>();

        String rhs = ExpConstantsFunctions.quoteStringArguments(expression.substring(equalSignIndex + 1));
        try {
            return new ArrayList<>(List.of(ExpressionEvaluator.guessParameterNames(new Scanner(null, new StringReader(rhs)))));
        } catch (CompileException | IOException exception) {
            return new ArrayList<>();
        }
    }

    public boolean parseExpression() {
        boolean parseOK = super.parseExpression();
        if (!parseOK)
            return false;

        return initialise();
    }

    // Initialise the ExpressionEvaluator with parameter names and setExpressionType to double
    private boolean initialise() {

        // Check for channelFunctions
        manageChannelFunctions();
        // Keys are taken from originalExpression before the text is rewritten with full class
        // paths and compiled.
        prepareExpression();
        try {
            initialiseExpEvaluator();
        } catch (CompileException exception) {
            errorMsg = "Error compiling the expression: " + preparedExpression + "; " + exception.getMessage();
            LOGGER.error(errorMsg);
            return false;
        }
        return true;
    }

    private void manageChannelFunctions() {
        // Identify the channel function keys referenced in the expression..
        List<String> channelFunctionKeys = channelFunctionKeysInExpression();

        // Next remove those keys from the channel functions..
        for (String key : channelFunctionKeys) {
            if (ExpConstantsFunctions.isChannelFunctionKey(key)) {
                // This is a static call, so the removal changes state shared by every user of
                // ExpConstantsFunctions, not just this expression.
                ExpConstantsFunctions.removeChannelFunction(key);
            }
        }
    }


    private void prepareExpression() {
        // Quote the String arguments of the channel functions, then add the full class paths to
        // the function names in the expression
        preparedExpression = expFunctions.addFullPaths(ExpConstantsFunctions.quoteStringArguments(expressionRhs));
    }


    private void initialiseExpEvaluator() throws CompileException {
        expressionEvaluator = new ExpressionEvaluator();
        // Every parameter is declared double, so evaluate must supply a Double for each name in
        // the same order.
        int numberParameters = parameterNames.size();
        String[] paramNames = new String[numberParameters];
        Class[] paramClasses = new Class[numberParameters];
        for (int i = 0; i < numberParameters; ++i) {
            paramNames[i] = parameterNames.get(i);
            paramClasses[i] = double.class;
        }
        expressionEvaluator.setParameters(paramNames, paramClasses);

        // The expression's return type is "double":
        expressionEvaluator.setExpressionType(double.class);

        // And now we "cook" (scan, parse, compile and load) the expression.
        expressionEvaluator.cook(preparedExpression);
    }

    /**
     * Returns one key per call written as name(id, ...) where id is a literal integer. The same
     * call written twice adds the key twice.
     */
    public List<String> channelFunctionKeysInExpression() {

        List<String> channelFunctionKeysInExpression = new ArrayList<>();

        List<String> channelFunctions = expFunctions.channelFunctions();

        for (String channelFunction: channelFunctions) {
            // Find matches of the channelFunction in the expression
            // then determine the array index ID in the exp
            String searchString = channelFunction + "("; // Look for channelFunctionName + open bracket

            // Pattern.quote makes the function name match literally, so regex characters in it
            // have no special meaning.
            List<Integer> allIndices = Pattern.compile(Pattern.quote(searchString))
                    .matcher(originalExpression)
                    .results()
                    .map(MatchResult::start)
                    .toList();

            if (allIndices.isEmpty())
                continue;

            // For each match extract the ID between the open bracket and the next ',' char
            for (int searchStringIndex: allIndices) {
                // The first '(' from the match is the one ending searchString, and the first ','
                // after the match ends the id. For "f(3, x)" the id is 3.
                int openBracketIndex = originalExpression.indexOf("(", searchStringIndex);
                int commaIndex = originalExpression.indexOf(",", searchStringIndex);

                // A call with no comma anywhere after it is skipped.
                if (openBracketIndex == -1 || commaIndex == -1)
                    continue;

                String idStr = originalExpression.substring(openBracketIndex+1, commaIndex).trim();

                int id = 0;
                try {
                    // A first argument that is not an integer, such as a variable name, produces
                    // no key.
                    id = Integer.parseInt(idStr);
                } catch (NumberFormatException exception) {
                    continue;
                }
                String key = ExpConstantsFunctions.functionKey(channelFunction, id);
                channelFunctionKeysInExpression.add(key);
            }
        }

        return channelFunctionKeysInExpression;
    }

    private boolean containsChannelFunction() {

        return(channelFunctionKeysInExpression().isEmpty() == false);
    }

    public double evaluate(Map<String, Object> values) {
        double result;
        try
        {
            // values is a map of all the channels in map of id & value objects
            for (int i = 0; i < parameterNames.size(); i++) {
                String parameterName = parameterNames.get(i);
                // Only the listed names are read from the map, and each value must be a Double or
                // the cast throws.
                Double parameterValue = (Double)values.get(parameterName);
                parameterValues[i] = parameterValue;
            }

            // Janino returns the double result boxed, and it is unboxed here.
            result = (Double)expressionEvaluator.evaluate(parameterValues);
        }
        catch(InvocationTargetException exception)
        {
            errorMsg = "Expression evaluation exception: " + exception.getMessage();
            LOGGER.error(errorMsg);
            // Same failure value as EvalExp: -2147483648.0, with errorMsg holding the reason.
            result = Double.valueOf(Integer.MIN_VALUE);
        }
        return result;
    }

    public boolean validate() {
        errorMsg = "OK";
        try {
            // This recompiles preparedExpression, so parseExpression must have run first. It also
            // replaces the evaluator that evaluate uses.
            initialiseExpEvaluator();
        } catch (CompileException exception) {
            errorMsg = exception.getMessage();
            return false;
        }
        return true;
    }
}
