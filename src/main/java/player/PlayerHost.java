package player;

import android.content.Context;

import mediautil.SessionIdHolder;

/**
 * The player whose audio session id DispatchTask (app.playback.dispatch) kind 23 generates.
 * Nothing in the tree constructs that kind: this is its payload type with the members it reads.
 */
public abstract class PlayerHost {
    public Context context;
    public SessionIdHolder audioSession;
}
