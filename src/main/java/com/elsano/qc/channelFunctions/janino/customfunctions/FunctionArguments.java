/*
 * Ordered, growable list of function argument descriptors, created empty or from varargs and
 * extended with addArgument. getArguments returns the list field itself, so changes made through
 * it change this object.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FunctionArguments
{
    private List<FunctionArgument> arguments;

    public FunctionArguments()
    {
        arguments = new ArrayList<>();
    }

    public FunctionArguments(FunctionArgument ... arguments)
    {
        this.arguments = new ArrayList<>();
        this.arguments.addAll(Arrays.asList(arguments));
    }

    public List<FunctionArgument> getArguments()
    {
        return arguments;
    }

    public void setArguments(List<FunctionArgument> arguments)
    {
        this.arguments = arguments;
    }

    public void addArgument(FunctionArgument argument)
    {
        arguments.add(argument);
    }

    public int numberArguments()
    {
        return arguments.size();
    }

    public FunctionArgument getArgument(int argumentIndex)
    {
        // Throws IndexOutOfBoundsException for any index outside 0 to numberArguments() - 1.
        return arguments.get(argumentIndex);
    }
}
