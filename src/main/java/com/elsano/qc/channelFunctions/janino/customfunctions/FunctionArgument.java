package com.elsano.qc.channelFunctions.janino.customfunctions;

/**
 * One argument of an expression function: its name and its Java class.
 */
public class FunctionArgument
{
    private final String name;
    private final Class<?> argClass;

    public FunctionArgument(String name, Class<?> argClass)
    {
        this.name = name;
        this.argClass = argClass;
    }

    public Class<?> getArgClass()
    {
        return argClass;
    }
}
