/*
 * Produces an EvalEx configuration that starts from the library default and adds six extra
 * functions under upper-case names. The constructor does all the work, so getConfiguration returns
 * a ready object. Each instance creates its own function objects, including a new RMSFunction that
 * carries its own sample state.
 */
package com.elsano.qc.channelFunctions.evalex;

import com.ezylang.evalex.config.ExpressionConfiguration;
import com.elsano.qc.channelFunctions.evalex.customfunctions.CeilFunction;
import com.elsano.qc.channelFunctions.evalex.customfunctions.ClampFunction;
import com.elsano.qc.channelFunctions.evalex.customfunctions.ExpFunction;
import com.elsano.qc.channelFunctions.evalex.customfunctions.FloorFunction;
import com.elsano.qc.channelFunctions.evalex.customfunctions.PowFunction;
import com.elsano.qc.channelFunctions.evalex.customfunctions.RMSFunction;

import java.util.Map;

/**
 * Wraps the EvalEx default configuration with CLAMP, RMS, CEIL, EXP, FLOOR and POW added as extra
 * functions.
 */
public class QExpressionConfiguration {
    private ExpressionConfiguration configuration;

    public QExpressionConfiguration() {
        initialise();
    }

    private void initialise() {
        configuration = ExpressionConfiguration.defaultConfiguration();
        addCustomFunctions();
    }

    private boolean addCustomFunctions() {

        // These names are the ones written in expression text; for example "CLAMP(x, 0, 10)" calls
        // ClampFunction with value x, min 0 and max 10.
        configuration.withAdditionalFunctions(Map.entry("CLAMP", new ClampFunction()),
                                              Map.entry("RMS", new RMSFunction()),
                                              Map.entry("CEIL", new CeilFunction()),
                                              Map.entry("EXP", new ExpFunction()),
                                              Map.entry("FLOOR", new FloorFunction()),
                                              Map.entry("POW", new PowFunction()));

        // initialise ignores this method's result, so the checks below have no effect on the
        // configuration that is built.
        boolean hasClampFunction = configuration.getFunctionDictionary().hasFunction("CLAMP");
        if (hasClampFunction == true)
            return false;

        boolean hasRMSFunction = configuration.getFunctionDictionary().hasFunction("RMS");
        if (hasRMSFunction == true)
            return false;

        return true;
    }

    public ExpressionConfiguration getConfiguration() {
        return this.configuration;
    }
}
