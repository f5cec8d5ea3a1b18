/*
 * Finds neighbouring indices for a value in a sorted long array through a TreeMap from each
 * element to its index; an array must be set before the lookups run.
 */
package com.elsano.qc.utils;

import java.util.TreeMap;

public class ArrayIndexMap
{
    private long[] array;

    private final TreeMap<Long,Integer> indexMap = new TreeMap<>();

    public ArrayIndexMap() { }

    public ArrayIndexMap(long[] array)
    {
        this();

        this.array = array;

        buildMap();
    }

    private void buildMap()
    {
        indexMap.clear();

        // For duplicate values the later index overwrites the earlier one.
        for(int i = 0 ; i < array.length ; i++)
            indexMap.put(array[i], i);
    }

    public long[] getArray()
    {
        return array;
    }

    public void setArray(long[] array)
    {
        this.array = array;

        buildMap();
    }

    public int arrayIndexLeft(long value)
    {
        if(value <= array[0])
            return 0;

        return indexMap.floorEntry(value).getValue();
    }

    public int arrayIndexRight(long value)
    {
        if(value >= array[array.length - 1])
            return array.length - 1;

        // The match is strictly greater, so a value equal to an element returns the next index.
        return indexMap.higherEntry(value).getValue();
    }
}
