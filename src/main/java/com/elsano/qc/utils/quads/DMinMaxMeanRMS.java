/*
 * Names the four doubles of a DQuad as minimum, maximum, mean and RMS. They map to p, q, r and s
 * in that order through DQuad's getters and setters. It stores and labels the four values only and
 * does not compute them.
 */
package com.elsano.qc.utils.quads;

public class DMinMaxMeanRMS extends DQuad
{
	public DMinMaxMeanRMS()
	{
		this(0.0, 0.0, 0.0, 0.0);
	}

	public DMinMaxMeanRMS(double min, double max, double mean, double rms)
	{
		super(min, max, mean, rms);
	}

	public DMinMaxMeanRMS(DQuad object)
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

	public double getRMS()
	{
		return getS();
	}

	public void setRMS(double rms)
	{
		setS(rms);
	}
	
	/**
	 * Sets all four at once in the constructor's order: min, max, mean, then rms.
	 */
	public void setMinMaxMeanRMS(double min, double max, double mean, double rms)
	{
		setPQRS(min, max, mean, rms);
	}

	@Override
	public String toString()
	{
		// Reads through the named getters, so each label matches its slot.
		return "DMinMaxMeanRMS{" +
				"min=" + getMin() +
				", max=" + getMax() +
				", mean=" + getMean() +
				", rms=" + getRMS() +
				"}";
	}
}
