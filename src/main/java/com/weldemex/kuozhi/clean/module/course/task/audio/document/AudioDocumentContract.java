/*
 * Pairs the audio document screen's view and presenter: the presenter loads a task's document and
 * the course item list, and calls the view back to show the text, keep the items and start
 * playback.
 */
package com.weldemex.kuozhi.clean.module.course.task.audio.document;

import com.weldemex.kuozhi.clean.bean.CourseItem;

import java.util.List;

public interface AudioDocumentContract {
    interface View {
        void onShowAudioDocument(boolean isHave, String content);

        void onSaveLessonItems(List<CourseItem> courseItems);

        void play(String url);
    }

    interface Presenter {
        void onLoadAudioDocument(int taskId, boolean isPlay);

        void onLoadTasks();
    }
}
