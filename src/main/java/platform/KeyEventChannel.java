/*
 * A ChannelMessenger subtype that adds no methods.
 */
package platform;

import messenger.ChannelMessenger;

public interface KeyEventChannel extends ChannelMessenger {
}
