/*
 * Gives a three-value double triple the names min, max and mean, mapping them onto the inherited
 * P, Q and R slots in that order.
 */
package com.elsano.qc.utils.triples;

public class DMinMaxMean extends DTriple
{
    public DMinMaxMean()
    {
        // A fresh instance starts with all three values at zero, through the three-argument
        // constructor.
        this(0.0, 0.0, 0.0);
    }

    public DMinMaxMean(double min, double max, double mean)
    {
        super(min, max, mean);
    }

    public DMinMaxMean(DTriple object)
    {
        super(object);

    }

    public double getMin()
    {
        return getP();
    }

    public void setMin(double min)
    {
        setP(min);
    }

    public double getMax()
    {
        return getQ();
    }

    public void setMax(double max)
    {
        setQ(max);
    }

    public double getMean()
    {
        return getR();
    }

    public void setMean(double mean)
    {
        setR(mean);
    }

    public void setMinMaxMean(double min, double max, double mean)
    {
        // Sets all three in one call; arguments go in min, max, mean order, matching P, Q, R.
        setPQR(min, max, mean);
    }

    @Override public String toString()
    {
        return "DMinMaxMean{" +
                "min=" + getMin() +
                ", max=" + getMax() +
                ", mean=" + getMean() +
                '}';
    }
}
