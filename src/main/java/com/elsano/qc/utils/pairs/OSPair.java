/*
 * Generic holder of an object and a string. Its fields are protected, so subclasses can set them
 * directly.
 */
package com.elsano.qc.utils.pairs;

/**
 * An object paired with a string.
 */
public class OSPair<P> {

    protected P p;
    protected String q;

    /**
     * Leaves p and q null until they are assigned.
     */
    public OSPair() {}

    public OSPair(P p, String q) {
        this.p = p;
        this.q = q;
    }

    // copy constructor
    public OSPair(OSPair<P> object) {
        // Shallow copy: the new pair refers to the same p object as the source.
        this(object.p, object.q);
    }

    public P getP() { return p; }
    public String getQ() { return q; }

    @Override
    public String toString() {
        return "OSPair{p=" + p + ", q='" + q + "'}";
    }
}
