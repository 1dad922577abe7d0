/*
 * Robolectric tests of the audio document screen against a local course server that reads files
 * under stubs/courseserver on port 8080. Each test opens a task through ExampleStart, advances the
 * main looper's virtual clock, and checks views, the player service, saved settings, sticky
 * EventBus events and the server's record of the task. Playback of task 11 starts at second 5 of
 * 70, and progress units are seconds.
 */
package com.weldemex.kuozhi.clean.module.course.task.audio.document;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.biz.service.setting.SettingServiceImpl;

import courseserver.CourseServer;

import java.nio.file.Paths;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioDocumentActivityTest {
    private CourseServer          mServer;
    /**
     * Set by open, so the helpers read the most recently opened screen.
     */
    private AudioDocumentActivity a;

    @Before
    public void setUp() throws Exception {
        // Port 8080 must be free for each test, so tearDown stops the server.
        mServer = new CourseServer(Paths.get("stubs/courseserver"), 8080);
        // Sticky events outlive a test in the default EventBus; clearing them keeps sticky() from
        // seeing an earlier test's event.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private AudioDocumentActivity open(int taskId) throws Exception {
        // A second open in the same test replaces the activity held in a.
        return a = ExampleStart.open(taskId).get();
    }

    private static void play(int seconds) throws Exception {
        // Runs every main looper task due within that many virtual seconds, including each
        // one-second watch tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ExampleStart.settle();
    }

    // the server's record of the task
    private static String result(int taskId, String field) throws Exception {
        JsonObject task = ExampleStart.GSON.fromJson(ExampleStart.read("courses/1/tasks/" + taskId), JsonObject.class);
        // Fields come back as strings, so numbers compare as text such as "65".
        return task.getAsJsonObject("result").get(field).getAsString();
    }

    private static int drawable(ImageView view) {
        // Icons compare by the resource id the current drawable was made from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // ButterKnife takes one click per looper turn
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean finishedStyle() {
        // The finish label takes the disabled colour once the task counts as finished.
        return a.tvFinishTask.getCurrentTextColor() == a.getColor(R.color.disabled2_hint_color);
    }

    private MessageEvent<CourseTask> sticky() {
        return EventBus.getDefault().getStickyEvent(MessageEvent.class);
    }

    /**
     * Taps the progress bar at a given second: x is the left padding plus the track width times
     * second over max, so with max 70 and a 700 px track, second 40 lands 400 px into the track.
     */
    private void drag(int second) {
        SeekBar bar = a.sbControllerProgress;
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * second / (float) bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * U+FFFC is the character Html puts in place of an image, and level 1 means ESImageGetter
     * swapped in the loaded bitmap; 01:10 is the 70-second length and 1.0X the default speed.
     */
    @Test
    public void opensTheTaskWithItsDocumentAndPlayer() throws Exception {
        open(11);
        assertEquals("Lesson 1: Hello", a.tvTitle.getText().toString());
        Spanned document = (Spanned) a.tvAudioDocument.getText();
        assertTrue(document.toString().contains("\uFFFC\nHello Ni hao\nThank you Xie xie\n"));
        assertEquals(1, document.getSpans(0, document.length(), ImageSpan.class)[0].getDrawable().getLevel());
        assertEquals(View.GONE, a.rlNoAudioDoc.getVisibility());
        assertEquals(4, a.mCourseItems.size());
        assertEquals("01:10", a.tvEndTime.getText().toString());
        assertEquals("1.0X", a.tvSpeed.getText().toString());
        assertEquals(R.drawable.play_circle_mode, drawable(a.ivPlayMode));
        assertFalse(finishedStyle());
    }

    /**
     * Task 14 has no document and no result, so the doing report's answer gives it one, and a
     * sticky event of type 4 carries that task.
     */
    @Test
    public void opensATaskWithoutDocumentOrResultAndReportsItsStart() throws Exception {
        open(14);
        assertEquals(View.VISIBLE, a.rlNoAudioDoc.getVisibility());
        assertEquals("start", result(14, "status"));
        assertEquals("start", a.mCourseTask.result.status);
        assertEquals(4, sticky().type);
        assertEquals(14, sticky().body.id);
    }

    /**
     * Opened with no extras the screen toasts about the task; launched with a task but a null
     * course it toasts about the course.
     */
    @Test
    public void aMissingTaskOrCourseOnlyToasts() {
        Robolectric.buildActivity(AudioDocumentActivity.class).setup();
        assertEquals("Task is null", ShadowToast.getTextOfLatestToast());
        Activity lessons = Robolectric.setupActivity(Activity.class);
        AudioDocumentActivity.launch(lessons, new CourseTask(), null);
        Robolectric.buildActivity(AudioDocumentActivity.class, shadowOf(lessons).getNextStartedActivity()).setup();
        assertEquals("Course is null", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first tap pauses; 120 paused seconds send no watch report, so the record stays 5, and a
     * second tap resumes.
     */
    @Test
    public void playPausesAndResumesTheWatcher() throws Exception {
        open(11);
        click(a.ivPlay);
        assertFalse(a.mAudioService.isPlaying());
        assertEquals(R.drawable.play_circle, drawable(a.ivPlay));
        play(120);
        assertEquals("5", result(11, "watchTime"));
        click(a.ivPlay);
        assertTrue(a.mAudioService.isPlaying());
        assertEquals(R.drawable.pause_circle, drawable(a.ivPlay));
    }

    /**
     * From second 5, 8 seconds of playback give 00:13, progress 13 and a furthest second of 13.
     */
    @Test
    public void playbackMovesTimesAndBarAndRaisesTheFurthestSecond() throws Exception {
        open(11);
        play(8);
        assertEquals("00:13", a.tvStartTime.getText().toString());
        assertEquals(13, a.sbControllerProgress.getProgress());
        assertEquals(13, a.getPlayLastPosition());
    }

    /**
     * Before finishing, a drag past the furthest second (40 against 13) snaps back with a toast,
     * drags to 2 and 6 seek, and forward from 6 stops at 13.
     */
    @Test
    public void anUnfinishedTaskCannotBeSoughtPastTheFurthestSecond() throws Exception {
        open(11);
        play(8);
        drag(40);
        assertEquals(13, a.sbControllerProgress.getProgress());
        assertEquals(13000, a.mAudioService.getTime());
        assertEquals(a.getString(R.string.task_unfinished_and_not_seekbar), ShadowToast.getTextOfLatestToast());
        drag(2);
        assertEquals(2000, a.mAudioService.getTime());
        drag(6);
        assertEquals(6000, a.mAudioService.getTime());
        click(a.ivPlayForward);
        assertEquals(13000, a.mAudioService.getTime());
    }

    /**
     * Once finished, a drag to 40 plus forward reaches 50; forward from 65 stops at 69 of 70, back
     * from 4 stops at 0, and forward while paused leaves 0.
     */
    @Test
    public void aFinishedTaskSeeksFreelyAndSkipsClamp() throws Exception {
        ExampleStart.read("courses/1/tasks/11/finish");
        open(11);
        assertTrue(finishedStyle());
        drag(40);
        click(a.ivPlayForward);
        assertEquals(50000, a.mAudioService.getTime());
        a.mAudioService.seek(65000);
        click(a.ivPlayForward);
        assertEquals(69000, a.mAudioService.getTime());
        a.mAudioService.seek(4000);
        click(a.ivPlayBack);
        assertEquals(0, a.mAudioService.getTime());
        click(a.ivPlay);
        click(a.ivPlayForward);
        assertEquals(0, a.mAudioService.getTime());
    }

    /**
     * Row 1 (1.0x) is marked at open; choosing row 3 sets 1.5x, so 2 seconds move the player from
     * 5000 to 8000 ms, and a fresh open reads 1.5X from the settings.
     */
    @Test
    public void aChosenSpeedSetsLabelSettingAndRate() throws Exception {
        open(11);
        click(a.tvSpeed);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup speeds = (ViewGroup) content.getChildAt(0);
        assertTrue(speeds.getChildAt(1).isSelected());
        speeds.getChildAt(3).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.5x", a.tvSpeed.getText().toString());
        play(2);
        assertEquals(8000, a.mAudioService.getTime());
        assertEquals("1.5X", open(11).tvSpeed.getText().toString());
    }

    /**
     * The first tap only shows the circle mode info toast; later taps switch to single (1) and
     * back to circle (2), saving each.
     */
    @Test
    public void playModeTogglesAndIsSaved() throws Exception {
        open(11);
        click(a.ivPlayMode);
        assertEquals(a.getString(R.string.play_mode_circle_info), ShadowToast.getTextOfLatestToast());
        click(a.ivPlayMode);
        assertEquals(R.drawable.play_single_mode, drawable(a.ivPlayMode));
        assertEquals(1, new SettingServiceImpl().getPlayerConfig().getMode());
        click(a.ivPlayMode);
        assertEquals(R.drawable.play_circle_mode, drawable(a.ivPlayMode));
        assertEquals(2, new SettingServiceImpl().getPlayerConfig().getMode());
    }

    /**
     * In single mode task 12 starts over at its end, so 13 seconds after opening the player stands
     * at 1000 ms.
     */
    @Test
    public void theSingleModeReplays() throws Exception {
        new SettingServiceImpl().setPlayerSingle();
        open(12);
        play(13);
        assertEquals(1000, a.mAudioService.getTime());
        play(60);
        assertEquals("66", result(12, "watchTime"));
    }

    /**
     * In recycle mode 70 seconds from second 5 pass the end of task 11, so task 12 loads and has
     * played under 6 seconds; its end stops playback and finishes it.
     */
    @Test
    public void theListModePlaysTheNextAudioTaskAndStopsBeforeAnotherType() throws Exception {
        new SettingServiceImpl().setPlayerRecycle();
        open(11);
        play(70);
        assertEquals("Lesson 2: Numbers", a.tvTitle.getText().toString());
        assertTrue(a.getPlayLastPosition() < 6);
        drag(10);
        assertEquals(10000, a.mAudioService.getTime());
        assertEquals(View.VISIBLE, a.rlNoAudioDoc.getVisibility());
        assertEquals(12000, a.mAudioService.getLength());
        play(12);
        assertFalse(a.mAudioService.isPlaying());
        assertEquals("finish", result(12, "status"));
    }

    /**
     * Each tap of the switch flips its icon between up and down.
     */
    @Test
    public void thePanelCollapsesAndExpands() throws Exception {
        open(11);
        click(a.ivAudioSwitch);
        assertEquals(R.drawable.audio_document_up, drawable(a.ivAudioSwitch));
        click(a.ivAudioSwitch);
        assertEquals(R.drawable.audio_document_down, drawable(a.ivAudioSwitch));
    }

    /**
     * With enableFinish 0 the finish tap saves finish, restyles the label and shows the dialog;
     * with 1 no dialog fragment is added.
     */
    @Test
    public void finishingShowsTheDialogOnlyWhenEnableFinishIs0() throws Exception {
        open(11).tvFinishTask.performClick();
        ExampleStart.settle();
        assertEquals("finish", result(11, "status"));
        assertTrue(finishedStyle());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        open(12).mCourse.enableFinish = 1;
        a.tvFinishTask.performClick();
        ExampleStart.settle();
        assertEquals("finish", result(12, "status"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("mTaskFinishDialog"));
    }

    /**
     * Reaching the end of an unfinished task finishes it and posts sticky type 4; a second run to
     * the end of the now finished task posts nothing.
     */
    @Test
    public void theEndFinishesTheTaskUnlessFinished() throws Exception {
        open(12);
        play(12);
        assertFalse(a.mAudioService.isPlaying());
        assertEquals("finish", result(12, "status"));
        assertTrue(finishedStyle());
        assertEquals(4, sticky().type);
        EventBus.getDefault().removeAllStickyEvents();
        click(a.ivPlay);
        play(12);
        assertNull(sticky());
    }

    /**
     * At 59 seconds nothing is sent; the 60th tick sends watchTime 60, raising 5 to 65, with
     * position 65 as lastLearnTime.
     */
    @Test
    public void learnTimeIsReportedEvery60SecondsAndAtTheEnd() throws Exception {
        open(11);
        play(59);
        assertEquals("5", result(11, "watchTime"));
        play(1);
        assertEquals("65", result(11, "watchTime"));
        assertEquals("65", result(11, "lastLearnTime"));
        play(10);
        assertEquals("69", result(11, "watchTime"));
    }

    /**
     * Back finishes the activity; destroying it posts sticky type 6 and unbinds the connection,
     * and with the callback removed the start time stays 00:05 as time passes.
     */
    @Test
    public void closingPostsTheTaskRemovesTheCallbackAndUnbinds() throws Exception {
        ActivityController<AudioDocumentActivity> controller = ExampleStart.open(11);
        a = controller.get();
        a.ivBack.performClick();
        assertTrue(a.isFinishing());
        controller.destroy();
        assertEquals(6, sticky().type);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(a.mConn));
        play(3);
        assertEquals("00:05", a.tvStartTime.getText().toString());
    }

    /**
     * With the server stopped the finish request cannot connect, and CourseService toasts the
     * exception text.
     */
    @Test
    public void aFailedRequestShowsAToast() throws Exception {
        open(11);
        mServer.stop();
        a.tvFinishTask.performClick();
        ExampleStart.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }
}
