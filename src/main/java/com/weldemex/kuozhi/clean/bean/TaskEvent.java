/*
 * Serializable answer to a task report, carrying the task's result.
 */
package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

public class TaskEvent implements Serializable {
    public TaskResult result;
}
