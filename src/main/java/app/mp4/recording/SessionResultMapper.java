/*
 * Maps any completion value to the session's current status, ignoring the input.
 */
package app.mp4.recording;

import java.util.function.Function;

public final class SessionResultMapper implements Function {
    public final PreviewSession session;

    public SessionResultMapper(PreviewSession session) {
        this.session = session;
    }

    @Override
    public Object apply(Object result) {
        return session.buildStatus();
    }
}
