/*
 * Plays a course audio task and shows its HTML document in one screen, with a seek bar, ±10 s
 * jumps, speed and play-mode controls and a collapsible control panel. The activity binds to
 * AudioPlayerService and registers itself as its PlayCallback. The presenter loads the document
 * and lesson list and hands back the media URL through play(). Player events are re-posted to
 * ProgressHandler, which updates the views and, at the end of the media, replays or advances to
 * the next audio task. For unfinished tasks, forward seeks are capped at mNaturalSeekProgress, the
 * furthest point reached in seconds, which TaskFinishHelper and MediaAudioTaskWatchHelper also
 * read as the learn position.
 */
package com.weldemex.kuozhi.clean.module.course.task.audio.document;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseItem;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.bean.TaskResultEnum;
import com.weldemex.kuozhi.clean.biz.service.setting.SettingService;
import com.weldemex.kuozhi.clean.biz.service.setting.SettingServiceImpl;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;
import com.weldemex.kuozhi.clean.module.course.dialog.TaskFinishDialog;
import com.weldemex.kuozhi.clean.module.course.task.catalog.TaskTypeEnum;
import com.weldemex.kuozhi.clean.utils.biz.MediaAudioTaskWatchHelper;
import com.weldemex.kuozhi.clean.utils.biz.TaskFinishActionHelper;
import com.weldemex.kuozhi.clean.utils.biz.TaskFinishHelper;
import com.weldemex.kuozhi.clean.utils.biz.TimeUtils;
import com.weldemex.kuozhi.clean.widget.BottomMenuDialog;
import com.weldemex.kuozhi.clean.widget.component.ESImageGetter;
import com.weldemex.kuozhi.v3.util.html.EduTagHandler;
import com.weldemex.videoplayer.media.MediaWrapper;
import com.weldemex.videoplayer.service.AudioPlayerService;
import com.weldemex.videoplayer.service.listener.PlayCallback;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import utils.ConvertUtils;
import utils.ToastUtils;

