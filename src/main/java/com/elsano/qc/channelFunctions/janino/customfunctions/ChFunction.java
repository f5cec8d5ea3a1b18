package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.DependentChannel;

//abstract superclass for custom function objects that are created
//in order to do custom mathematical evaluations
public abstract class ChFunction
{
    //array of dependent channels:
    //used to link IDs of dependent channel metadata to their corresponding channel objects and vice versa
    //it is null when the default constructor is used
    protected DependentChannel[] dependentChannels;

    //how the function is written in expressions: its name, its arguments and its return class
    protected String functionName;
    protected FunctionArguments functionArguments = new FunctionArguments();
    protected Class<?> returnClass;

    /**
     * Leaves dependentChannels null, so subclasses must handle the case of having no channels.
     */
    public ChFunction()
    {
        this(null);
    }

    /**
     * The array is kept as given, not copied.
     */
    public ChFunction(DependentChannel[] dependentChannels)
    {
        this.dependentChannels = dependentChannels;
    }

    //simply returns a double value in all cases
    public abstract double evaluate();
}
