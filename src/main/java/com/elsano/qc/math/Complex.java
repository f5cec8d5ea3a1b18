/*
 * Immutable complex number built from two doubles, with a string form that writes the sign of the
 * imaginary part only once.
 */
package com.elsano.qc.math;

/**
 * A complex number re + i·im.
 */
public class Complex
{
    private final double re;
    private final double im;

    public Complex(double re, double im)
    {
        this.re = re;
        this.im = im;
    }

    public double getRe()
    {
        return re;
    }

    public double getIm()
    {
        return im;
    }

    @Override
    public String toString()
    {
        // A negative imaginary part becomes " - " followed by its absolute value, so (1, -2)
        // prints as "1.0 - 2.0i".
        return re + (im < 0 ? " - " : " + ") + Math.abs(im) + "i";
    }
}
