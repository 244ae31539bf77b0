/*
 * Bundles several unrelated jobs behind one class: typed SharedPreferences access, Java crash
 * reports, callbacks from the speech synthesizer into a SynthesizerSession, Flutter TextInput and
 * Scribe method-channel dispatch, Lottie and video event forwarding, and image downscaling. Each
 * constructor fixes type and target, and each role's methods cast target to the class that role
 * needs, so a method called on an instance built for another role fails. TextInput calls reach
 * this class through an InputMethodWrapper whose delegate is a second ChannelHandler wrapping a
 * TextInputPlugin. setClient, setEditableSizeAndTransform and updateEditingState then share that
 * plugin's inputTarget, editable, restartInputPending, lastKnownEditingState and lastClientRect.
 * setClient raises restartInputPending, so the next updateEditingState restarts input.
 */
package app.channel;

import callback.Listener;

import holder.CrashContextHolder;

import session.SpeechSession;

import state.ReadyState;

import util.FileUtils;
import util.LogUtils;

import event.ShowEvent;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.util.SizeFCompat;
import androidx.exifinterface.media.ExifInterface;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.msc.util.log.DebugLog;

import io.flutter.plugin.editing.InputTarget;
import io.flutter.plugin.editing.ListenableEditingState;
import io.flutter.plugin.editing.MinMax;
import io.flutter.plugin.editing.TextInputPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crash.CrashSettings;
import crash.CrashType;

import textinput.EditingState;
import textinput.TextInputConfig;

import platform.ChannelMessageCodec;
import platform.ChannelMethodCodec;
import platform.KeyEventChannel;
import platform.NavigationHandler;
import platform.PlatformCall;
import platform.PlatformCallHandler;
import platform.PlatformChannel;
import platform.ResultSink;

import exception.ExceptionUtils;

import json.JsonBuilder;
import report.CrashReporter;
import threadfilter.ThreadFilter;
import strings.StringUtils;
import video.EventMaps;
import video.EventSink;
import audio.AudioController;
import logging.SpeechLogger;
import scribe.ScribeHandler;
import lottie.LottieView;
import synthesis.BufferCallback;
import synthesis.SynthesizerSession;
import imaging.ImageSettings;
import messenger.ChannelMessenger;
import inputmethod.InputMethodWrapper;
import process.ProcessUtils;

/**
 * The interfaces cover speech-synthesis callbacks, buffer callbacks and platform method calls.
 * Callbacks that touch target cast it, so only an instance whose target matches the callback can
 * serve it.
 */
public final class ChannelHandler implements SynthesizerListener, Listener, BufferCallback, PlatformCallHandler {
    public static volatile ChannelHandler instance;
    public static ChannelHandler fallbackInstance;
    // Selects which of the roles below this instance plays; target's type depends on it.
    public final int type;
    /**
     * Owned by this instance and set by the constructors. It stays null after the (int, boolean)
     * constructor, so it must be assigned before any method that dereferences it is called.
     */
    public Object target;

    /**
     * Sets only type; target is left null for the caller to fill in.
     */
    public ChannelHandler(int type, boolean flag) {
        this.type = type;
    }

    /**
     * Reads an int preference and maps it to a ReadyState. get() blocks the calling thread until
     * the FutureTask has produced the SharedPreferences. If the wait is interrupted or the task
     * failed, the value stays 1.
     */
    public ReadyState readIntPref(String key) {
        int storedValue = 1;
        try {
            storedValue = ((SharedPreferences) ((FutureTask) this.target).get()).getInt(key, 1);
        } catch (InterruptedException | ExecutionException unused) {
        }
        // Maps -3, -2, -1, 0 and 2 to the ReadyState of the same name. Every other value,
        // including 1, the missing-key default and the failure fallback, gives ONE; for example a
        // stored 5 gives ONE.
        return storedValue != -3 ? storedValue != -2 ? storedValue != -1 ? storedValue != 0 ? storedValue != 2 ? ReadyState.ONE : ReadyState.TWO : ReadyState.ZERO : ReadyState.MINUS_ONE : ReadyState.MINUS_TWO : ReadyState.MINUS_THREE;
    }

    /**
     * Blocks on the FutureTask like readIntPref. apply() queues the write without waiting for
     * disk. If the future was interrupted or failed, the value is dropped without any signal to
     * the caller.
     */
    public void setIntPref(String key, int value) {
        try {
            SharedPreferences.Editor edit = ((SharedPreferences) ((FutureTask) this.target).get()).edit();
            edit.putInt(key, value);
            edit.apply();
        } catch (InterruptedException | ExecutionException unused) {
        }
    }

    /**
     * Same blocking and silent-drop rules as setIntPref, for a String value.
     */
    public void setStringPref(String key, String value) {
        try {
            SharedPreferences.Editor edit = ((SharedPreferences) ((FutureTask) this.target).get()).edit();
            edit.putString(key, value);
            edit.apply();
        } catch (InterruptedException | ExecutionException unused) {
        }
    }

