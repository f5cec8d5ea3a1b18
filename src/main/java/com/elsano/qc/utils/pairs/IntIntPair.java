/*
 * Pair of ints that has no setters and compares by value, so equal pairs can serve as the same
 * hash key.
 */
package com.elsano.qc.utils.pairs;

public class IntIntPair
{
	private int p;
	private int q;

	public IntIntPair(int p, int q)
	{
		this.p = p;
		this.q = q;
	}

	public int getP()
	{
		return p;
	}

	public int getQ()
	{
		return q;
	}

	@Override
	public int hashCode()
	{
		// p is weighted ahead of q, so (1, 2) hashes to 33 and (2, 1) hashes to 63.
		return 31 * Integer.hashCode(p) + Integer.hashCode(q);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals
		// an IntIntPair, even with the same p and q.
		if (obj == null || getClass() != obj.getClass())
			return false;
		IntIntPair other = (IntIntPair) obj;
		return p == other.p && q == other.q;
	}

	@Override
	public String toString()
	{
		return "IntIntPair [p=" + p + ", q=" + q + "]";
	}
}
