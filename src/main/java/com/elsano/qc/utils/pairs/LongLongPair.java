/*
 * Pair of longs with value equality and hashing. It can be reset in one call, and the no-argument
 * constructor starts it at (0, 0).
 */
package com.elsano.qc.utils.pairs;

public class LongLongPair
{
	private long p;
	private long q;

	public LongLongPair()
	{
		this(0, 0);
	}

	public LongLongPair(long p, long q)
	{
		this.p = p;
		this.q = q;
	}

	public long getP()
	{
		return p;
	}

	public long getQ()
	{
		return q;
	}

	/**
	 * hashCode depends on p and q, so calling this on a pair held as a HashSet element or HashMap
	 * key strands it under its old hash.
	 */
	public void setPQ(long p, long q)
	{
		this.p = p;
		this.q = q;
	}

	@Override
	public int hashCode()
	{
		// Long.hashCode folds the upper and lower 32 bits together, so both halves of each value
		// affect the hash.
		return 31 * Long.hashCode(p) + Long.hashCode(q);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		LongLongPair other = (LongLongPair) obj;
		return p == other.p && q == other.q;
	}

	@Override
	public String toString()
	{
		return "LongLongPair [p=" + p + ", q=" + q + "]";
	}
}
