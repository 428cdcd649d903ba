package app.common;

import app.discovery.FeedbackManager;
import app.discovery.PeerIntent;
import app.discovery.RecordingKey;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

/**
 * Three values captured by a recording, preview or inspection call for the work it starts: the
 * handler, the parsed request and the call's key.
 */
public final class CapturedArgs {
    public final Object first;
    public final Object second;
    public final Object third;

    public CapturedArgs(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** Creates the output file of a local recording captured as (handler, request, key). */
    public RecordingOwnedFile createFile() throws java.io.IOException {
        FeedbackManager handler = (FeedbackManager) first;
        PeerIntent request = (PeerIntent) second;
        RecordingKey key = (RecordingKey) third;
        return new RecordingOwnedFile(handler.getContext(), request.account, key.fileId, request.path,
                "audioVideo".equals(key.kind), request.budget, request.descriptor, false, 0L);
    }
}
