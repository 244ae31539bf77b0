/*
 * Each test starts the activity and sends JSON method calls on the text input, scribe and
 * navigation channels. It checks the encoded replies together with the plugin fields and keyboard
 * visibility that the calls change. Replies are compared as text: [value] for success, [code,
 * message, details] for an error, and null when the method is not implemented.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.inputmethod.InputMethodManager;

import holder.CrashContextHolder;

import io.flutter.plugin.editing.TextInputPlugin;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the Dart side: each call goes as JSON bytes through the engine stand-in of a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Spliced into every setClient call, so TextInputConfig.fromJson always builds an autofill
     * holder with id "email".
     */
    private static final String AUTOFILL = "\"autofill\":{\"uniqueIdentifier\":\"email\","
            + "\"editingValue\":{\"text\":\"\",\"composingBase\":-1,\"composingExtent\":-1}}";
    private MainActivity activity;

    @Before
    public void start() {
        // setupActivity runs the activity through create, start and resume, so the channels are
        // registered before any test sends a call.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private String call(String channel, String method, String args) {
        // args is inserted as raw JSON, so callers pass "null" or quoted strings. For example,
        // call("flutter/scribe", "Scribe.isFeatureAvailable", "null") sends
        // {"method":"Scribe.isFeatureAvailable","args":null}.
        String message = "{\"method\":\"" + method + "\",\"args\":" + args + "}";
        byte[] reply = activity.engine.deliver(channel, message.getBytes(StandardCharsets.UTF_8));
        // A null reply stays Java null rather than becoming the text "null", which lets tests tell
        // an unimplemented method from success(null).
        String answer = reply == null ? null : new String(reply, StandardCharsets.UTF_8);
        System.out.println(channel + " " + method + " -> " + answer);
        return answer;
    }

    private String setClient(String inputType) {
        // The arguments are a two-element array: 1, then the config object.
        return call("flutter/textinput", "TextInput.setClient",
                "[1,{\"inputType\":{\"name\":\"" + inputType + "\"}," + AUTOFILL + "}]");
    }

    private boolean keyboardShown() {
        // Robolectric's shadow records the show and hide requests made to the InputMethodManager.
        return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    @Test
    public void eachChannelAnswersAtStart() {
        // "[null]" is the success envelope of a null result.
        assertEquals("[null]", setClient("TextInputType.text"));
        assertEquals("[false]", call("flutter/scribe", "Scribe.isFeatureAvailable", "null"));
        assertEquals("[false]", call("flutter/scribe", "Scribe.isStylusHandwritingAvailable", "null"));
        assertEquals("[null]", call("flutter/scribe", "Scribe.startStylusHandwriting", "null"));
        assertEquals("[null]", call("flutter/navigation", "pushRoute", "\"/home\""));
        CrashContextHolder keyEvents = (CrashContextHolder) activity.keyEvents.target;
        assertEquals("flutter/keyevent", keyEvents.name);
        assertSame(activity.engine, keyEvents.messenger);
    }

    @Test
    public void textInputKeepsTheClientStateAndKeyboard() {
        TextInputPlugin plugin = activity.textInputPlugin;
        setClient("TextInputType.text");
        // setClient sets the plugin's input target type to 2, and the test checks it.
        assertEquals(2, plugin.inputTarget.type);
        assertEquals("email", plugin.autofillConfiguration.uniqueId);
        assertEquals("[null]", call("flutter/textinput", "TextInput.setEditingState",
                "{\"text\":\"hello\",\"composingBase\":0,\"composingExtent\":5}"));
        assertEquals("hello", plugin.lastKnownEditingState.text);
        // Checks that the editable holds the same state object as lastKnownEditingState.
        assertSame(plugin.lastKnownEditingState, plugin.editable.state);
        assertFalse(plugin.restartInputPending);
        call("flutter/textinput", "TextInput.show", "null");
        assertTrue(keyboardShown());
        call("flutter/textinput", "TextInput.hide", "null");
        assertFalse(keyboardShown());
        // A 100x40 box moved by (10, 20) at the activity's density.
        assertEquals("[null]", call("flutter/textinput", "TextInput.setEditableSizeAndTransform",
                "{\"width\":100,\"height\":40,\"transform\":[1,0,0,0,0,1,0,0,0,0,1,0,10,20,0,1]}"));
        float density = activity.getResources().getDisplayMetrics().density;
        // Left and top are truncated and right and bottom rounded up. At density 1 this gives
        // Rect(10, 20, 110, 60), and at density 2 it gives Rect(20, 40, 220, 120).
        assertEquals(new Rect((int) (10 * density), (int) (20 * density),
                (int) Math.ceil(110 * density), (int) Math.ceil(60 * density)), plugin.lastClientRect);
        assertEquals("[null]", call("flutter/textinput", "TextInput.requestAutofill", "null"));
        assertEquals("[null]", call("flutter/textinput", "TextInput.sendAppPrivateCommand",
                "{\"action\":\"go\",\"data\":\"x\"}"));
        assertEquals("[null]", call("flutter/textinput", "TextInput.finishAutofillContext", "true"));
        assertEquals("[null]", call("flutter/textinput", "TextInput.clearClient", "null"));
        // clearClient sets the target type to 1 and clears the configuration.
        assertEquals(1, plugin.inputTarget.type);
        assertNull(plugin.configuration);
        assertEquals("[null]", call("flutter/textinput", "TextInput.setPlatformViewClient",
                "{\"platformViewId\":7,\"usesVirtualDisplay\":true}"));
        // A platform view client sets type 3 and keeps the view id.
        assertEquals(3, plugin.inputTarget.type);
        assertEquals(7, plugin.inputTarget.id);
    }

    @Test
    public void showHidesTheKeyboardForInputTypeNone() {
        // Before any client is set, show makes the keyboard visible.
        call("flutter/textinput", "TextInput.show", "null");
        assertTrue(keyboardShown());
        setClient("TextInputType.none");
        assertEquals(11, activity.textInputPlugin.configuration.inputType.kind);
        call("flutter/textinput", "TextInput.show", "null");
        // With kind 11, a second show hides the keyboard instead.
        assertFalse(keyboardShown());
    }

    @Test
    public void malformedArgumentsGetTheErrorEnvelope() {
        // The code "error" and the message from TextInputConfig.fromJson are checked exactly, with
        // null details.
        assertEquals("[\"error\",\"No such TextInputType: TextInputType.bogus\",null]", setClient("TextInputType.bogus"));
        // A transform with three entries fails, and only the start of the error envelope is
        // checked.
        assertTrue(call("flutter/textinput", "TextInput.setEditableSizeAndTransform",
                "{\"width\":1,\"height\":1,\"transform\":[1,0,0]}").startsWith("[\"error\","));
        // An unknown method gets no reply bytes at all.
        assertNull(call("flutter/textinput", "TextInput.unknown", "null"));
    }
}
