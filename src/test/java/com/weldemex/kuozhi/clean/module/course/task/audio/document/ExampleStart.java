/*
 * Runs the course server on port 8080 and reads course 1's items. For the first item whose task
 * type is "audio", it opens AudioDocumentActivity the way the host app would. It then advances the
 * main looper's clock by three seconds and prints the title, document text, start and end time,
 * speed and whether the bound service is playing. open() loads the task's media into a bound
 * AudioPlayerService before launching, and settle() waits until the screen's requests to the
 * server have been answered on the main looper.
 */
package com.weldemex.kuozhi.clean.module.course.task.audio.document;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldemex.kuozhi.clean.bean.CourseItem;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.biz.service.CourseService;
import com.weldemex.videoplayer.media.MediaWrapper;
import com.weldemex.videoplayer.service.AudioPlayerService;

import courseserver.CourseServer;

import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the course server, opens the screen on the first audio task as the lesson list would and
 * prints it. Run: mvn -B -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    static final Gson GSON = new Gson();

    @Test
    public void start() throws Exception {
        CourseServer server = new CourseServer(Paths.get("stubs/courseserver"), 8080);
        // The break stops after the first audio task, so at most one screen is opened; if no item
        // has an audio task, nothing is printed.
        for (CourseItem item : GSON.fromJson(read("courses/1/items"), CourseItem[].class)) {
            if (item.task != null && item.task.type.equals("audio")) {
                AudioDocumentActivity a = open(item.task.id).get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                System.out.println(a.tvTitle.getText() + "\n" + a.tvAudioDocument.getText() + "\n" + a.tvStartTime.getText()
                        + " / " + a.tvEndTime.getText() + " at " + a.tvSpeed.getText() + ", playing: " + a.mAudioService.isPlaying());
                break;
            }
        }
        server.stop();
    }

    // As the host: the player service plays the task, then the lesson list opens the screen.
    static ActivityController<AudioDocumentActivity> open(int taskId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        // Makes a bind to AudioPlayerService from the activity get this same service instance, so
        // the screen sees the media loaded just below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        JsonObject task = GSON.fromJson(read("courses/1/tasks/" + taskId), JsonObject.class);
        service.loadMedia(new MediaWrapper(Uri.parse(task.get("mediaUri").getAsString())));
        Activity lessons = Robolectric.setupActivity(Activity.class);
        AudioDocumentActivity.launch(lessons, GSON.fromJson(task, CourseTask.class), GSON.fromJson(read("courses/1"), CourseProject.class));
        ActivityController<AudioDocumentActivity> controller = Robolectric.buildActivity(AudioDocumentActivity.class,
                shadowOf(lessons).getNextStartedActivity()).setup();
        settle();
        return controller;
    }

    static String read(String path) throws Exception {
        // Uses the platform default charset; a 404 answer makes openStream throw, which fails the
        // test.
        return new String(new URL("http://localhost:8080/" + path).openStream().readAllBytes());
    }

    // Lets the server's answers reach the main looper: they come in turn, so up to one sent now.
    static void settle() throws InterruptedException {
        boolean[] answered = {false};
        CourseService.request("GET", "courses/1", Object.class, answer -> answered[0] = true);
        // Runs at least 10 rounds (about 100 ms) and at most 300 (about 3 s). If the probe is
        // answered during round 50, the check before round 51 ends the loop.
        for (int i = 0; i < 300 && (i < 10 || !answered[0]); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
