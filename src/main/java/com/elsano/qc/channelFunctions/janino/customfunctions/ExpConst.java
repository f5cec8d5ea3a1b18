/*
 * Holds the name and Java type of a named constant, together with the isMath flag kept by its base
 * class; each field can be changed through its setter after construction.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

public class ExpConst extends ExpConstFunction
{
    private String constName;
    private Class<?> constClass;

    public ExpConst(String constName, Class<?> constClass, boolean isMath)
    {
        super(isMath);

        this.constName = constName;
        this.constClass = constClass;
        this.isMath = isMath;
    }

    public Class<?> getConstClass()
    {
        return constClass;
    }

    public void setConstClass(Class<?> constClass)
    {
        this.constClass = constClass;
    }

    public String getConstName()
    {
        return constName;
    }

    public void setConstName(String constName)
    {
        this.constName = constName;
    }
}
