/*
 * Common base for constant and function descriptors, carrying only an isMath flag that is set at
 * construction and can be changed later.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

public class ExpConstFunction
{
    protected boolean isMath;

    public ExpConstFunction(boolean isMath)
    {
        this.isMath = isMath;
    }

    public boolean isMath()
    {
       return isMath;
    }

    public void setMath(boolean math)
    {
       isMath = math;
    }
}
