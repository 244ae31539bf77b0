/*
 * Sets up one focusable view, a FlutterEngine and a TextInputPlugin, then registers handlers for
 * the flutter/textinput and flutter/scribe method channels on the engine. Crash capture is
 * installed first, so the reporter context, crash settings and crash context assembly are in place
 * before the rest of onCreate can throw. The engine, the plugin and the key event handler stay in
 * public fields, which ChannelsTest reads to send calls and to inspect state.
 */
package app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import app.channel.ChannelHandler;

import crash.CrashContextAssembly;
import crash.CrashSettings;

import holder.CrashContextHolder;

import inputmethod.InputMethodWrapper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.editing.TextInputPlugin;

import messenger.ChannelMessenger;

import platform.ChannelMethodCodec;
import platform.PlatformChannel;

import report.CrashReporter;

import scribe.ScribeHandler;

import util.FileUtils;

public class MainActivity extends Activity {
    public FlutterEngine engine;
    public TextInputPlugin textInputPlugin;
    /**
     * ChannelsTest finds a CrashContextHolder here, named flutter/keyevent and holding this engine
     * as its messenger.
     */
    public ChannelHandler keyEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installCrashCapture();
        // The plugin and the scribe wrapper both get this view, and being focusable in touch mode
        // lets it hold focus for the input method.
        View view = new View(this);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        setContentView(view);
        engine = new FlutterEngine();
        InputMethodManager inputMethodManager = getSystemService(InputMethodManager.class);
        textInputPlugin = new TextInputPlugin(view, inputMethodManager, getSystemService(AutofillManager.class));
        // Calls on flutter/textinput reach the plugin through the nested handlers, and the wrapper
        // shares the plugin's InputMethodManager.
        new PlatformChannel(engine, "flutter/textinput", ChannelMethodCodec.INSTANCE, null).setHandler(
                new ChannelHandler(new InputMethodWrapper(inputMethodManager, new ChannelHandler(textInputPlugin, 5)), 4));
        new PlatformChannel(engine, "flutter/scribe", ChannelMethodCodec.INSTANCE, null).setHandler(
                new ChannelHandler(new ScribeHandler(new InputMethodWrapper(inputMethodManager, view)), 13));
        // The cast makes Java pick the constructor that takes a ChannelMessenger.
        new ChannelHandler((ChannelMessenger) engine);
        keyEvents = new ChannelHandler(engine);
    }

    /** Reports each uncaught exception, then hands it on to the handler that was there before. */
    private void installCrashCapture() {
        CrashReporter.getInstance().context = getApplicationContext();
        CrashSettings.current = new CrashSettings(FileUtils.getCrashRootDir(this));
        CrashContextHolder.crashContext = new CrashContextAssembly(getApplicationContext());
        ChannelHandler crashHandler = new ChannelHandler(getApplicationContext(), 6);
        // This handler is captured once here, and the finally block below hands each crash on to
        // it even when reporting throws.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                crashHandler.handleJavaCrash(0, thread, throwable);
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
