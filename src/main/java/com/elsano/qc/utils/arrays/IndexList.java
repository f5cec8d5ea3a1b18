package com.elsano.qc.utils.arrays;

/**
 * An array of generic elements implementing an 'add element at index <i>i</i>' method.
 * <p>
 *     This is a generic class, using Java generics so may be parameterised (at compile time) to form an array of
 *     elements of the desired type.
 * </p>
 * <p>
 *     The capacity of the array is set on construction (i.e. array size).
 * </p>
 * <p>
 *     Adding an element is equivalent to adding an element <i>i</i> where <i>i</i> is the current number of
 *     elements in the array. If the array is full and an element is added an exception will be thrown.
 * </p>
 * <p>
 *     Elements may be overwritten (set) in the array. This simply replaces the element at the parameterised
 *     index with the element provided.
 * </p>
 * <p>
 *     Removing an element reduces the number of elements in the list by one; the elements after it move
 *     down one place.
 * </p>
 *
 * @param <ElementType>     Element type to be held by the array
 */
public final class IndexList<ElementType> {

    private final ElementType[] elements;
    private final int maxNumberElements;
    private int elementsIndex;

    public IndexList (int maxNumberElements) {
        this.maxNumberElements = maxNumberElements;
        // The backing array is really Object[] cast to ElementType[]. It stays private and is
        // never returned, so the cast never surfaces at a caller.
        this.elements = (ElementType[]) new Object[maxNumberElements];
        this.elementsIndex = 0;
    }

    public int getMaxNumberElements() {
        return this.maxNumberElements;
    }

    public void add (ElementType element) {
        // There is no capacity check here. Adding beyond maxNumberElements throws
        // ArrayIndexOutOfBoundsException from the array.
        this.elements[this.elementsIndex++] = element;
    }

    /**
     * An index outside the list, as on an empty list, throws IndexOutOfBoundsException.
     */
    public void remove (int index) {
        System.arraycopy(this.elements, index + 1, this.elements, index, this.elementsIndex - index - 1);
        this.elementsIndex--;
    }

    public int numberElements() {
        return this.elementsIndex;
    }

    /**
     * get and set check only the array bounds, not numberElements(), so slots beyond the count can
     * still be read and written.
     */
    public ElementType get (int index) {
        return this.elements[index];
    }

    public void set (ElementType element, int index) {
        this.elements[index] = element;
    }

    /**
     * Get the first element in the list. If the list is empty, this will return <i>null</i>.
     *
     * @return  First element
     */

    public ElementType getFirst() {
        if (this.elementsIndex <= 0) return null;
        return this.elements[0];
    }

    /**
     * Get the last element in the list. If the list is empty, this will return <i>null</i>.
     *
     * @return  Last element
     */

    public ElementType getLast() {
        if (this.elementsIndex <= 0) return null;
        return this.elements[this.elementsIndex - 1];
    }
}