public class AudioDocumentActivity extends ToolbarBaseActivity<AudioDocumentContract.Presenter> implements
        AudioDocumentContract.View, PlayCallback {

    /**
     * Intent extra keys written by the launch overloads and read back in init().
     */
    private static final String COURSE_TASK = "course_task";
    private static final String COURSE      = "course";
    private static final String REMAIN_TIME = "remain_time";

    @BindView(R.id.rl_audio_panel)
    RelativeLayout    rlAudioPanel;
    @BindView(R.id.tv_audio_document)
    TextView          tvAudioDocument;
    @BindView(R.id.tv_speed)
    TextView          tvSpeed;
    @BindView(R.id.iv_play)
    ImageView           ivPlay;
    @BindView(R.id.iv_back)
    TextView            ivBack;
    @BindView(R.id.tv_finish_task)
    TextView            tvFinishTask;
    @BindView(R.id.rl_no_audio_doc)
    RelativeLayout      rlNoAudioDoc;
    @BindView(R.id.rl_audio_controller_panel)
    RelativeLayout      rlAudioControllerPanel;
    @BindView(R.id.tv_start_time)
    TextView            tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView            tvEndTime;
    @BindView(R.id.sb_controller_progress)
    SeekBar             sbControllerProgress;
    @BindView(R.id.iv_play_back)
    ImageView           ivPlayBack;
    @BindView(R.id.iv_play_forward)
    ImageView           ivPlayForward;
    @BindView(R.id.tv_title)
    TextView            tvTitle;
    @BindView(R.id.iv_audio_switch)
    ImageView           ivAudioSwitch;
    @BindView(R.id.iv_play_mode)
    ImageView           ivPlayMode;
    @BindView(R.id.sv_audio_document)
    ScrollView          svAudioDocument;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null from onCreate
     * until the asynchronous bind completes.
     */
    AudioPlayerService mAudioService;

    CourseTask    mCourseTask;
    CourseProject mCourse;
    List<CourseItem> mCourseItems;
    /**
     * Created in init() on the main thread, so its messages are handled there and can touch views
     * whatever thread the player callbacks arrive on.
     */
    ProgressHandler  mHandler;

    BottomMenuDialog mDialog;

    /**
     * Tracks whether the audio panel is expanded; the audio-switch click reads it to pick the
     * animation and then flips it.
     */
    boolean isPanelShow = true;
    /**
     * Current playback rate, seeded from the saved player config and replaced when a speed is
     * picked in the dialog.
     */
    float   mSpeed      = 1.0f;
    SettingService mSettingService = new SettingServiceImpl();
    ServiceConnection mConn;

    TaskFinishHelper mTaskFinishHelper;
    MediaAudioTaskWatchHelper mMediaAudioTaskWatchHelper;

    /**
     * True while the current task has a result that is not finished; only then are forward seeks
     * beyond mNaturalSeekProgress refused.
     */
    private boolean mSeekToDropForwardEnable;
    /**
     * Furthest playback position reached in the current task, in seconds; it only grows through
     * setPlayLastPosition and is reset to 0 only in playNext.
     */
    private int     mNaturalSeekProgress;

    /**
     * Value of the REMAIN_TIME extra, 0 when the activity was started through the overload without
     * it.
     */
    int mRemainTime;

    public static void launch(Context context, CourseTask task, CourseProject project) {
        context.startActivity(new Intent(context, AudioDocumentActivity.class)
                .putExtra(COURSE_TASK, task)
                .putExtra(COURSE, project));
    }

    /**
     * Same as the three-argument launch but also passes a remaining-time value under REMAIN_TIME.
     */
    public static void launch(Context context, CourseTask task, CourseProject project, int remainTime) {
        context.startActivity(new Intent(context, AudioDocumentActivity.class)
                .putExtra(COURSE_TASK, task)
                .putExtra(COURSE, project)
                .putExtra(REMAIN_TIME, remainTime));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_audio_document);
        init();
    }

    @Override
    protected void onDestroy() {
        // Posts the current task as a sticky MessageEvent with code 6, then detaches from the
        // service so it no longer calls back into this destroyed activity.
        super.onDestroy();
        if (mCourseTask != null) {
            EventBus.getDefault().postSticky(new MessageEvent<>(mCourseTask, 6));
        }

        if (mAudioService != null) {
            mAudioService.removeCallback(this);
        }
        if (mConn != null) {
            // Unbinding balances the bindService in init(); mConn is null when init() returned
            // early, so nothing was bound then.
            unbindService(mConn);
        }
    }

    /**
     * Reads the extras and stops early with a toast if the task or course is missing, leaving the
     * presenter, handler, service binding and listeners unset. Otherwise it starts loading the
     * document and lesson list, binds the audio service and builds the finish and watch helpers.
     * It also sets the forward-seek limit before the service connects.
     */
    private void init() {
        mCourse = (CourseProject) getIntent().getSerializableExtra(COURSE);
        mCourseTask = (CourseTask) getIntent().getSerializableExtra(COURSE_TASK);
        mRemainTime = getIntent().getIntExtra(REMAIN_TIME, 0);

        if (mCourseTask == null) {
            ToastUtils.showShort("Task is null");
            return;
        }

        if (mCourse == null) {
            ToastUtils.showShort("Course is null");
            return;
        }

        mHandler = new ProgressHandler(this);
        mPresenter = new AudioDocumentPresenter(this, mCourse.id);
        mPresenter.onLoadAudioDocument(mCourseTask.id, false);
        mPresenter.onLoadTasks();

        tvTitle.setText(mCourseTask.title);
        mSpeed = mSettingService.getPlayerConfig().getMultiple();

        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the service is AudioPlayerService in this process, so the
                // binder is its LocalBinder.
                AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
                mAudioService = binder.getService();

                if (mAudioService != null) {
                    mAudioService.addCallback(AudioDocumentActivity.this);
                    // The flag is set later in init(), but connection callbacks are delivered on
                    // the main thread after init() returns, so it is already known here. When it
                    // is true the task result is non-null, and getLastLearnTime() seconds become
                    // milliseconds, e.g. 120 → seek(120000).
                    if (mSeekToDropForwardEnable) {
                        mAudioService.seek(mCourseTask.result.getLastLearnTime() * 1000);
                    }
                    // Runs only after a service is available, because initAudioData reads time,
                    // length and play state from it.
                    initAudioData();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mAudioService = null;
            }
        };
        bindService(new Intent(this, AudioPlayerService.class), mConn, Context.BIND_AUTO_CREATE);


        // Styles the finish button from the stored status; a missing result counts as not
        // finished.
        if (mCourseTask.result != null && TaskResultEnum.FINISH.toString().equals(mCourseTask.result.status)) {
            setTaskFinishButtonBackground(true);
        } else {
            setTaskFinishButtonBackground(false);
        }

        // For an unfinished task, the previous learn time seeds the high-water mark, so the user
        // may seek freely up to where they stopped before. For example, a last learn time of 120
        // makes the limit 120 s. The direct seek here only acts if the service is already
        // connected; otherwise onServiceConnected repeats it.
        if (mCourseTask != null &&
                mCourseTask.result != null &&
                !TaskResultEnum.FINISH.toString().equals(mCourseTask.result.status)) {
            setPlayLastPosition(mCourseTask.result.getLastLearnTime());
            if (mAudioService != null) {
                mAudioService.seek(mCourseTask.result.getLastLearnTime() * 1000);
            }
            setSeekToDropForwardEnable(true);
        } else {
            setSeekToDropForwardEnable(false);
        }

        bindTaskFinishHelper();
        bindMediaAudioTaskWatcher();

        // Picking a speed updates the label, persists it in the player settings and applies it to
        // the service when bound.
        mDialog = new BottomMenuDialog(this);
        mDialog.setOnClickListener(speed -> {
            mSpeed = speed;
            tvSpeed.setText(speed + "x");
            mSettingService.setPlayerMultiple(speed);
            if (mAudioService != null) {
                mAudioService.setRate(speed);
            }
        });

        tvSpeed.setText(mSettingService.getPlayerConfig().getMultiple() + "X");
        mDialog.setSpeed(mSettingService.getPlayerConfig().getMultiple());

        // Player mode 1 shows the single-mode icon and any other value shows the circle-mode icon;
        // the same values drive the end-of-media behaviour in ProgressHandler.
        if (mSettingService.getPlayerConfig().getMode() == 1) {
            ivPlayMode.setImageDrawable(getResources().getDrawable(R.drawable.play_single_mode));
        } else {
            ivPlayMode.setImageDrawable(getResources().getDrawable(R.drawable.play_circle_mode));
        }

        // The toolbar's back view closes the activity.
        ivBack.setOnClickListener(view -> close());
    }

    /**
     * Syncs the controller with the service's current state, turning its millisecond time and
     * length into whole seconds for the labels and the seek bar. For example, 125400 ms becomes
     * position 125 and reads as 2:05. It also installs the seek-bar listener that applies the
     * forward-seek limit.
     */
    private void initAudioData() {
        int position = (int) mAudioService.getTime() / 1000;
        int length = (int) mAudioService.getLength() / 1000;

        tvStartTime.setText(TimeUtils.convertSec2Min(position));
        tvEndTime.setText(TimeUtils.convertSec2Min(length));

        sbControllerProgress.setMax(length);
        sbControllerProgress.setProgress(position);
        sbControllerProgress.setSecondaryProgress(position);
        sbControllerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("flag--", "onProgressChanged: " + progress);
                // Only programmatic changes, which come from the TimeChanged handling, raise the
                // high-water mark. A user drag never extends the limit by itself.
                if (!fromUser) {
                    setPlayLastPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("flag--", "onStartTrackingTouch: " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("flag--", "onStopTrackingTouch: " + seekBar.getProgress());
                // The progress is in seconds, so it is scaled to milliseconds to match
                // getSeekToDropForwardEnable. With a limit of 120 and a drop at 300, 300000 / 1000
                // = 300 > 120, so the bar snaps back and playback seeks to 120000 ms with a toast.
                // A drop at 90 is accepted as is.
                if (getSeekToDropForwardEnable(seekBar.getProgress() * 1000)) {
                    sbControllerProgress.setProgress(mNaturalSeekProgress);
                    mAudioService.seek(mNaturalSeekProgress * 1000);
                    Toast.makeText(mContext, getResources().getString(R.string.task_unfinished_and_not_seekbar), Toast.LENGTH_LONG).show();
                } else {
                    sbControllerProgress.setProgress(seekBar.getProgress());
                    sbControllerProgress.setSecondaryProgress(seekBar.getProgress());
                    mAudioService.seek(seekBar.getProgress() * 1000);
                }
            }
        });

        if (mAudioService.isPlaying()) {
            ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_circle));
        } else {
            ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
        }

    }

    // True when an unfinished task would be sought (in ms) past the furthest position reached (in s)
    private boolean getSeekToDropForwardEnable(int progress) {
        return (mSeekToDropForwardEnable && progress / 1000 > mNaturalSeekProgress);
    }

    /**
     * Dispatches the controller clicks. Play toggling also pauses or resumes the watch helper, and
     * forward and back jumps act only while playing. The mode button flips the stored player mode,
     * and the switch animates the panel.
     */
    @OnClick({R.id.iv_play_mode, R.id.iv_play_back, R.id.iv_play, R.id.iv_play_forward, R.id.tv_speed, R.id.iv_audio_switch})
    public void onClick(View v) {
        if (R.id.iv_play_forward == v.getId()) {
            // The 10 s jump target in milliseconds is checked against the limit. For example, time
            // 115000 with limit 120 gives 125 > 120, so playback is pulled to 120000 ms instead of
            // jumping.
            if (getSeekToDropForwardEnable((int)mAudioService.getTime() + 1000 * 10)) {
                mAudioService.seek(mNaturalSeekProgress * 1000);
                Toast.makeText(mContext, getResources().getString(R.string.task_unfinished_and_not_seekbar), Toast.LENGTH_LONG).show();
                return;
            }
            if (!mAudioService.isPlaying()) {
                return;
            }
            // Near the end the jump is clamped to one second before the length, e.g. length 200000
            // and time 195000 give seek(199000).
            if (mAudioService.getLength() <= mAudioService.getTime() + 1000 * 10) {
                mAudioService.seek(mAudioService.getLength() - 1000);
            } else {
                mAudioService.seek(mAudioService.getTime() + 1000 * 10);
            }
        } else if (R.id.iv_play_back == v.getId()) {
            if (!mAudioService.isPlaying()) {
                return;
            }
            // Backward jumps clamp at 0 instead of seeking to a negative time.
            if (mAudioService.getTime() <= 1000 * 10) {
                mAudioService.seek(0);
            } else {
                mAudioService.seek(mAudioService.getTime() - 1000 * 10);
            }
        } else if (R.id.iv_play == v.getId()) {
            if (mAudioService.isPlaying()) {
                // The watcher is stopped before pausing and resumed after playing, so it only runs
                // while audio is actually playing.
                pauseWatcher();
                mAudioService.pause();
                ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.play_circle));
            } else if (!mAudioService.isPlaying()) {
                mAudioService.play();
                resumeWatcher();
                ivPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_circle));
            }
        } else if (R.id.tv_speed == v.getId()) {
            mDialog.setSpeed(mSpeed);
            mDialog.show();
        } else if (R.id.iv_play_mode == v.getId()) {

            // Mode 2 switches to single mode and any other value switches to circle mode, with the
            // matching toast and icon.
            if (mSettingService.getPlayerConfig().getMode() == 2) {
                mSettingService.setPlayerSingle();
                ToastUtils.showShort(R.string.play_mode_single);
                ivPlayMode.setImageDrawable(getResources().getDrawable(R.drawable.play_single_mode));
            } else {
                mSettingService.setPlayerRecycle();
                ToastUtils.showShort(R.string.play_mode_circle_info);
                ivPlayMode.setImageDrawable(getResources().getDrawable(R.drawable.play_circle_mode));
            }
        } else if (R.id.iv_audio_switch == v.getId()) {
            if (isPanelShow) {
                ivAudioSwitch.setImageDrawable(getResources().getDrawable(R.drawable.audio_document_up));
                // Collapsing moves the panel down by its height minus the switch's bottom edge, so
                // only the strip down to the switch stays on screen. The play button moves toward
                // the centre, e.g. on a 1080 px screen with 32 dp = 96 px and a 150 px button: 540
                // − 96 − 75 = 369 px right and 64 dp up.
                rlAudioPanel.animate().translationY(rlAudioPanel.getHeight() - ivAudioSwitch.getBottom()).setDuration(500);
                ivPlay.animate().translationX(
                        getResources().getDisplayMetrics().widthPixels / 2 - ConvertUtils.dp2px(32) - ivPlay.getWidth() / 2)
                        .translationY(-ConvertUtils.dp2px(64))
                        .setDuration(500);
            } else {
                ivAudioSwitch.setImageDrawable(getResources().getDrawable(R.drawable.audio_document_down));
                // Expanding resets both translations to 0 so the views return to their layout
                // positions.
                rlAudioPanel.animate().translationY(ConvertUtils.dp2px(0)).setDuration(500);
                ivPlay.animate().translationX(0).translationY(0).setDuration(500);
            }
            isPanelShow = !isPanelShow;
        }
    }


    @Override
    public void onShowAudioDocument(boolean isHave, String content) {
        if (isHave) {
            rlNoAudioDoc.setVisibility(View.GONE);
            tvAudioDocument.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvAudioDocument.setText(
                    Html.fromHtml(content,
                            new ESImageGetter(this, tvAudioDocument),
                            new EduTagHandler()));
            tvAudioDocument.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            rlNoAudioDoc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveLessonItems(List<CourseItem> courseItems) {
        // Keeps a copy of the lesson list without entries that have no task, so playNext only
        // walks task entries. The removal goes through the iterator to avoid a
        // ConcurrentModificationException.
        mCourseItems = CourseItem.newCourseItems(courseItems);
        Iterator<CourseItem> iterator = mCourseItems.iterator();
        while (iterator.hasNext()) {
            CourseItem item = iterator.next();
            if (item.task == null) {
                iterator.remove();
            }
        }
    }

    @Override
    public void play(String url) {
        if (mAudioService != null) {
            mAudioService.loadMedia(new MediaWrapper(Uri.parse(url)));
        }
    }

    /**
     * Finished shows a hint-coloured label with the finish icon and background; unfinished shows
     * the primary text colour, no icon and the grey background.
     */
    private void setTaskFinishButtonBackground(boolean isFinish) {
        if (isFinish) {
            tvFinishTask.setTextColor(mContext.getResources().getColor(R.color.disabled2_hint_color));
            tvFinishTask.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_finish_left_icon, 0, 0, 0);
            tvFinishTask.setBackground(getResources().getDrawable(R.drawable.task_finish_button_bg));
        } else {
            tvFinishTask.setTextColor(mContext.getResources().getColor(R.color.primary_font_color));
            tvFinishTask.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvFinishTask.setBackground(getResources().getDrawable(R.drawable.task_unfinish_button_grey_bg));
        }
    }

    /**
     * Builds a TaskFinishHelper for the current mCourseTask and wires the finish button to it.
     * Each call replaces the previous helper and click listener, which playNext relies on. The
     * listeners update the task captured in task, while getLastLearnTime reads the mCourseTask
     * field.
     */
    private void bindTaskFinishHelper() {
        CourseTask task = mCourseTask;
        mTaskFinishHelper = new TaskFinishHelper.Builder()
                .setCourseId(mCourse.id)
                .setCourseTask(mCourseTask)
                .setEnableFinish(mCourse.enableFinish)
                .setType(TaskTypeEnum.AUDIO)
                .setActionListener(new TaskFinishActionHelper() {
                    @Override
                    public void onShowFinishDialog(TaskEvent event) {
                        task.result.setStatus(event.result.status);
                        setTaskFinishButtonBackground(TaskResultEnum.FINISH.toString().equals(event.result.status));
                        // The finish dialog is shown only when the course's enableFinish is 0; the
                        // status and button style are updated either way.
                        if (mCourse.enableFinish == 0) {
                            TaskFinishDialog.newInstance(event, task, mCourse)
                                    .show(getSupportFragmentManager(), "mTaskFinishDialog");
                        }
                    }

                    @Override
                    public void onFinish(TaskEvent event) {
                        task.result.setStatus(event.result.status);
                        setTaskFinishButtonBackground(TaskResultEnum.FINISH.toString().equals(event.result.status));
                        // Finish and doing events both post the updated task as a sticky
                        // MessageEvent with code 4.
                        EventBus.getDefault().postSticky(new MessageEvent<>(task, 4));
                    }

                    @Override
                    public void onDoing(TaskEvent event) {
                        task.result.setStatus(event.result.status);
                        setTaskFinishButtonBackground(TaskResultEnum.FINISH.toString().equals(event.result.status));
                        EventBus.getDefault().postSticky(new MessageEvent<>(task, 4));

                    }

                    @Override
                    public int getLastLearnTime() {
                        // Reports the high-water mark in seconds. While it is still 0 it falls
                        // back to the stored last learn time, or 0 when there is no result.
                        if (getPlayLastPosition() == 0){
                            return mCourseTask.result == null? 0 : mCourseTask.result.getLastLearnTime();
                        }else {
                            return getPlayLastPosition();
                        }
                    }
                })
                .build(this);
        mTaskFinishHelper.onInvoke(this);
        tvFinishTask.setOnClickListener(v -> {
            mTaskFinishHelper.finish();
        });
    }

    /**
     * The watch helper is given the current course and task and reads the learn position through
     * getPlayLastPosition. It is rebuilt for each task.
     */
    private void bindMediaAudioTaskWatcher() {
        mMediaAudioTaskWatchHelper = new MediaAudioTaskWatchHelper.Builder()
                .setCourseId(mCourse.id)
                .setCourseTask(mCourseTask)
                .setActionListener(()-> getPlayLastPosition())
                .build();
        mMediaAudioTaskWatchHelper.onInvoke(this);
    }

    private void pauseWatcher() {
        if (mMediaAudioTaskWatchHelper != null) {
            mMediaAudioTaskWatchHelper.stop();
        }
    }

    private void resumeWatcher() {
        if (mMediaAudioTaskWatchHelper != null) {
            mMediaAudioTaskWatchHelper.resume();
        }
    }

    /**
     * Advances to the item right after the current task, but only when that item has a task of
     * AUDIO type. It returns false when the lesson list has not arrived, the current task is last
     * or absent, or the next item is not audio.
     */
    private boolean playNext() {
        if (mCourseItems == null) {
            return false;
        }

        for (int i = 0; i < mCourseItems.size(); i++) {
            if (mCourseItems.get(i).task != null &&
                    mCourseItems.get(i).task.id == mCourseTask.id &&
                    i < mCourseItems.size() - 1 &&
                    mCourseItems.get(i + 1).task != null &&
                    TaskTypeEnum.AUDIO.toString().equals(mCourseItems.get(i + 1).task.type)) {
                tvTitle.setText(mCourseItems.get(i + 1).task.title);
                mPresenter.onLoadAudioDocument(mCourseItems.get(i + 1).task.id, true);
                // The watcher and the finish helper are rebuilt after mCourseTask changes so they
                // report against the new task.
                mCourseTask = mCourseItems.get(i + 1).task;
                // The limit starts at 0 for the new task and is not seeded from its last learn
                // time, unlike in init(). Forward seeks are limited only when the new task has an
                // unfinished result.
                sbControllerProgress.setProgress(0);
                mNaturalSeekProgress = 0;
                setSeekToDropForwardEnable(mCourseTask.result != null && !mCourseTask.isFinished());
                bindMediaAudioTaskWatcher();
                bindTaskFinishHelper();
                return true;
            }
        }
        return false;
    }

    @Override
    protected View getCustomToolbar(ViewGroup v) {
        return LayoutInflater.from(this).inflate(R.layout.toolbar_audio_document, v, false);
    }

    @Override
    public void onMediaEvent(Media.Event event) {
    }

    @Override
    public void onMediaPlayerEvent(MediaPlayer.Event event) {
        // Each handled type is forwarded as a message code so that ProgressHandler can update the
        // views on its own thread. Types not listed here are ignored.
        switch (event.type) {
            case MediaPlayer.Event.Playing:

                mHandler.sendEmptyMessage(event.type);
                break;
            case MediaPlayer.Event.Paused:
                mHandler.sendEmptyMessage(event.type);
                break;
            case MediaPlayer.Event.Stopped:
                mHandler.sendEmptyMessage(event.type);
                break;
            case MediaPlayer.Event.EndReached:
                // At the end of the media an unfinished task is finished through stickyFinish and
                // the watcher is told to finish, before the handler updates the UI.
                if (!mCourseTask.isFinished() && mTaskFinishHelper != null) {
                    mTaskFinishHelper.stickyFinish();
                }
                if (mMediaAudioTaskWatchHelper != null) {
                    mMediaAudioTaskWatchHelper.finish();
                }
                mHandler.sendEmptyMessage(event.type);
                break;
            case MediaPlayer.Event.TimeChanged:
                mHandler.sendEmptyMessage(event.type);
                break;
        }
    }

    /**
     * Turns player event codes into view updates. The message's what field carries the
     * MediaPlayer.Event type, and the handler reads the activity's service, views and settings
     * directly.
     */
    public static class ProgressHandler extends Handler {
        private final AudioDocumentActivity mActivity;

        public ProgressHandler(AudioDocumentActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MediaPlayer.Event.Playing:
                    mActivity.ivPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pause_circle));
                    // The length is refreshed when playback starts, because a newly loaded media
                    // may report its length only once playing. The bar's maximum stays in seconds.
                    int length = (int)mActivity.mAudioService.getLength() / 1000;
                    mActivity.tvEndTime.setText(TimeUtils.convertSec2Min(length));
                    mActivity.sbControllerProgress.setMax(length);
                    break;
                case MediaPlayer.Event.TimeChanged:
                    int position = (int)mActivity.mAudioService.getTime() / 1000;
                    mActivity.tvStartTime.setText(TimeUtils.convertSec2Min(position));
                    // Setting the progress here fires onProgressChanged with fromUser false, which
                    // raises the high-water mark as playback advances.
                    mActivity.sbControllerProgress.setProgress(position);
                    mActivity.sbControllerProgress.setSecondaryProgress(position);
                    mActivity.ivPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pause_circle));
                    break;
                case MediaPlayer.Event.Stopped:
                    mActivity.ivPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.play_circle));
                    break;
                case MediaPlayer.Event.EndReached:
                    mActivity.ivPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.play_circle));
                    // Mode 1 plays the same media again and resumes the watcher, and mode 2 moves
                    // to the next audio task. Any other mode just leaves the play icon shown.
                    if (1 == mActivity.mSettingService.getPlayerConfig().getMode()) {
                        mActivity.mAudioService.play();
                        mActivity.resumeWatcher();
                    } else if (2 == mActivity.mSettingService.getPlayerConfig().getMode()) {
                        mActivity.playNext();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the high-water mark in seconds, which the finish and watch helpers use as the learn
     * position.
     */
    public int getPlayLastPosition(){
        return mNaturalSeekProgress;
    }

    /**
     * Turns the forward-seek limit on or off; callers enable it only for a task whose result is
     * not finished.
     */
    public void setSeekToDropForwardEnable(boolean seekToDropForwardEnable){
        mSeekToDropForwardEnable = seekToDropForwardEnable;
    }

    /**
     * Keeps a high-water mark: within a task the stored position only grows, so seeking back
     * never lowers the limit that forward seeks are checked against. A value outside the int
     * range makes Integer.parseInt throw NumberFormatException.
     */
    public void setPlayLastPosition(long naturalSeekProgress) {
        int progress = Integer.parseInt(String.valueOf(naturalSeekProgress));
        // A lower value, such as one coming from a backward seek, is ignored, so the mark never
        // drops within a task.
        if (progress > mNaturalSeekProgress){
            mNaturalSeekProgress = progress;
        }
    }
}
