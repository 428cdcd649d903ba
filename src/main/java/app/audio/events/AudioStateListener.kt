package app.audio.events

/**
 * A listener that the record plugin's SCO audio monitor ([app.audio.AudioMonitor]) holds while the
 * Bluetooth SCO audio link connects and disconnects. ChannelHandler case 0 registers one.
 */
interface AudioStateListener
