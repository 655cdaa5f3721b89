/*
 * A text range given by a start and length, with a settable next link that lets marks form a
 * singly linked chain.
 */
package com.misaza.reader.service.text.struct.element;

public class Mark {
    public final int Start;
    public final int Length;
    public Mark next;

    public Mark(int start, int length) {
        Start = start;
        Length = length;
        next = null;
    }

    public Mark getNext() {
        return next;
    }

    public void setNext(Mark next) {
        this.next = next;
    }
}
