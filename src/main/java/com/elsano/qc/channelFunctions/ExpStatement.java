package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.Magnitude;
import com.elsano.qc.utils.pairs.OSErrorPair;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for expression statements.
 * <p>
 * This class provides the common infrastructure for parsing and evaluating expressions in the form:
 * <pre>
 * resultVarName = expressionRhs
 * </pre>
 * where resultVarName is the left-hand side variable and expressionRhs is the right-hand side expression
 * that references dependent channels via placeholder variables (e.g., ch0, ch1, ch2, etc.).
 * </p>
 * <p>
 * Subclasses must implement {@link #evaluate(Map)} and {@link #validate()} to provide
 * expression-specific evaluation and validation logic.
 * </p>
 */
public abstract class ExpStatement {

    /** Logger for this class. */
    protected static final Logger LOGGER = LoggerFactory.getLogger(ExpStatement.class);

    /** The complete expression statement in the form resultVarName = expressionRhs. */
    protected final String expressionStatement;

    /** The return type of this expression (e.g., double, int, float, boolean). */
    protected ExpressionReturnType expressionReturnType;

    /** The right-hand side expression containing channel placeholder references. */
    protected String expressionRhs;

    /** Array of dependent channels that this expression references. */
    protected final DependentChannel[] dependentChannels;

    /** Map of placeholder variable names to their corresponding dependent channels. */
    protected final Map<String, DependentChannel> chVarDependentChannels;

    /** Map of placeholder variable names to their current values. */
    protected final Map<String, Object> chVarValues;

    /** Flag indicating whether to apply unit multipliers when populating variable values. */
    protected boolean applyUnitMultipliers;

    /** Error message describing any parsing or evaluation failure. */
    protected String errorMsg;

    /** The result variable name extracted from the left-hand side of the expression. */
    protected String resultVarName;

    /** The type of expression evaluator being used. */
    protected ExpEvaluatorType expEvaluatorType;

    /**
     * Constructs an expression statement with the statement and dependent channels.
     *
     * @param expressionStatement the full expression in the form resultVarName = expressionRhs
     * @param dependentChannels   array of dependent channels referenced by this expression
     */
    public ExpStatement(String expressionStatement, DependentChannel[] dependentChannels) {

        // No parsing happens here; build() must run before the result name, channel maps or
        // evaluation are usable.
        this.expressionStatement = expressionStatement;
        this.dependentChannels = dependentChannels;

        // Both maps are final and reused across rebuilds: parseExpression clears the channel map
        // but only adds to the value map.
        chVarDependentChannels = new HashMap<>();
        chVarValues = new HashMap<>();

    }

    /**
     * Builds this expression statement by parsing its components.
     * <p>
     * This method completes the parsing of the expression statement in the form:
     * resultVarName = expressionRhs<br>
     * This method should be called before {@link #evaluate(Map)} or {@link #validate()}.
     * </p>
     *
     * @return true if parsing was successful, false otherwise
     */
    public boolean build() {
        // Reset before each parse, so an earlier failure message does not outlive a successful
        // rebuild.
        errorMsg = "OK";
        return parseExpression();
    }

    /**
     * Parses the expression statement to extract the result variable name, expression, and channel mappings.
     * <p>
     * This method:
     * <ul>
     *   <li>Validates the = sign is present</li>
     *   <li>Extracts the result variable name (left-hand side)</li>
     *   <li>Identifies all placeholder variables in the expression (e.g., ch0, ch1, ch2)</li>
     *   <li>Maps each placeholder to its corresponding dependent channel</li>
     * </ul>
     * </p>
     *
     * @return true if parsing succeeded, false otherwise
     */
    private boolean parseExpression() {

        // Locate the equals sign that separates the result variable from the expression
        int equalSignIndex = expressionStatement.indexOf("=");
        // Only the first '=' splits the statement; later ones stay in the right-hand side, e.g. "x
        // = a == b" gives the rhs "a == b".
        if (equalSignIndex == -1) {
            errorMsg = "Missing = sign";
            return false;
        }

        // Extract and validate the expression's return type from the left-hand side
        OSErrorPair<ExpressionReturnType> expRType = ExpressionReturnType.returnType(expressionStatement);
        // returnType reports DEFAULT for a bare variable name, VALID for a type-and-name pair, and
        // an error otherwise; the branches below rely on those exact strings.
        if (expRType.isError()) {
            errorMsg = expRType.getQ();
            return false;
        }

        expressionReturnType = expRType.getP();

        // Extract the left-hand side variable name (before the = sign)
        String lhs = expressionStatement.substring(0, equalSignIndex);

        if (expRType.getQ().equals("DEFAULT")) {

            resultVarName = lhs;

        } else if (expRType.getQ().equals("VALID")) { // remove the leading type token

            // The lhs keeps its original case, but the type token has the same length either way.
            // Example: "Int total" minus 3 characters leaves " total", trimmed below to "total".
            resultVarName = lhs.trim().substring(expressionReturnType.getReturnType().length());
        }

        resultVarName = resultVarName.trim();
        if (resultVarName.isEmpty()) {
            errorMsg = "No result variable specified left hand side of the = sign";
            return false;
        }

        // Extract the right-hand side expression (after the = sign)
        String afterEquals = expressionStatement.substring(equalSignIndex + 1);
        afterEquals = afterEquals.trim();
        expressionRhs = afterEquals;

        // Find all placeholder variables in the expression (ch0, ch1, ch2, etc.)
        // Only map the ones that appear in the expression
        chVarDependentChannels.clear();

        // Placeholders ch0 to ch99 are found by plain substring match, so they need no delimiters;
        // "ch12" also counts as a use of "ch1".
        int maxNumberChannels = 100;
        for (int i = 0; i < maxNumberChannels; i++) {

            String chVar = "ch" + i;

            if (afterEquals.contains(chVar)) {

                // The placeholder number is the index into dependentChannels; using ch3 with only
                // three channels fails here.
                if (i >= dependentChannels.length) {
                    errorMsg = "Requested a channel index greater than the number of dependent channels";
                    return false;
                }

                DependentChannel dependentChannel = dependentChannels[i];
                chVarDependentChannels.put(chVar, dependentChannel);

                // Initialize value holder (will be populated during evaluation)
                chVarValues.put(chVar, 0.0);

            }

        }

        return true;

    }

    /**
     * Populates all placeholder variable values from the dependent channels.
     * <p>
     * Retrieves the current value of each dependent channel and optionally applies unit multipliers.
     * The values are stored in the chVarValues map for later use during evaluation.
     * </p>
     */
    public void populate_chVarValues() {

        // Only placeholders found by the last parse are read; other entries in the value map keep
        // what they held.
        for (String chVar : chVarDependentChannels.keySet()) {

            // Retrieve the current value from the dependent channel
            DependentChannel dependentChannel = chVarDependentChannels.get(chVar);
            double dependentChannelValue = dependentChannel.getChannelRef().getChannelValue();

            // Apply unit multiplier if configured to do so
            if (applyUnitMultipliers) {

                // A null magnitude leaves the raw reading unscaled. Example: a reading of 250 with
                // a multiplier of 0.001 is stored as 0.25.
                Magnitude unitMagnitude = dependentChannel.getChannelRef().unitMagnitude();
                if (unitMagnitude != null) {
                    double unitMultiplier = unitMagnitude.unitMultiplier();
                    dependentChannelValue *= unitMultiplier;
                }

            }

            // replace only updates keys already present, and parseExpression put one for every
            // mapped placeholder.
            chVarValues.replace(chVar, dependentChannelValue);

        }

    }

    /**
     * Evaluates the expression using all available dependent channels.
     * <p>
     * Populates variable values from the dependent channels, then delegates to
     * {@link #evaluate(Map)} with the populated values.
     * </p>
     *
     * @return the evaluated result
     */
    public Object evaluate() {

        // Readings are refreshed from the channels before each evaluation, so this call never uses
        // values from an earlier one.
        populate_chVarValues();
        return evaluate(chVarValues);

    }

    /**
     * Returns the map of variable names to their current values.
     *
     * @return the chVarValues map
     */
    public Map<String, Object> getChVarValues() {
        // Returns the live map, not a copy; callers see, and can change, the values evaluate()
        // uses.
        return chVarValues;
    }

    /**
     * Returns the result variable name (left-hand side of the assignment).
     *
     * @return the result variable name
     */
    public String getResultVarName() {
        return resultVarName;
    }

    /**
     * Returns whether unit multipliers should be applied when reading variable values.
     *
     * @return true if unit multipliers should be applied, false otherwise
     */
    public boolean isApplyUnitMultipliers() {
        return applyUnitMultipliers;
    }

    /**
     * Sets whether unit multipliers should be applied when reading variable values.
     *
     * @param applyUnitMultipliers true to apply unit multipliers, false otherwise
     */
    public void setApplyUnitMultipliers(boolean applyUnitMultipliers) {
        this.applyUnitMultipliers = applyUnitMultipliers;
    }

    /**
     * Returns the error message from the last operation, if any.
     *
     * @return the error message, or "OK" if no error occurred
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Evaluates the expression using the provided variable values.
     * <p>
     * Each subclass provides its own evaluation logic based on the underlying expression engine.
     * </p>
     *
     * @param chVarValues map of placeholder variable names to their values
     * @return the evaluated result
     */
    public abstract Object evaluate(Map<String, Object> chVarValues);

    /**
     * Validates this expression statement.
     * <p>
     * Subclasses implement validation logic specific to their expression engine.
     * </p>
     *
     * @return true if the expression is valid, false otherwise
     */
    public abstract boolean validate();
}
