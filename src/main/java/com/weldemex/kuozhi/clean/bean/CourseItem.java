/*
 * Serializable list entry wrapping one course task; newCourseItems returns a fresh list that holds
 * the same item objects.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseItem implements Serializable {
    public CourseTask task;

    public static List<CourseItem> newCourseItems(List<CourseItem> courseItems) {
        return new ArrayList<>(courseItems);
    }
}