    /**
     * Same blocking and silent-drop rules as setIntPref, for a boolean value.
     */
    public void setBooleanPref(String key, boolean value) {
        try {
            SharedPreferences.Editor edit = ((SharedPreferences) ((FutureTask) this.target).get()).edit();
            edit.putBoolean(key, value);
            edit.apply();
        } catch (InterruptedException | ExecutionException unused) {
        }
    }

    /**
     * Blocks until the preferences are loaded. Returns defaultValue both when the key is absent
     * and when the future was interrupted or failed, so callers can't tell these cases apart.
     */
    public String getStringPref(String key, String defaultValue) {
        try {
            return ((SharedPreferences) ((FutureTask) this.target).get()).getString(key, defaultValue);
        } catch (InterruptedException | ExecutionException unused) {
            return defaultValue;
        }
    }

    /**
     * General constructor: the caller must pass a target whose class matches the methods it will
     * call for this type.
     */
    public ChannelHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Creates the "flutter/navigation" channel with the method codec and registers a
     * NavigationHandler on it. The channel itself becomes target.
     */
    public ChannelHandler(ChannelMessenger messenger) {
        this.type = 12;
        NavigationHandler navigationHandler = new NavigationHandler(4);
        PlatformChannel platformChannel = new PlatformChannel(messenger, "flutter/navigation", ChannelMethodCodec.INSTANCE, null);
        this.target = platformChannel;
        platformChannel.setHandler(navigationHandler);
    }

    /**
     * Stores the Activity as target; resizeImage and saveScaledBitmap take their cache directory
     * from it.
     */
    public ChannelHandler(Activity activity, ImageSettings imageSettings) {
        this.type = 1;
        this.target = activity;
    }

    /**
     * Wraps the Context in a ContextStore before storing it as target.
     */
    public ChannelHandler(Context context) {
        this.type = 0;
        this.target = new ContextStore(context);
    }

    /**
     * Stores a CrashContextHolder built on the "flutter/keyevent" channel with the message codec.
     */
    public ChannelHandler(KeyEventChannel keyEventChannel) {
        this.type = 11;
        this.target = new CrashContextHolder(keyEventChannel, "flutter/keyevent", ChannelMessageCodec.INSTANCE, null);
    }

    /**
     * Type 10 gets a LinkedHashSet, which keeps insertion order and drops duplicates. Every other
     * type gets an empty HashMap.
     */
    public ChannelHandler(int type) {
        this.type = type;
        if (type != 10) {
            this.target = new HashMap();
        } else {
            this.target = new LinkedHashSet();
        }
    }

