/*
 * The record plugin's channel side that ChannelHandler case 0 answers for: it holds the SCO audio
 * monitor that a listener is registered on before the call is answered.
 */
package app.channel;

import app.audio.AudioMonitor;

public final class AudioChannel {
    public AudioMonitor monitor;
}
