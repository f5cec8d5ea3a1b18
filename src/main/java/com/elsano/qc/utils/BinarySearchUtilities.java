package com.elsano.qc.utils;

import java.util.Arrays;

public class BinarySearchUtilities
{
    /**
     * the intended use of this method is find a value in a time-series array
     * the left index is always valid if array[leftIndex] <= searchedValue < array[leftIndex + 1]
     */
    public static int binarySearch_leftmost(long[] sortedArray, long key)
    {
        int lastIndex = sortedArray.length - 1;

        // Keys outside the array's range clamp to the end indices. An empty array throws on
        // sortedArray[0].
        if (key <= sortedArray[0])
        {
            return 0;
        }
        else if (key >= sortedArray[lastIndex])
        {
            return lastIndex;
        }

        int left = 0;
        int right = lastIndex;

        // The loop narrows to the first element strictly greater than key. The checks above keep
        // that element inside the array.
        while (left < right)
        {
            int mid = left + (right - left) / 2;

            long value = sortedArray[mid];

            if (value > key)
            {
                right = mid;
            }
            else
            {
                left = mid + 1;
            }
        }

        // The element before it is the last one <= key. For {10, 20, 30}, key 25 and key 20 both
        // give 1.
        return sortedArray[left] == key ? left : Math.max(left - 1, 0);
    }

    /**
     * the intended use of this method is find a value in a time-series array
     * the right index is always valid if array[rightIndex - 1] <= searchedValue < array[rightIndex]
     */
    public static int binarySearch_rightmost(long[] sortedArray, long key)
    {
        int lastIndex = sortedArray.length - 1;

        if (key < sortedArray[0])
        {
            return 0;
        }
        else if (key >= sortedArray[lastIndex])
        {
            return lastIndex;
        }

        int left = 0;
        int right = lastIndex;

        while (left < right)
        {
            int mid = left + (right - left) / 2;

            long value = sortedArray[mid];

            if (value > key)
            {
                right = mid;
            }
            else
            {
                left = mid + 1;
            }
        }

        // right is the first element greater than key. For {10, 20, 30}, key 25 and key 20 both
        // give 2.
        return right;
    }

    /**
     * @return  -1 if not found
     */
    public static int binarySearch(long[] sortedArray, long key)
    {
        // sortedArray must be ascending. With repeated keys, any matching index may be returned.
        int index = Arrays.binarySearch(sortedArray, key);

        // Arrays.binarySearch() returns the negative index where the key would be added minus 1
        return (index < 0) ? -1 : index;
    }
}
