package com.heytap.onepush.utils;

import java.util.LinkedList;

/**
 * A list that keeps at most maxSize elements: adding past it drops the oldest.
 */
public class FixedLinkedList<E> extends LinkedList<E> {

    public final int maxSize;

    public FixedLinkedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        while (size() > maxSize) {
            removeFirst();
        }
        return added;
    }
}
