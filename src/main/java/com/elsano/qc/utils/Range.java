package com.elsano.qc.utils;

/**
 * An inclusive range of indices: both start and end belong to it.
 */
public class Range {
    private final long start;
    private final long end;

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long numberElements() {
        return end - start + 1;
    }

    @Override
    public String toString() {
        return "Range{start=" + start + ", end=" + end + '}';
    }
}
