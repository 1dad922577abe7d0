/*
 * Dialog fragment telling the user a task is finished. newInstance stores the task in the fragment
 * arguments as a Serializable, which the fragment keeps when it is recreated, and onCreateDialog
 * reads it back to fill the task_finished message with the task title.
 */
package com.weldemex.kuozhi.clean.module.course.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.TaskEvent;

public class TaskFinishDialog extends DialogFragment {
    private static final String COURSE_TASK = "course_task";

    public static TaskFinishDialog newInstance(TaskEvent event, CourseTask task, CourseProject course) {
        Bundle args = new Bundle();
        args.putSerializable(COURSE_TASK, task);
        TaskFinishDialog dialog = new TaskFinishDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        CourseTask task = (CourseTask) getArguments().getSerializable(COURSE_TASK);
        return new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.task_finished, task.title))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
