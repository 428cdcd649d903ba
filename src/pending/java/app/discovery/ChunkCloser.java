package app.discovery;

public final class ChunkCloser {
  public final PlaylistRangingSession session;

  public ChunkCloser(PlaylistRangingSession session) {
    this.session = session;
  }

  /**
   * The state is reset before the update is posted, so the posted update follows the reset.
   */
  public final void closeAll() {
    session.resetState();
    session.postUpdate();
  }
}
