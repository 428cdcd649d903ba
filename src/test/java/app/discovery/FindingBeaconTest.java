/*
 * Runs the beacon notice (job 27) on the finding channel from the program's start: prepareBeacon
 * puts the notice's title, text and key into the discovery service's notification 888 and answers
 * prepared once it is seen there; the notice tick, ten seconds on, ends a notice whose notification
 * is gone and sends beaconEnded to Dart; closeBeacon reposts 888 without the notice, answers
 * closed and restarts the discovery service, where a new notice can be shown. Then the confirmation's refusal when notifications are switched off.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import fr.talremex.nonetchat.DiscoveryService;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class})
public class FindingBeaconTest extends FindingHost {
    static final Object[] NOTICE = {"key", "beacon-7", "title", "Beacon on", "text", "Nearby finders can see this phone"};

    @Test
    public void beaconIsShownEndedByTheTickWhenItsNotificationGoesAndClosed() throws Exception {
        Map<String, Object> prepared = ok("prepareBeacon", NOTICE);
        assertEquals(true, prepared.get("prepared"));
        assertEquals(1, prepared.get("version"));
        assertEquals("beacon-7", prepared.get("key"));
        Notification shown = posted(888, null);
        assertEquals("Beacon on", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nearby finders can see this phone", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("beacon-7", shown.extras.getString("nonetBeaconNotice"));

        // The user swipes the notification away; the next tick finds no notice and ends it.
        manager().cancel(888);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Map<String, Object> ended = lastToDart("beaconEnded");
        assertEquals(true, ended.get("retired"));
        assertEquals("beacon-7", ended.get("key"));
        assertEquals(HOST, ended.get("host"));

        shadowOf(host.app()).clearStartedServices();
        Map<String, Object> closed = ok("closeBeacon", "key", "beacon-7");
        assertEquals(true, closed.get("closed"));
        assertEquals(ACCOUNT, closed.get("account"));
        // The service's notification is back without the notice; the closed notice is detached and
        // the discovery service is started again, where a new notice can be shown.
        assertNull(posted(888, null).extras.getString("nonetBeaconNotice"));
        assertEquals(DiscoveryService.class.getName(), shadowOf(host.app()).getNextStartedService().getComponent().getClassName());
        host.step("service fr.talremex.nonetchat.DiscoveryService");
        assertEquals(true, ok("prepareBeacon", NOTICE).get("prepared"));
    }

    @Test
    public void beaconIsUnconfirmedWhileNotificationsAreOff() throws Exception {
        shadowOf(manager()).setNotificationsEnabled(false);
        MethodReply reply = call("prepareBeacon", NOTICE);
        assertEquals(MethodReply.Kind.ERROR, reply.kind);
        assertEquals("UNAVAILABLE", reply.errorCode);
        assertEquals("Beacon notice unconfirmed", reply.errorMessage);
    }
}
