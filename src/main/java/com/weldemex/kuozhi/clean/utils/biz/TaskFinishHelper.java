/*
 * Posts task progress actions to the course server, with the listener's learn position, and routes
 * each answer to a listener method. onInvoke sends doing and calls onDoing; finish and
 * stickyFinish both send finish but call onShowFinishDialog and onFinish respectively. The Builder
 * must fill the course id, task and listener before any report, since report reads them.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.content.Context;

import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.biz.service.CourseService;
import com.weldemex.kuozhi.clean.module.course.task.catalog.TaskTypeEnum;

// Reports the task as being learned or finished and hands the answer to the action listener.
public class TaskFinishHelper {
    private int                    mCourseId;
    private CourseTask             mCourseTask;
    private int                    mEnableFinish;
    private TaskTypeEnum           mType;
    private TaskFinishActionHelper mActionListener;

    public void onInvoke(Context context) {
        report("doing", mActionListener::onDoing);
    }

    public void finish() {
        report("finish", mActionListener::onShowFinishDialog);
    }

    public void stickyFinish() {
        report("finish", mActionListener::onFinish);
    }

    // A task never learned before gets its first result from the answer.
    private void report(String action, CourseService.Callback<TaskEvent> callback) {
        // For example course 1, task 14 and position 65 give
        // courses/1/tasks/14/finish?lastLearnTime=65.
        CourseService.request("POST", "courses/" + mCourseId + "/tasks/" + mCourseTask.id + "/" + action
                + "?lastLearnTime=" + mActionListener.getLastLearnTime(), TaskEvent.class, (TaskEvent event) -> {
            // A task that already has a result keeps that object; the answer's result is not
            // copied over it.
            if (mCourseTask.result == null) {
                mCourseTask.result = event.result;
            }
            // The callback runs after the result is filled, so a listener already sees the task's
            // result.
            callback.onSuccess(event);
        });
    }

    public static class Builder {
        private final TaskFinishHelper mHelper = new TaskFinishHelper();

        public Builder setCourseId(int courseId) {
            mHelper.mCourseId = courseId;
            return this;
        }

        public Builder setCourseTask(CourseTask courseTask) {
            mHelper.mCourseTask = courseTask;
            return this;
        }

        public Builder setEnableFinish(int enableFinish) {
            mHelper.mEnableFinish = enableFinish;
            return this;
        }

        public Builder setType(TaskTypeEnum type) {
            mHelper.mType = type;
            return this;
        }

        public Builder setActionListener(TaskFinishActionHelper actionListener) {
            mHelper.mActionListener = actionListener;
            return this;
        }

        public TaskFinishHelper build(Context context) {
            return mHelper;
        }
    }
}
