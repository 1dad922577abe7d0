/*
 * Task types whose toString gives the type text, for example AUDIO gives "audio".
 */
package com.weldemex.kuozhi.clean.module.course.task.catalog;

public enum TaskTypeEnum {
    AUDIO("audio");

    private final String mName;

    TaskTypeEnum(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
