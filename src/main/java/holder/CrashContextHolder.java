/*
 * One type serves two uses. Each constructor fills only its own group of fields (channel or
 * autofill), and the other group stays null. A static slot also holds the crash context assembly
 * shared by crash reporting.
 */
package holder;

import crash.CrashContextAssembly;

import messenger.ChannelMessenger;

import platform.ChannelMessageCodec;

import textinput.EditingState;

/** A named message channel, or the autofill part of a text input config. */
public final class CrashContextHolder {
    /**
     * Static, and set once by MainActivity when crash capture is installed.
     */
    public static CrashContextAssembly crashContext;
    public ChannelMessenger messenger;
    public String name;
    public ChannelMessageCodec codec;
    public String uniqueId;
    public EditingState editingValue;

    public CrashContextHolder(ChannelMessenger messenger, String name, ChannelMessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * TextInputConfig.fromJson uses this constructor to build the autofill part.
     */
    public CrashContextHolder(String uniqueId, EditingState editingValue) {
        this.uniqueId = uniqueId;
        this.editingValue = editingValue;
    }
}
