/*
 * Records, for an inclusive index range, the lowest and highest index seen inside it together with
 * their file positions. Each recorded LongLongPair holds p as the index and q as the file
 * position, and (-1, -1) means nothing has been recorded yet. addIndexFP filters through isInside
 * and widens the start and end pairs, and isEmpty tests for the sentinel.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.pairs.LongLongPair;

import java.util.Objects;

public class IndexFilePositionInterval {

    /**
     * p is the inclusive minimum and q the inclusive maximum, as isInside reads them.
     */
    protected LongLongPair intervalMinMax;
    protected LongLongPair startIndexFP;
    protected LongLongPair endIndexFP;

    public IndexFilePositionInterval() {
        this.intervalMinMax = new LongLongPair();
        this.startIndexFP = new LongLongPair(-1L, -1L);
        this.endIndexFP = new LongLongPair(-1L, -1L);
    }

    public IndexFilePositionInterval(LongLongPair intervalMinMax) {
        this.intervalMinMax = intervalMinMax;
        this.startIndexFP = new LongLongPair(-1L, -1L);
        this.endIndexFP = new LongLongPair(-1L, -1L);
    }

    public IndexFilePositionInterval(long intervalMin, long intervalMax) {
        this.intervalMinMax = new LongLongPair(intervalMin, intervalMax);
        this.startIndexFP = new LongLongPair(-1L, -1L);
        this.endIndexFP = new LongLongPair(-1L, -1L);
    }

    public LongLongPair getIntervalMinMax() {
        return intervalMinMax;
    }

    public LongLongPair getEndIndexFP() {
        return endIndexFP;
    }

    public LongLongPair getStartIndexFP() {
        return startIndexFP;
    }

    public void setIntervalMinMax(LongLongPair intervalMinMax) {
        this.intervalMinMax = intervalMinMax;
    }

    public void setStartIndexFP(LongLongPair startIndexFP) {
        this.startIndexFP = startIndexFP;
    }

    public void setEndIndexFP(LongLongPair endIndexFP) {
        this.endIndexFP = endIndexFP;
    }

    /**
     * Returns false for an index outside the range. The first accepted call sets both pairs; later
     * calls replace start only for a lower index and end only for a higher one, so a repeated
     * index keeps its first position. In range 10..20, adding (15, 120) then (12, 96) leaves start
     * (12, 96) and end (15, 120), and adding 25 returns false.
     */
    public boolean addIndexFP(long index, long fp) {
        if (!isInside(index))
            return false;
        if (startIndexFP.getP() == -1L && startIndexFP.getQ() == -1L) {
            // setPQ changes the held pair objects, so a pair passed to setStartIndexFP or taken
            // from a getter sees these updates.
            startIndexFP.setPQ(index, fp);
            endIndexFP.setPQ(index, fp);
        } else {
            if (index < startIndexFP.getP())
                startIndexFP.setPQ(index, fp);
            if (index > endIndexFP.getP())
                endIndexFP.setPQ(index, fp);
        }
        return true;
    }

    public boolean isInside(long index) {
        return index >= intervalMinMax.getP() && index <= intervalMinMax.getQ();
    }

    public boolean isEmpty() {
        return startIndexFP.getP() == -1L && startIndexFP.getQ() == -1L;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashing use the range and both recorded pairs, and equality also requires
        // exactly the same class.
        if (o == null || getClass() != o.getClass()) return false;
        IndexFilePositionInterval that = (IndexFilePositionInterval) o;
        return Objects.equals(intervalMinMax, that.intervalMinMax) && Objects.equals(startIndexFP, that.startIndexFP) && Objects.equals(endIndexFP, that.endIndexFP);
    }

    @Override
    public int hashCode() {
        return Objects.hash(intervalMinMax, startIndexFP, endIndexFP);
    }
}
