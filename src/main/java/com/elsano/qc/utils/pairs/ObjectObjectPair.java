/*
 * Generic pair of references whose equality and hash delegate to the elements' own equals and
 * hashCode. Null elements are handled by java.util.Objects.
 */
package com.elsano.qc.utils.pairs;

import java.util.Objects;

public class ObjectObjectPair<P, Q>
{
	private P p;
	private Q q;

	public ObjectObjectPair(P p, Q q)
	{
		this.p = p;
		this.q = q;
	}

	public P getP()
	{
		return p;
	}

	public Q getQ()
	{
		return q;
	}

	@Override
	public int hashCode()
	{
		// Objects.hash puts p and q into an array and follows Arrays.hashCode, so the order of p
		// and q matters.
		return Objects.hash(p, q);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Requires the exact same class, so a subclass instance never equals a plain
		// ObjectObjectPair.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ObjectObjectPair<?, ?> other = (ObjectObjectPair<?, ?>) obj;
		return Objects.equals(p, other.p) && Objects.equals(q, other.q);
	}

	@Override
	public String toString()
	{
		return "ObjectObjectPair [p=" + p + ", q=" + q + "]";
	}
}
