/*
 * A range of ints defined by a first index and a count.
 */
package com.zaltatro.ktv.android.zone.adapter;

public class IndexRange {
    private int first;
    private int count;

    public IndexRange() {
            this(0, 0);
    }

    public IndexRange(int i, int j) {
            first = i;
            count = j;
    }

    public int getFirst() {
            return first;
    }

    public int getLast() {
            // The last index is inclusive: first 3 with count 4 gives 6. With count 0 it gives
            // first minus 1, so contains returns false for every value.
            return (getFirst() + getSize()) - 1;
    }

    public int getSize() {
            return count;
    }

    public boolean contains(int i) {
            return i >= getFirst() && i <= getLast();
    }
}
