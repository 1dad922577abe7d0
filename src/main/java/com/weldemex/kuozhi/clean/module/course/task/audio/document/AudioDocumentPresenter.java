/*
 * Loads audio task data for one course through CourseService and passes the answers to the view,
 * which receives them on the main thread. Every request path begins with the course id given at
 * construction.
 */
package com.weldemex.kuozhi.clean.module.course.task.audio.document;

import com.google.gson.reflect.TypeToken;
import com.weldemex.kuozhi.clean.bean.CourseItem;
import com.weldemex.kuozhi.clean.biz.service.CourseService;

import java.util.List;

public class AudioDocumentPresenter implements AudioDocumentContract.Presenter {
    private final AudioDocumentContract.View mView;
    private final int                        mCourseId;

    public AudioDocumentPresenter(AudioDocumentContract.View view, int courseId) {
        mView = view;
        mCourseId = courseId;
    }

    @Override
    public void onLoadAudioDocument(int taskId, boolean isPlay) {
        // isHave follows only whether content is null; playback starts only when isPlay is true,
        // using the mediaUri from the same answer.
        CourseService.request("GET", "courses/" + mCourseId + "/tasks/" + taskId, AudioDocument.class, (AudioDocument document) -> {
            mView.onShowAudioDocument(document.content != null, document.content);
            if (isPlay) {
                mView.play(document.mediaUri);
            }
        });
    }

    @Override
    public void onLoadTasks() {
        // The anonymous TypeToken keeps the List<CourseItem> element type, so Gson builds
        // CourseItem objects instead of plain maps.
        CourseService.request("GET", "courses/" + mCourseId + "/items", new TypeToken<List<CourseItem>>() {}.getType(),
                mView::onSaveLessonItems);
    }

    /**
     * Gson fills these fields by JSON name; a field missing from the answer stays null.
     */
    static class AudioDocument {
        String content;
        String mediaUri;
    }
}
