/*
 * Mutable triple of doubles with a setter for each field, a setPQR that sets all three, and a copy
 * constructor. With no equals override, comparison is by identity.
 */
package com.elsano.qc.utils.triples;

public class DTriple
{
    private double p;
    private double q;
    private double r;

    public DTriple(double p, double q, double r)
    {
        // The constructor reuses setPQR, so all three fields are assigned in one place.
        setPQR(p, q, r);
    }

    public DTriple(DTriple object)
    {
        // Copying primitives makes the new triple independent of its source.
        this(object.p, object.q, object.r);
    }

    public double getP() { return p; }
    public void setP(double p) { this.p = p; }
    public double getQ() { return q; }
    public void setQ(double q) { this.q = q; }
    public double getR() { return r; }
    public void setR(double r) { this.r = r; }

    public void setPQR(double p, double q, double r)
    {
        this.p = p;
        this.q = q;
        this.r = r;
    }

    @Override public String toString()
    {
        return "DTriple{p=" + p + ", q=" + q + ", r=" + r + '}';
    }
}
