package app.discovery;

public final class ChunkCloser {
  public final PlaylistRangingSession session;
  /** The same session, under the name the ranging callbacks read. */
  public final PlaylistRangingSession owner;

  public ChunkCloser(PlaylistRangingSession session) {
    this.session = session;
    this.owner = session;
  }

  /**
   * The state is reset before the update is posted, so the posted update follows the reset.
   */
  public final void closeAll() {
    session.resetState();
    session.postUpdate();
  }

  /** The name under which the UWB ranging callbacks drop a session. */
  public final void clear() {
    closeAll();
  }
}
