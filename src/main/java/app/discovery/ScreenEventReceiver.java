/*
 * On every broadcast it receives, ends the plugin's stale searches unless the plugin reports that
 * it is ready.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenEventReceiver extends BroadcastReceiver {
  public final FindingPlugin service;

  public ScreenEventReceiver(FindingPlugin service) {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    FindingPlugin plugin = this.service;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "intent");
    // If isReady itself throws, the stale searches are ended anyway, so a failed check leans
    // toward cleanup.
    try {
      FindingPlugin instance = FindingPlugin.INSTANCE;
      if (!plugin.isReady()) {
        plugin.endStaleSearches();
      }
    } catch (Exception exception) {
      FindingPlugin instance = FindingPlugin.INSTANCE;
      plugin.endStaleSearches();
    }
  }}
