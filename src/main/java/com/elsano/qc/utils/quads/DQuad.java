/*
 * Mutable group of four doubles that can be set one at a time or all at once, or copied from
 * another quad. With no equals override, comparison is by identity.
 */
package com.elsano.qc.utils.quads;

public class DQuad
{
	private double p;
	private double q;
	private double r;
	private double s;

	public DQuad(double p, double q, double r, double s)
	{
		// The constructor goes through setPQRS, so all four fields are assigned in one place.
		setPQRS(p, q, r, s);
	}

	public DQuad(DQuad object)
	{
		// Copies primitive values, so later changes to either quad leave the other unchanged.
		this(object.p, object.q, object.r, object.s);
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

	public double getR()
	{
		return r;
	}

	public void setR(double r)
	{
		this.r = r;
	}

	public double getS()
	{
		return s;
	}

	public void setS(double s)
	{
		this.s = s;
	}

	public void setPQRS(double p, double q, double r, double s)
	{
		this.p = p;
		this.q = q;
		this.r = r;
		this.s = s;
	}

	@Override
	public String toString()
	{
		return "DQuad{" +
				"p=" + p +
				", q=" + q +
				", r=" + r +
				", s=" + s +
				"}";
	}
}