    /**
     * Builds a Java crash report as JSON and writes it to the crash directory. Requires target to
     * be a Context and CrashContextHolder.crashContext to be set. A crashTime of 0 means now.
     * "timestamp" always records the time of building, while "crash_time" records the given time.
     */
    public void handleJavaCrash(long crashTime, Thread thread, Throwable throwable) {
        Context context = (Context) this.target;
        long currentTimeMillis = crashTime == 0 ? System.currentTimeMillis() : crashTime;
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("isJava", 1);
        jsonBuilder.put("event_type", "java_crash");
        jsonBuilder.put("timestamp", System.currentTimeMillis());
        jsonBuilder.put("data", ExceptionUtils.stackTraceOf(throwable));
        // Walks at most about 20 causes looking for an OutOfMemoryError.
        boolean isOom = false;
        if (throwable != null) {
            int depth = 0;
            Throwable cause = throwable;
            while (cause != null) {
                if (cause instanceof OutOfMemoryError) {
                    isOom = true;
                    break;
                }
                // With depth counting from 0, throwables at depths 0 through 21 are examined. This
                // bounds the walk even if a cause chain loops back on itself.
                if (depth > 20) {
                    break;
                }
                depth++;
                // A getCause that throws ends the search and leaves isOom false instead of
                // aborting the report.
                try {
                    cause = cause.getCause();
                } catch (Throwable unused) {
                    break;
                }
            }
        }
        jsonBuilder.put("isOOM", isOom);
        jsonBuilder.put("crash_time", currentTimeMillis);
        jsonBuilder.put("process_name", ProcessUtils.getProcessName());
        String processName = ProcessUtils.getProcessName();
        // Marks the report as coming from another process when the name contains a colon or
        // matches neither the package name nor the application's process name. For example
        // "app.pkg:push" is remote. A null process name is also marked remote, because both
        // inequality tests hold for null.
        if ((processName != null && processName.contains(":"))
                || ((processName == null || !processName.equals(context.getPackageName()))
                && (processName == null || !processName.equals(context.getApplicationInfo().processName)))) {
            jsonBuilder.put("remote_process", 1);
        }
        JSONObject crashJson = jsonBuilder.json;
        // Device, memory and process details are best-effort: any Throwable here is swallowed so
        // the report is still written. appendProcessState is called even when no ActivityManager
        // was found.
        try {
            ProcessUtils.appendDeviceState(crashJson);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ProcessUtils.appendMemoryInfo(crashJson, activityManager);
            }
            ProcessUtils.appendProcessState(crashJson, activityManager);
        } catch (Throwable unused) {
        }
        String crashThreadName = thread == null ? null : thread.getName();
        if (crashThreadName != null) {
            jsonBuilder.put("crash_thread_name", crashThreadName);
        }
        JSONObject threadStacks;
        try {
            // Collects every live thread's stack except filtered ones. Any failure here reports
            // all_thread_stacks as null rather than losing the crash.
            Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
            threadStacks = new JSONObject();
            if (allStackTraces != null) {
                // thread_all_count counts all threads, including those skipped below, so it can
                // exceed the number of entries in thread_stacks.
                threadStacks.put("thread_all_count", allStackTraces.size());
                JSONArray stacks = new JSONArray();
                entries:
                for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                    JSONObject threadInfo = new JSONObject();
                    Thread otherThread = entry.getKey();
                    String otherName = otherThread.getName();
                    HashSet<String> ignoredNames = ThreadFilter.ignoredNames;
                    // A thread is skipped if its name is in ThreadFilter.ignoredNames or starts
                    // with any entry of that set.
                    if (ignoredNames.contains(otherName)) {
                        continue;
                    }
                    for (String prefix : ignoredNames) {
                        if (!TextUtils.isEmpty(otherName) && otherName.startsWith(prefix)) {
                            continue entries;
                        }
                    }
                    // Also skips any thread whose name equals, starts with or ends with the
                    // crashing thread's name.
                    if (crashThreadName != null && (crashThreadName.equals(otherName) || otherName.startsWith(crashThreadName) || otherName.endsWith(crashThreadName))) {
                        continue;
                    }
                    threadInfo.put("thread_name", otherThread.getName() + "(" + otherThread.getId() + ")");
                    StackTraceElement[] stackTraceElements = entry.getValue();
                    if (stackTraceElements != null) {
                        JSONArray frames = new JSONArray();
                        for (StackTraceElement stackTraceElement : stackTraceElements) {
                            frames.put(stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getLineNumber() + ")");
                        }
                        threadInfo.put("thread_stack", frames);
                        // A thread whose stack array is empty is left out. A thread whose stack
                        // array is null is kept, with a name but no thread_stack.
                        if (frames.length() <= 0) {
                            continue;
                        }
                    }
                    stacks.put(threadInfo);
                }
                threadStacks.put("thread_stacks", stacks);
            } else {
                threadStacks = null;
            }
        } catch (Throwable unused) {
            threadStacks = null;
        }
        jsonBuilder.put("all_thread_stacks", threadStacks);
        LogUtils.recordCrashEvent(context, "java", Thread.currentThread().getName());
        // The context assembly must be installed before any crash is handled. Otherwise this
        // throws from inside the crash path and no file is written.
        if (CrashContextHolder.crashContext == null) {
            throw new IllegalArgumentException("CrashContextAssembly not init");
        }
        JsonBuilder assembled = CrashContextHolder.crashContext.assemble(CrashType.JAVA, jsonBuilder);
        CrashReporter reporter = CrashReporter.getInstance();
        JSONObject reportJson = assembled.json;
        // Only a non-empty assembled report is written. The file goes under CrashLogJava in the
        // crash root directory, named "java_" plus System.nanoTime() plus ".npth". Failures in
        // prepare or the write are swallowed.
        if (reportJson != null && reportJson.length() > 0) {
            try {
                CrashSettings.current.prepare();
                LogUtils.writeJsonFile(new File(FileUtils.getCrashRootDir(reporter.context), "CrashLogJava"), "java_" + System.nanoTime() + ".npth", reportJson);
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public void onBufferData(ArrayList list, int percent, int beginPos, int endPos, String spellInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("percent", percent);
        bundle.putInt("begpos", beginPos);
        bundle.putInt("endpos", endPos);
        bundle.putString("spellinfo", spellInfo);
        SynthesizerSession session = (SynthesizerSession) this.target;
        if (session.listener != null) {
            Message.obtain(session.handler, 2, bundle).sendToTarget();
        }
        try {
            session.buffer.write(list, percent, beginPos, endPos);
            // onBufferWritten runs only after the write succeeded.
            session.onBufferWritten();
        } catch (IOException e) {
            DebugLog.LogE(e);
            session.error = new SpeechError(20010);
            Message.obtain(session.handler, 6, session.error).sendToTarget();
            session.cancel(false);
        }
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onCompleted(SpeechError speechError) {
        switch (this.type) {
            case 3:
                if (speechError != null) {
                    ((SpeechLogger) this.target).log(speechError.getPlainDescription(true));
                } else {
                    SpeechLogger.shared.log("onCompleted");
                }
                return;
            default:
                SynthesizerSession session = (SynthesizerSession) this.target;
                // The error, which may be null, is stored before anything else, so session.error
                // always reflects the latest completion.
                session.error = speechError;
                // Only a successful run sets finished and closes the buffer. The audio_format
                // parameter is passed when a synthesizer is present, otherwise null.
                if (speechError == null) {
                    session.finished = true;
                    String audioFormat = SynthesizerSession.currentSynthesizer(session) != null ? SynthesizerSession.synthesizerOf(session).getParam().getString("audio_format", null) : null;
                    session.buffer.finish(audioFormat);
                    SpeechSession speechSession = session.nextSession;
                    if (speechSession != null) {
                        // The next session's current synthesizer is read and paused under that
                        // session's lock, so it can't change between the null check and pause().
                        synchronized (speechSession) {
                            SynthesizerSession current = speechSession.current;
                            if (current != null) {
                                current.pause();
                            }
                        }
                        DebugLog.LogD("onCompleted NextSession pause");
                    }
                }
                // Message 7 with the session id is posted on success and on error alike.
                Bundle bundle = new Bundle();
                bundle.putString("session_id", SynthesizerSession.sessionOf(session).getSessionID());
                Message.obtain(session.handler, 7, bundle).sendToTarget();
                // On error with a listener present, message 6 carries the error and any audio
                // controller is stopped. Without a listener the error is only stored on the
                // session.
                if (session.listener != null && speechError != null) {
                    Message.obtain(session.handler, 6, speechError).sendToTarget();
                    AudioController audioController = session.audioController;
                    if (audioController != null) {
                        audioController.stop();
                    }
                }
                return;
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        if (20001 == eventType) {
            bundle.getString("session_id");
        }
        // For event 21001 the bundle must carry a byte array under "buffer"; its length is logged.
        if (21001 == eventType) {
            Log.e("============>xf_log:", "EVENT_TTS_BUFFER = " + bundle.getByteArray("buffer").length);
        }
    }

    @Override
    public void onMethodCall(PlatformCall call, ResultSink result) {
        // Type 13 serves the Scribe channel; every other type serves the TextInput channel.
        if (this.type == 13) {
            ScribeHandler scribeHandler = (ScribeHandler) this.target;
            if (scribeHandler.inputMethod != null) {
                String method = call.method;
                switch (method) {
                    // Answers false instead of an error below API 34, the level that added
                    // isStylusHandwritingAvailable. IllegalStateException from the manager becomes
                    // an "error" reply.
                    case "Scribe.isFeatureAvailable":
                        try {
                            InputMethodWrapper inputMethodWrapper = scribeHandler.inputMethod;
                            boolean available = true;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                available = false;
                            } else if (!inputMethodWrapper.manager.isStylusHandwritingAvailable()) {
                                available = false;
                            }
                            result.success(Boolean.valueOf(available));
                        } catch (IllegalStateException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    case "Scribe.startStylusHandwriting":
                        // Below API 33 this replies with an error and never touches the manager.
                        // Handwriting starts on the wrapper's delegate view.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            result.error("error", "Requires API level 33 or higher.", null);
                            break;
                        }
                        try {
                            InputMethodWrapper inputMethodWrapper = scribeHandler.inputMethod;
                            inputMethodWrapper.manager.startStylusHandwriting((View) inputMethodWrapper.delegate);
                            result.success(null);
                        } catch (IllegalStateException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    case "Scribe.isStylusHandwritingAvailable":
                        // Unlike Scribe.isFeatureAvailable, this replies with an error, not false,
                        // below API 34.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            result.error("error", "Requires API level 34 or higher.", null);
                            break;
                        }
                        try {
                            Boolean available = Boolean.valueOf(scribeHandler.inputMethod.manager.isStylusHandwritingAvailable());
                            result.success(available);
                        } catch (IllegalStateException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        } else {
            // In the TextInput role, target is an InputMethodWrapper. Its delegate is another
            // ChannelHandler whose target is the TextInputPlugin that every case below changes.
            InputMethodWrapper inputMethodWrapper = (InputMethodWrapper) this.target;
            if (inputMethodWrapper.delegate != null) {
                String method = call.method;
                Object arguments = call.arguments;
                switch (method) {
                    case "TextInput.setPlatformViewClient":
                        try {
                            // Arguments are an object: platformViewId is required, and
                            // usesVirtualDisplay defaults to false. A missing id throws
                            // JSONException, which becomes an error reply.
                            JSONObject jsonObject = (JSONObject) arguments;
                            int platformViewId = jsonObject.getInt("platformViewId");
                            boolean usesVirtualDisplay = jsonObject.optBoolean("usesVirtualDisplay", false);
                            TextInputPlugin plugin = (TextInputPlugin) ((ChannelHandler) inputMethodWrapper.delegate).target;
                            // With a virtual display, the view takes focus, the input target
                            // becomes type 3, and input is restarted at once, so the pending flag
                            // is cleared. Otherwise the target becomes type 4 and the cached input
                            // connection is dropped.
                            if (usesVirtualDisplay) {
                                View view = plugin.view;
                                view.requestFocus();
                                plugin.inputTarget = new InputTarget(3, platformViewId);
                                plugin.inputMethodManager.restartInput(view);
                                plugin.restartInputPending = false;
                            } else {
                                plugin.inputTarget = new InputTarget(4, platformViewId);
                                plugin.lastInputConnection = null;
                            }
                            result.success(null);
                        } catch (JSONException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    case "TextInput.setEditingState":
                        try {
                            ((ChannelHandler) inputMethodWrapper.delegate).updateEditingState(EditingState.fromJson((JSONObject) arguments));
                            result.success(null);
                        } catch (JSONException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    case "TextInput.setClient":
                        try {
                            // Arguments are a two-element array: [clientId, configuration object].
                            // A parse failure or a NoSuchFieldException from the config parser
                            // becomes an error reply.
                            JSONArray jsonArray = (JSONArray) arguments;
                            int clientId = jsonArray.getInt(0);
                            JSONObject configJson = jsonArray.getJSONObject(1);
                            ((ChannelHandler) inputMethodWrapper.delegate).setClient(clientId, TextInputConfig.fromJson(configJson));
                            result.success(null);
                        } catch (JSONException | NoSuchFieldException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    case "TextInput.hide": {
                        TextInputPlugin plugin = (TextInputPlugin) ((ChannelHandler) inputMethodWrapper.delegate).target;
                        // The input target's type is 4 after setPlatformViewClient without a virtual
                        // display. In that case the soft keyboard is not hidden from here.
                        if (plugin.inputTarget.type == 4) {
                            plugin.notifyViewExited();
                        } else {
                            plugin.notifyViewExited();
                            plugin.inputMethodManager.hideSoftInputFromWindow(plugin.view.getApplicationWindowToken(), 0);
                        }
                        result.success(null);
                        break;
                    }
                    case "TextInput.show": {
                        TextInputPlugin plugin = (TextInputPlugin) ((ChannelHandler) inputMethodWrapper.delegate).target;
                        View view = plugin.view;
                        TextInputConfig textInputConfig = plugin.configuration;
                        InputMethodManager inputMethodManager = plugin.inputMethodManager;
                        // When there is no configuration, or its input kind is not 11, the view
                        // takes focus and the soft keyboard is shown. For kind 11, show instead
                        // exits the view and hides the keyboard.
                        if (textInputConfig == null || textInputConfig.inputType.kind != 11) {
                            view.requestFocus();
                            inputMethodManager.showSoftInput(view, 0);
                        } else {
                            plugin.notifyViewExited();
                            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        result.success(null);
                        break;
                    }
                    case "TextInput.sendAppPrivateCommand":
                        try {
                            JSONObject jsonObject = (JSONObject) arguments;
                            // Both "action" and "data" must be present or JSONException is thrown.
                            // An empty data string sends the command with a null bundle instead of
                            // an empty one.
                            String action = jsonObject.getString("action");
                            String data = jsonObject.getString("data");
                            Bundle bundle = null;
                            if (data != null && !data.isEmpty()) {
                                bundle = new Bundle();
                                bundle.putString("data", data);
                            }
                            TextInputPlugin plugin = (TextInputPlugin) ((ChannelHandler) inputMethodWrapper.delegate).target;
                            plugin.inputMethodManager.sendAppPrivateCommand(plugin.view, action, bundle);
                            result.success(null);
                        } catch (JSONException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    case "TextInput.setEditableSizeAndTransform":
                        try {
                            // Needs width, height and exactly 16 transform values; a shorter array
                            // throws JSONException and gets an error reply.
                            JSONObject jsonObject = (JSONObject) arguments;
                            double width = jsonObject.getDouble("width");
                            double height = jsonObject.getDouble("height");
                            JSONArray transformJson = jsonObject.getJSONArray("transform");
                            double[] transform = new double[16];
                            for (int i = 0; i < 16; i++) {
                                transform[i] = transformJson.getDouble(i);
                            }
                            ((ChannelHandler) inputMethodWrapper.delegate).setEditableSizeAndTransform(width, height, transform);
                            result.success(null);
                        } catch (JSONException e) {
                            result.error("error", e.getMessage(), null);
                        }
                        break;
                    case "TextInput.finishAutofillContext": {
                        ChannelHandler channelHandler = (ChannelHandler) inputMethodWrapper.delegate;
                        // The argument must be a Boolean: true commits the autofill session and
                        // false cancels it. Below API 26, or without an AutofillManager, the call
                        // only replies.
                        boolean shouldSave = ((Boolean) arguments).booleanValue();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            AutofillManager autofillManager = ((TextInputPlugin) channelHandler.target).autofillManager;
                            if (autofillManager != null) {
                                if (shouldSave) {
                                    autofillManager.commit();
                                } else {
                                    autofillManager.cancel();
                                }
                            }
                        }
                        result.success(null);
                        break;
                    }
                    case "TextInput.clearClient": {
                        TextInputPlugin plugin = (TextInputPlugin) ((ChannelHandler) inputMethodWrapper.delegate).target;
                        // After a virtual-display setPlatformViewClient, which makes the input
                        // target's type 3, clearClient only replies.
                        if (plugin.inputTarget.type != 3) {
                            plugin.editable.removeEditingStateListener(plugin);
                            plugin.notifyViewExited();
                            plugin.configuration = null;
                            plugin.updateAutofillConfiguration(null);
                            // Resets the plugin to an input target of type 1 with id 0. The
                            // editing-state listener is removed, and the configuration, autofill
                            // setup and client rect are cleared.
                            plugin.inputTarget = new InputTarget(1, 0);
                            plugin.lastClientRect = null;
                        }
                        result.success(null);
                        break;
                    }
                    case "TextInput.requestAutofill": {
                        ChannelHandler channelHandler = (ChannelHandler) inputMethodWrapper.delegate;
                        TextInputPlugin plugin = (TextInputPlugin) channelHandler.target;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Requires both an AutofillManager and an autofill configuration;
                            // otherwise it only replies. The virtual view id is the hash code of
                            // the configuration's autofill uniqueId.
                            if (plugin.autofillManager != null && plugin.autofillConfiguration != null) {
                                String uniqueId = plugin.configuration.autofill.uniqueId;
                                int[] location = new int[2];
                                View view = plugin.view;
                                view.getLocationOnScreen(location);
                                // lastClientRect is relative to the view, so it is shifted by the
                                // view's screen position. For example a view at (100, 200) moves
                                // (10, 20, 110, 60) to (110, 220, 210, 260).
                                Rect rect = new Rect(plugin.lastClientRect);
                                rect.offset(location[0], location[1]);
                                plugin.autofillManager.notifyViewEntered(view, uniqueId.hashCode(), rect);
                            }
                        }
                        result.success(null);
                        break;
                    }
                    default:
                        result.notImplemented();
                        break;
                }
            }
        }
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onSpeakResumed() {
    }

    /**
     * target must be a LottieView. The show events are reported only when the array is non-empty,
     * and that happens whether or not a listener exists.
     */
    public void sendLottieEvent(String eventName, JSONArray events) {
        ShowEvent showEvent = new ShowEvent();
        showEvent.type = 1;
        LottieView lottieView = (LottieView) this.target;
        showEvent.source = lottieView;
        if (events != null && events.length() > 0) {
            lottieView.reportShowEvents(showEvent, events);
        }
        // The JSON event is built and dispatched only when the view has an event listener. It
        // carries the Lottie URL under the key "uttieUrl".
        if (LottieView.getEventListener(lottieView) != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lottieEvent", true);
                jsonObject.put("uttieUrl", lottieView.lottieUrl);
                // Only the two recognized event names set "type", to "close" or "clickEvent". Any
                // other name dispatches an event without a type.
                if (TextUtils.equals("CSJCLOSE", eventName)) {
                    jsonObject.put("type", "close");
                } else if (TextUtils.equals("clickEvent", eventName)) {
                    jsonObject.put("type", "clickEvent");
                }
                showEvent.data = jsonObject;
                LottieView.getEventDispatcher(lottieView).dispatch(showEvent, lottieView, lottieView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a bufferingUpdate whose values are a list holding one range from 0 to the buffered
     * position. For example 5000 becomes [[0, 5000]]. target must be the EventSink.
     */
    public void sendBufferingUpdate(long bufferedPosition) {
        HashMap event = EventMaps.of("event", "bufferingUpdate");
        event.put("values", Collections.singletonList(Arrays.asList(new Number[]{0, Long.valueOf(bufferedPosition)})));
        ((EventSink) this.target).send(event);
    }

    /**
     * Sends an initialized event with the size and duration. rotationCorrection is added only when
     * non-zero, so a receiver must treat its absence as 0.
     */
    public void sendInitialized(int width, int height, int rotationCorrection, long duration) {
        HashMap event = EventMaps.of("event", "initialized");
        EventMaps.putInts(width, event, "width", height, "height");
        event.put("duration", Long.valueOf(duration));
        if (rotationCorrection != 0) {
            event.put("rotationCorrection", Integer.valueOf(rotationCorrection));
        }
        ((EventSink) this.target).send(event);
    }

    /**
     * Returns the path of a downscaled or recompressed copy, or the original path when nothing is
     * needed or the file can't be decoded. The first decode reads only the bounds, so no pixels
     * are loaded.
     */
    public String resizeImage(String imagePath, Double maxWidth, Double maxHeight, int imageQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        SizeFCompat sizeFCompat = new SizeFCompat(options.outWidth, options.outHeight);
        // An undecodable file reports -1 dimensions; the original path is returned unchanged.
        if (sizeFCompat.getWidth() == -1.0f || sizeFCompat.getHeight() == -1.0f) {
            return imagePath;
        }
        // With no size limits and quality 100 or more there is nothing to do, so the original is
        // returned.
        if (maxWidth == null && maxHeight == null && imageQuality >= 100) {
            return imagePath;
        }
        try {
            String[] split = imagePath.split("/");
            String fileName = split[split.length - 1];
            double width = sizeFCompat.getWidth();
            double height = sizeFCompat.getHeight();
            double aspectRatio = width / height;
            boolean hasMaxWidth = maxWidth != null;
            boolean hasMaxHeight = maxHeight != null;
            double targetWidth;
            // Each side is first capped to its rounded limit, never enlarged. A limit above the
            // image size leaves that side unchanged.
            if (hasMaxWidth) {
                targetWidth = Math.min(width, Math.round(maxWidth.doubleValue()));
            } else {
                targetWidth = width;
            }
            double targetHeight;
            if (hasMaxHeight) {
                targetHeight = Math.min(height, Math.round(maxHeight.doubleValue()));
            } else {
                targetHeight = height;
            }
            boolean shrinkWidth = hasMaxWidth && maxWidth.doubleValue() < width;
            boolean shrinkHeight = hasMaxHeight && maxHeight.doubleValue() < height;
            // Keep the aspect ratio when either side has to shrink.
            if (shrinkWidth || shrinkHeight) {
                double widthForHeight = targetHeight * aspectRatio;
                double heightForWidth = targetWidth / aspectRatio;
                if (heightForWidth > targetHeight) {
                    targetWidth = Math.round(widthForHeight);
                } else {
                    targetHeight = Math.round(heightForWidth);
                }
            }
            SizeFCompat targetSize = new SizeFCompat((float) targetWidth, (float) targetHeight);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            int requestedWidth = (int) targetSize.getWidth();
            int requestedHeight = (int) targetSize.getHeight();
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int sampleSize;
            // Picks the largest power-of-two sample size whose halved result still covers the
            // target. For 4000x3000 to 1000x750 the halves are 2000x1500: 1 passes, 2 passes
            // (1000, 750), 4 fails, so the size is 4. That decodes at 1000x750.
            if (outHeight <= requestedHeight && outWidth <= requestedWidth) {
                sampleSize = 1;
            } else {
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                for (sampleSize = 1; halfHeight / sampleSize >= requestedHeight && halfWidth / sampleSize >= requestedWidth; sampleSize *= 2) {
                }
            }
            decodeOptions.inSampleSize = sampleSize;
            Bitmap decoded = BitmapFactory.decodeFile(imagePath, decodeOptions);
            // A failed full decode falls back to the original path rather than throwing.
            if (decoded == null) {
                return imagePath;
            }
            // The sampled bitmap is then scaled to the exact target size. Its file name reuses the
            // last path segment of the original.
            File scaledFile = saveScaledBitmap(decoded, (double) targetSize.getWidth(), (double) targetSize.getHeight(), imageQuality, fileName);
            String scaledPath = scaledFile.getPath();
            // Exif metadata is copied onto the new file. A failure there is only logged, and the
            // scaled path is still returned.
            try {
                ImageSettings.copyExif(new ExifInterface(imagePath), new ExifInterface(scaledPath));
            } catch (Exception e) {
                Log.e("ImageResizer", "Error preserving Exif data on selected image: " + e);
            }
            return scaledFile.getPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * target must be the Activity whose cache directory receives the file, named "scaled_" plus
     * the original name. A second resize of a file with the same name overwrites the first.
     */
    public File saveScaledBitmap(Bitmap bitmap, Double width, Double height, int imageQuality, String fileName) throws IOException {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width.intValue(), height.intValue(), false);
        String scaledName = StringUtils.concat("/scaled_", fileName);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        // Bitmaps with alpha are written as PNG, where the quality value has no effect. All others
        // are written as JPEG at imageQuality. The file name keeps its original extension in
        // either case.
        if (scaledBitmap.hasAlpha()) {
            Log.d("ImageResizer", "image_picker: compressing is not supported for type PNG. Returning the image with original quality");
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        scaledBitmap.compress(compressFormat, imageQuality, byteArrayOutputStream);
        File file = new File(((Activity) this.target).getCacheDir(), scaledName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The whole compressed image is held in memory before a single write to the file.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(byteArrayOutputStream.toByteArray());
        fileOutputStream.close();
        return file;
    }

    /**
     * Binds a new Flutter text-input client to the TextInputPlugin in target.
     */
    public void setClient(int clientId, TextInputConfig textInputConfig) {
        TextInputPlugin plugin = (TextInputPlugin) this.target;
        // The order matters here. The plugin is removed as a listener of the old editable before
        // plugin.editable is replaced, and added to the new one only after every other field is
        // set.
        plugin.notifyViewExited();
        plugin.configuration = textInputConfig;
        // The input target becomes type 2 carrying the client id.
        plugin.inputTarget = new InputTarget(2, clientId);
        plugin.editable.removeEditingStateListener(plugin);
        CrashContextHolder autofill = textInputConfig.autofill;
        EditingState editingState = null;
        if (autofill != null) {
            // The new editable starts from the autofill editing value when the configuration has
            // autofill, and from null otherwise.
            editingState = autofill.editingValue;
        }
        plugin.editable = new ListenableEditingState(editingState, plugin.view);
        plugin.updateAutofillConfiguration(textInputConfig);
        // Setting restartInputPending forces updateEditingState to restart input on its next call.
        plugin.restartInputPending = true;
        if (plugin.inputTarget.type == 3) {
            plugin.inputConnectionLocked = false;
        }
        // The client rect is cleared until the next setEditableSizeAndTransform supplies one for
        // this client.
        plugin.lastClientRect = null;
        plugin.editable.addEditingStateListener(plugin);
    }

    /**
     * Converts the editable box, transformed by the 4x4 matrix in transform, into a screen-pixel
     * Rect stored as lastClientRect. Index 12, 13 and 15 hold the transformed origin's x, y and w.
     */
    public void setEditableSizeAndTransform(double width, double height, double[] transform) {
        TextInputPlugin plugin = (TextInputPlugin) this.target;
        double[] bounds = new double[4];
        // The transform counts as affine when it has no perspective terms: entries 3 and 7 are
        // zero and entry 15 is one.
        boolean isAffine = transform[3] == 0.0d && transform[7] == 0.0d && transform[15] == 1.0d;
        // bounds holds left, right, top and bottom, all starting at the transformed origin.
        // MinMax.inspect is then given the other three corners of the width by height box.
        bounds[0] = transform[12] / transform[15];
        bounds[1] = bounds[0];
        bounds[2] = transform[13] / transform[15];
        bounds[3] = bounds[2];
        MinMax minMax = new MinMax();
        minMax.affine = isAffine;
        minMax.transform = transform;
        minMax.bounds = bounds;
        minMax.inspect(width, 0.0d);
        minMax.inspect(width, height);
        minMax.inspect(0.0d, height);
        // Logical bounds are scaled by display density: left and top are truncated and right and
        // bottom are rounded up. For example a box spanning x 10 to 110 and y 20 to 60 at density
        // 2 becomes Rect(20, 40, 220, 120).
        float density = plugin.view.getContext().getResources().getDisplayMetrics().density;
        plugin.lastClientRect = new Rect((int) (bounds[0] * density), (int) (bounds[2] * density), (int) Math.ceil(bounds[1] * density), (int) Math.ceil(bounds[3] * density));
    }

    /**
     * Pushes a framework editing state into the plugin's editable. The IME is restarted when a
     * restart was already pending, or when the previous state had a composing region whose text
     * differs from the new one.
     */
    public void updateEditingState(EditingState editingState) {
        TextInputPlugin plugin = (TextInputPlugin) this.target;
        View view = plugin.view;
        // With no previous state, or no composing region in it (start below 0 or end not after
        // start), the flag stays as it was, so no restart happens unless one was pending.
        if (!plugin.restartInputPending) {
            EditingState lastState = plugin.lastKnownEditingState;
            if (lastState != null) {
                int start = lastState.composingStart;
                if (start >= 0) {
                    int end = lastState.composingEnd;
                    if (end > start) {
                        // Restart input unless the composing text is unchanged.
                        int length = end - start;
                        boolean composingChanged = true;
                        // A different composing length counts as a change. For example, previous
                        // "hello" composing 0 to 5 and new "hellp" composing 0 to 5 differ at
                        // index 4, so input restarts.
                        if (length == editingState.composingEnd - editingState.composingStart) {
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    composingChanged = false;
                                    break;
                                }
                                if (lastState.text.charAt(i + start) != editingState.text.charAt(i + editingState.composingStart)) {
                                    break;
                                }
                                i++;
                            }
                        }
                        plugin.restartInputPending = composingChanged;
                    }
                }
            }
        }
        // The new state is stored before it is handed on, so the next call compares against it.
        // The restart comes after plugin.editable has seen the state.
        plugin.lastKnownEditingState = editingState;
        plugin.editable.setEditingState(editingState);
        if (plugin.restartInputPending) {
            plugin.inputMethodManager.restartInput(view);
            plugin.restartInputPending = false;
        }
    }
}
