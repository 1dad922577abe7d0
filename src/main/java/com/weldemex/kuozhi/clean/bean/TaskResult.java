/*
 * Serializable task progress holding a status text and the last learned position, with one getter
 * and one setter.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class TaskResult implements Serializable {
    public String status;
    // seconds
    public int    lastLearnTime;

    public int getLastLearnTime() {
        return lastLearnTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
