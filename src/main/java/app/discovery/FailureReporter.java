/*
 * When invoke() runs, looks up the "failure" string in the entry's labels and passes it with the
 * entry to NotificationController.refreshNotification. kind picks a branch, but both branches do
 * the same work, and invoke() always returns Unit.INSTANCE.
 */
package app.discovery;

public final class FailureReporter implements kotlin.jvm.functions.Function0 {
  public final int kind;
  public final NotificationController owner;
  public final NotificationEntry call;

  public FailureReporter(NotificationController owner, NotificationEntry call, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.call = call;
  }

  @Override
  @lombok.SneakyThrows
  public final Object invoke() {
    switch (kind) {
      case 0: {
        NotificationEntry entry = call;
        String string = entry.labels.getString("failure");
        owner.refreshNotification(entry, string);
        break;
      }
      default: {
        NotificationEntry entry = call;
        String string2 = entry.labels.getString("failure");
        owner.refreshNotification(entry, string2);
        break;
      }
    }
    return kotlin.Unit.INSTANCE;
  }
}
