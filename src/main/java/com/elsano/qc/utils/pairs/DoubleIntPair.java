/*
 * Mutable pair of a double and an int that also serves as its own comparator. Ordering looks only
 * at the double, while equality and hashing use both fields, so two pairs can compare as 0 and
 * still be unequal.
 */
package com.elsano.qc.utils.pairs;

import java.util.Comparator;

public class DoubleIntPair implements Comparable<DoubleIntPair>, Comparator<DoubleIntPair>
{
	private double p;
	private int q;

	public DoubleIntPair()
	{
		this(0.0, 0);
	}

	public DoubleIntPair(double p, int q)
	{
		this.p = p;
		this.q = q;
	}

	public DoubleIntPair(DoubleIntPair object)
	{
		this(object.p, object.q);
	}

	public double getP()
	{
		return p;
	}

	public void setP(double p)
	{
		this.p = p;
	}

	public int getQ()
	{
		return q;
	}

	public void setQ(int q)
	{
		this.q = q;
	}

	/**
	 * Takes p as an int, which is widened to double when stored.
	 */
	public void setPQ(int p, int q)
	{
		this.p = p;
		this.q = q;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp;
		// Hashes the double's bit pattern to match equals, which compares bit patterns: 0.0 and
		// -0.0 differ, and NaN equals NaN.
		temp = Double.doubleToLongBits(p);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + q;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DoubleIntPair other = (DoubleIntPair) obj;
		if (Double.doubleToLongBits(p) != Double.doubleToLongBits(other.p))
			return false;
		if (q != other.q)
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "DoubleIntPair [p=" + p + ", q=" + q + "]";
	}

	@Override
	public int compare(DoubleIntPair dp1, DoubleIntPair dp2)
	{
		// A NaN makes both tests false, so it compares equal to any pair.
		if (dp1.p < dp2.p)
			return -1;
		if (dp1.p > dp2.p)
			return 1;
		return 0;
	}

	@Override
	public int compareTo(DoubleIntPair other)
	{
		return compare(this, other);
	}
}
