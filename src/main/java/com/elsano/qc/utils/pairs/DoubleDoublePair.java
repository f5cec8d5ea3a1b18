/*
 * Mutable pair of doubles, p and q, with setters for each. It has no equals or hashCode override,
 * so two pairs compare by identity.
 */
package com.elsano.qc.utils.pairs;

public class DoubleDoublePair
{
	private double p;
	private double q;

	public DoubleDoublePair(double p, double q)
	{
		this.p = p;
		this.q = q;
	}

	public double getP()
	{
		return p;
	}

	public void setP(double p)
	{
		this.p = p;
	}

	public double getQ()
	{
		return q;
	}

	public void setQ(double q)
	{
		this.q = q;
	}

	@Override
	public String toString()
	{
		return "DoubleDoublePair [p=" + p + ", q=" + q + "]";
	}
}
