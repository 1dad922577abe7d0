/*
 * Serializable course task whose result decides finishing: it counts as finished only when a
 * result exists and its status equals the FINISH text.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class CourseTask implements Serializable {
    public int        id;
    public String     title;
    public String     type;
    public TaskResult result;

    public boolean isFinished() {
        return result != null && TaskResultEnum.FINISH.toString().equals(result.status);
    }
}
