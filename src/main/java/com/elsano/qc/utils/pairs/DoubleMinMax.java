package com.elsano.qc.utils.pairs;

/**
 * Names DoubleDoublePair's slots: min is P, max is Q. Callers seed it with (Double.MAX_VALUE,
 * -Double.MAX_VALUE) so that the first update sets both.
 */
public class DoubleMinMax extends DoubleDoublePair
{
	public DoubleMinMax(double min, double max)
	{
		super(min, max);
	}

	public double getMin()
	{
		return getP();
	}

	public double getMax()
	{
		return getQ();
	}

	public void updateMinMax(double value)
	{
		if (value < getP()) setP(value);
		if (value > getQ()) setQ(value);
	}

	/**
	 * Inclusive at both ends.
	 */
	public boolean isInRange(double value)
	{
		return value >= getP() && value <= getQ();
	}
}
