/*
 * Serializable course record holding its id and the enableFinish flag.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class CourseProject implements Serializable {
    public int id;
    public int enableFinish;
}
