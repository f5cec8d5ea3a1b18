/*
 * Pairs a value and a string, as the parent pair does, and adds an error flag that starts false
 * unless a constructor sets it.
 */
package com.elsano.qc.utils.pairs;

public class OSErrorPair<P> extends OSPair<P> {

    private boolean isError = false;

    public OSErrorPair() {}

    public OSErrorPair(P p, String q) { super(p, q); }

    public OSErrorPair(P p, String q, boolean isError) {
        super(p, q);
        this.isError = isError;
    }

    // copy constructor
    public OSErrorPair(OSErrorPair<P> object) {
        super(object);
        // The parent constructor copies the pair itself, and this line carries the error flag
        // over.
        this.isError = object.isError;
    }


    public boolean isError() { return isError; }
    public void setError(boolean error) { isError = error; }
    /**
     * This only ever sets the flag to true; clearing it needs setError(false).
     */
    public void setToError() { isError = true; }

    @Override
    public String toString() {
        return "OSErrorPair{" +
                "isError=" + isError +
                ", p=" + p +
                ", q='" + q + '\'' +
                '}';
    }
}
