/*
 * Android service that plays back the recorded sentences of one dialogue, one segment after
 * another. onStartCommand dispatches on the integer "action" extra; a play request resets state,
 * requests audio focus, loads one engine Audio per practice record of the dialogue through
 * prepareRecords and loadAudio, starts the first segment and moves to the foreground. Each
 * finished segment reports through OnCompletion, which posts a PlaybackEvent on EventBus; the
 * service receives it itself in onEventMainThread and advances with playNext, so playIndex,
 * loadedAudios, currentRecordId and roleId are state shared by that loop. Audio-focus changes stop
 * or resume the same sequence.
 */
package com.mirenix.utils;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.mirenix.event.PlaybackEvent;
import com.mirenix.ui.R;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.EngineManager;
import com.minelor.trump.manager.PracticeManager;
import com.minelor.trump.data.Dialogue;
import com.minelor.trump.model.Practice;
import com.valnetra.opuscule.Audio;
import com.valnetra.opuscule.AudioEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 播放服务。
 * 该服务目前用于播放对话记录。
 * 该服务在播放过程中会从系统获得焦点，启动前台服务。
 */
public class DialoguePlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener,
                                                                               MediaPlayer.OnCompletionListener,
                                                                               Audio.OnCompletionListener
{

    /**
     * Non-null only while focus is held; handlePlay requests focus only when it is null, and
     * onDestroy abandons focus through it.
     */
    private AudioManager audioManager = null;
    MediaPlayer mediaPlayer = null;

    /**
     * Bound to the looper of the thread that constructs the service; stopCurrentAudio and
     * onDestroy remove pending tasks from it.
     */
    Handler handler = new Handler();
    PlayNextTask playNextTask = new PlayNextTask(this);
    private DelayedPlayTask delayedPlayTask = new DelayedPlayTask(this);

    private AudioEngine audioEngine = null;

    /**
     * Id of the dialogue being played, -1 when none; it is carried in each PlaybackEvent and
     * handed to PlaybackController.
     */
    private long currentRecordId = -1;
    // 指定角色的id，该角色的句子不播放，而是以等长的延时代替
    private long roleId = -1;
    /**
     * Index of the segment last started or delayed; -1 means nothing has started, so the first
     * playNext uses index 0.
     */
    private int playIndex = -1;
    /**
     * Keyed by practice id; each value is an engine Audio that must be disposed before it is
     * dropped from the map.
     */
    private Map<Long, Audio> loadedAudios = new HashMap<Long, Audio>();

    /**
     * 载入要播放的声音<br>
     * 涉及到的引擎调用
     * <ul>
     *     <li> Audio#importRecord</li>
     * </ul>
     * @param id    练习记录的id
     * @return      如果导入成功，返回0，否则返回非0值
     */
    private int loadAudio(long id)
    {
        // Stays -1 on the early return for a missing practice or an empty translation, which
        // prepareRecords treats as failure.
        int ret = -1;
        Practice practice = PracticeManager.getInstance().getPractice(id);
        if (practice == null || practice.getTranslation() == null
                || "".equals(practice.getTranslation()))
        {
            return ret;
        }
        // Reloading a practice disposes its earlier Audio first, so the map never holds two Audio
        // objects for one id.
        Audio audio = loadedAudios.remove(practice.getId());
        if (audio != null)
        {
            audio.dispose();
        }
        audio = audioEngine.createAudio();
        ret = audio.importRecord(practice.getTranslation());
        // On any non-zero result the new Audio is disposed and not stored, so the map holds only
        // Audio objects that imported.
        if (ret == 0)
        {
            audio.regOnCompletionListener(this);
            loadedAudios.put(practice.getId(), audio);
        } else
        {
            audio.dispose();
        }
        return ret;
    }

    /**
     * 启动播放，将该服务至于前台。
     * 涉及到的引擎调用
     * <ul>
     *     <li> DialoguePlaybackService#prepareRecords</li>
     * </ul>
     *
     * @param intent    Intent中必须包含long类型变量“did”和“role_id”，
     *                  其中后者缺省为-1。
     * @return  播放成功返回0，未获得焦点返回1，出错返回-1。
     */
    private int handlePlay(Intent intent)
    {
        if (intent == null || intent.getExtras() == null)
        {
            return -1;
        }

        // A missing "did" reads as the -1 default; that and 0 are both rejected.
        long did = intent.getLongExtra("did", -1);
        if (did <= 0)
        {
            return -1;
        }

        // Resetting first disposes every Audio of the previous dialogue before new ones load, and
        // clears roleId, which is then read from the intent.
        resetPlayback();
        roleId = intent.getLongExtra("role_id", -1);

        // 请求音频焦点
        if (audioManager == null)
        {
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // 被系统拒绝
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                // Dropped, so the next play asks for focus again.
                audioManager = null;
                // Loaded now, so that AUDIOFOCUS_GAIN has the recordings to resume.
                prepareRecords(did);
                // Returning 1 is not an error to onStartCommand, so the service is not stopped and
                // resumeOnFocusGain can later start from the records loaded here.
                currentRecordId = did;
                return 1;
            }
        }

        // 未加载录音文件。
        if (prepareRecords(did) < 0)
        {
            // Only roleId is cleared; Audio objects loaded before the failing record remain in
            // loadedAudios until the next reset.
            roleId = -1;
            return -1;
        }

        // playNext returns 0 when index 0 is in no loaded Audio, so a dialogue with no playable
        // segment ends here without going to the foreground.
        if (playNext() <=0)
        {
            roleId = -1;
            return -1;
        }

        PlaybackController.getInstance().play(did);
        Notification notification = PlaybackController.getInstance().getNotification();
        if (notification != null)
        {
            // startForeground runs only when PlaybackController supplies a notification; otherwise
            // playback continues as a background service.
            startForeground(1, notification);
        }
        currentRecordId = did;
        return 0;
    }

    /**
     * 根据音频的程序内部索引找到所在的播放实体。
     * 每个播放实体都可以播放多个句子。
     * @param index     句子的音频片段的程序内部索引
     * @return       找到的播放实体，如果没找到，或输入参数错误，返回null
     */
    private PlayEntry findAudioAt(int index)
    {
        // Catches the -1 "nothing started" value of playIndex.
        if (index < 0)
        {
            return null;
        }

        // Returns the first loaded Audio that holds the index; HashMap iteration order is
        // unspecified, so if two Audio objects both held it the choice is not fixed.
        for (Map.Entry<Long, Audio> entry : loadedAudios.entrySet())
        {
            Audio audio = entry.getValue();
            if (audio.recordExist(index) == 1)
            {
                return new PlayEntry(this, audio, entry.getKey());
            }
        }
        return null;
    }

    /**
     * 停止当前播放，并更新播放标志<br>
     * 涉及到的引擎调用
     * <ul>
     *     <li> Audio#stopPlayback</li>
     * </ul>
     */
    private void stopCurrentAudio()
    {
        // When nothing has started, playIndex is -1, findAudioAt returns null and this method does
        // nothing.
        PlayEntry entry = findAudioAt(playIndex);
        if (entry == null || entry.audio == null || entry.practiceId <= 0)
        {
            return;
        }
        // 如果当前是暂停延时，要停止延时操作
        if (entry.practiceId == roleId)
        {
            handler.removeCallbacks(delayedPlayTask);
        } else
        {
            entry.audio.stopPlayback();
        }
        // Stepping back makes the next playNext repeat the interrupted segment: playIndex 3
        // becomes 2, and resuming increments it to 3 again.
        playIndex--;
    }

    /**
     * 加载所有录音的声音对象<br>
     * 涉及到的引擎调用
     * <ul>
     *     <li> DialoguePlaybackService#loadAudio</li>
     * </ul>
     * @param id    对话的id
     * @return 如果加载过程出错，或未找到，返回-1，否则返回0
     */
    private int prepareRecords(long id)
    {
        Dialogue dialogue = DialogueManager.getInstance().getDialogue(id);
        if (dialogue == null)
        {
            return -1;
        }

        Set<Long> practices = dialogue.getRecordIds();
        if (practices == null || practices.size() <= 0)
        {
            return -1;
        }

        for (Long practiceId : practices)
        {
            // Stops at the first record that fails to load; the caller receives -1.
            if (loadAudio(practiceId) < 0)
            {
                return -1;
            }
        }
        // Setting playIndex to -1 makes the following playNext start at segment 0.
        currentRecordId = id;
        playIndex = -1;
        return 0;
    }

    /**
     * 恢复播放。<br>
     * 涉及到的引擎调用
     * <ul>
     *     <li> DialoguePlaybackService#playNext</li>
     * </ul>
     */
    private void resumeOnFocusGain()
    {
        // Resuming relies on stopCurrentAudio having stepped playIndex back, so the interrupted
        // segment plays again; 0 means no segment was found.
        if (playNext() <= 0)
        {
            resetPlayback();
            PlaybackController.getInstance().onPlaybackEnded(currentRecordId);
        }
    }

    /**
     * 重置播放标志，清空所有播放实体。
     * 涉及到的引擎调用
     * <ul>
     *     <li> Audio#dispose</li>
     * </ul>
     */
    private void resetPlayback()
    {
        currentRecordId = -1;
        roleId = -1;
        playIndex = -1;
        // Each Audio is disposed before the map is cleared, since entries dropped from the map can
        // no longer be reached for disposal.
        for (Map.Entry<Long, Audio> entry : loadedAudios.entrySet())
        {
            entry.getValue().dispose();
        }
        loadedAudios.clear();
    }

    /**
     * 播放下一个音频片段。<br>
     * 播放延时也在此处完成。<br>
     * 涉及到的引擎调用
     * <ul>
     *     <li> Audio#startPlayback</li>
     *     <li> Audio#recordDuration</li>
     * </ul>
     * @return 如果成功，返回1，否则返回0
     */
    final int playNext()
    {
        // Advanced before the lookup, so on a miss playIndex stays one past the last segment
        // found.
        ++playIndex;

        PlayEntry entry = findAudioAt(playIndex);
        if (entry == null || entry.audio == null || entry.practiceId <= 0)
        {
            return 0;
        }

        // A segment of roleId is replaced by a silent delay of its recorded duration, passed to
        // postDelayed as milliseconds, e.g. a 2000 ms sentence posts delayedPlayTask 2000 ms
        // later; index 0 is always played aloud, even for that role.
        if (entry.practiceId == roleId && playIndex != 0)
        {
            handler.postDelayed(delayedPlayTask, entry.audio.recordDuration(playIndex));
        } else
        {
            entry.audio.startPlayback(playIndex);
        }
        return 1;
    }

    /**
     * 引擎调用，播放完成时的事件回调
     * @param audio 播放完毕的Audio实体
     * @param index 播放完毕的音频索引
     */
    @Override
    public void OnCompletion(Audio audio, int index)
    {
        // The event carries the dialogue id, the finished index and its duration; the service's
        // own onEventMainThread picks it up and advances.
        final PlaybackEvent event = new PlaybackEvent(currentRecordId, index, audio.recordDuration(index));
        // 发布播放完毕的事件
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    @Override
    public void onAudioFocusChange(int i)
    {
        // All three loss kinds stop the current segment without abandoning focus, and a later gain
        // resumes from that same segment.
        switch(i) {
            case AudioManager.AUDIOFOCUS_GAIN:
                resumeOnFocusGain();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                stopCurrentAudio();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                stopCurrentAudio();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                stopCurrentAudio();
                break;
         }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * 系统提示音播放完毕后的标记更新，完全重置播放标志
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Read before resetPlayback sets currentRecordId to -1.
        final long did = currentRecordId;
        resetPlayback();
        if (did > 0 && mediaPlayer != null)
        {
            PlaybackController.getInstance().onPlaybackEnded(did);
        }
    }

    @Override
    public void onCreate()
    {
        audioEngine = EngineManager.getInstance().getAudioEngine();
        // Registration lets onEventMainThread receive PlaybackEvent; onDestroy unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ding);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onDestroy()
    {
        if (audioManager != null)
        {
            audioManager.abandonAudioFocus(this);
            audioManager = null;
        }
        // Pending tasks are removed before the handler and task references are set to null, so
        // none runs after destruction.
        handler.removeCallbacks(playNextTask);
        handler.removeCallbacks(delayedPlayTask);
        handler = null;
        playNextTask = null;
        delayedPlayTask = null;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        resetPlayback();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 播放完毕后获取下一个句子。每个句子播放完毕都会触发该事件。<br>
     * 如果已经播放到最后，启动延时任务。<br>
     * 涉及到的调用：
     * <ul>
     *     <li>DialoguePlaybackService#playNext()</li>
     * </ul>
     * @param event     播放完毕的事件
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PlaybackEvent event)
    {
        // When no segment follows, playNextTask is posted after 500 ms instead of playback ending
        // here.
        if (playNext() <= 0)
        {
            // 延时500毫秒
            handler.postDelayed(playNextTask, 500);
        }
    }

    /**
     * 根据命令执行内容。
     * 从系统申请焦点，申请成功的话，进行播放。
     * 申请失败，等系统的：获得焦点回调重新执行播放。
     * @param intent    命令类型在Extras中，以整数“action”标示，
     *                  内容为PlayAction中命令的序号。
     * @param flags     未用
     * @param startId   未用
     * @return          内核标志。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean needStop = true;
        if (intent != null && intent.getExtras() != null)
        {
            // Bundle.getInt returns 0 when "action" is missing, which matches whichever PlayAction
            // has ordinal 0.
            final int action = intent.getExtras().getInt("action");
            if (action == PlayAction.Play.ordinal())
            {
                // Only a play error (-1) stops the service; a focus denial (1) keeps it running.
                needStop = (handlePlay(intent) < 0);
            } else if (action == PlayAction.ChangeMode.ordinal())
            {
                PlaybackController.getInstance().changeMode();
                needStop = false;
            } else if (action == PlayAction.ControlPlay.ordinal())
            {
                PlaybackController.getInstance().controlPlay();
                needStop = false;
            } else if (action == PlayAction.Next.ordinal())
            {
                PlaybackController.getInstance().playNextRecord();
                needStop = false;
            }
        }
        if (needStop)
        {
            this.stopSelf();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
