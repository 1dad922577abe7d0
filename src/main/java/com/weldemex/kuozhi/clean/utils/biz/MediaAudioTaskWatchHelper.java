/*
 * Counts listened seconds with a one-second tick on the main looper and sends them, with the
 * listener's current position, to the task's doing endpoint. resume starts ticking, stop pauses
 * it, and finish stops and sends whatever was counted; each report resets the count. The Builder
 * must set the course, task and listener before the first report, since report reads all three.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.biz.service.CourseService;

// Reports the seconds listened and the last position every 60 seconds of listening.
public class MediaAudioTaskWatchHelper {
    private static final int INTERVAL = 60;

    private final Handler  mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick    = new Runnable() {
        @Override
        public void run() {
            // The count rises once per tick: at 60 the report sends watchTime=60 and resets it to
            // 0, so a report goes out every 60 ticks.
            if (++mWatchTime >= INTERVAL) {
                report();
            }
            // The tick reposts itself after a report too, so ticking goes on until stop removes
            // it.
            mHandler.postDelayed(this, 1000);
        }
    };

    private int            mCourseId;
    private CourseTask     mCourseTask;
    private ActionListener mActionListener;
    private int            mWatchTime;

    public interface ActionListener {
        int getLastPosition();
    }

    public void onInvoke(Context context) {
        resume();
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }

    public void resume() {
        // Removing any pending tick first keeps at most one in the queue, so calling resume twice
        // does not count two seconds per second.
        stop();
        mHandler.postDelayed(mTick, 1000);
    }

    public void finish() {
        stop();
        // Sends the partial count, e.g. 25 seconds listened since the last report.
        report();
    }

    private void report() {
        // The count goes as watchTime and the listener's position as lastLearnTime; the answer is
        // ignored.
        CourseService.request("POST", "courses/" + mCourseId + "/tasks/" + mCourseTask.id + "/doing?lastLearnTime="
                + mActionListener.getLastPosition() + "&watchTime=" + mWatchTime, TaskEvent.class, event -> {});
        // Reset as soon as the request is queued, without waiting for the answer.
        mWatchTime = 0;
    }

    public static class Builder {
        private final MediaAudioTaskWatchHelper mHelper = new MediaAudioTaskWatchHelper();

        public Builder setCourseId(int courseId) {
            mHelper.mCourseId = courseId;
            return this;
        }

        public Builder setCourseTask(CourseTask courseTask) {
            mHelper.mCourseTask = courseTask;
            return this;
        }

        public Builder setActionListener(ActionListener actionListener) {
            mHelper.mActionListener = actionListener;
            return this;
        }

        public MediaAudioTaskWatchHelper build() {
            return mHelper;
        }
    }
}
