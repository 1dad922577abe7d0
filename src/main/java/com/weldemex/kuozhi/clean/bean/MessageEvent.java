/*
 * Generic event pairing any body with an integer type code.
 */
package com.weldemex.kuozhi.clean.bean;

public class MessageEvent<T> {
    public T   body;
    public int type;

    public MessageEvent(T body, int type) {
        this.body = body;
        this.type = type;
    }
}
