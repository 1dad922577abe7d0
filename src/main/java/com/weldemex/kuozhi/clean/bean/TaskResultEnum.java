/*
 * Task result statuses whose toString gives the stored text, so FINISH compares equal to "finish".
 */
package com.weldemex.kuozhi.clean.bean;

public enum TaskResultEnum {
    FINISH("finish");

    private final String mName;

    TaskResultEnum(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
