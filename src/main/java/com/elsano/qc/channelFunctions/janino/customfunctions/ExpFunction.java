/*
 * Describes a callable function by its name, its argument list and its return type, plus the
 * isMath flag inherited from its base class. Every field can be replaced through setters.
 * hasStringArguments scans the argument list to tell whether any argument is declared as String.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

public class ExpFunction extends ExpConstFunction
{
    private String functionName;
    private FunctionArguments functionArguments;
    private Class<?> returnClass;

    public ExpFunction(String functionName,
                       FunctionArguments functionArguments,
                       Class<?> returnClass,
                       boolean isMath)
    {
        super(isMath);

        this.functionName = functionName;
        this.functionArguments = functionArguments;
        this.returnClass = returnClass;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    public FunctionArguments getFunctionArguments()
    {
        return functionArguments;
    }

    public void setFunctionArguments(FunctionArguments functionArguments)
    {
        this.functionArguments = functionArguments;
    }

    public Class<?> getReturnClass()
    {
        return returnClass;
    }

    public void setReturnClass(Class<?> returnClass)
    {
        this.returnClass = returnClass;
    }

    public boolean hasStringArguments()
    {
        for (FunctionArgument functionArgument : functionArguments.getArguments())
        {
            Class<?> argClass = functionArgument.getArgClass();
            // Classes are compared by identity, so only arguments declared exactly as String.class
            // count; an empty argument list returns false.
            if (argClass == String.class)
            {
                return true;
            }
        }
        return false;
    }
}
