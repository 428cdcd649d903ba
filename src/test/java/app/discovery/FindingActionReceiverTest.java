/*
 * Runs FindingActionReceiver from the program's start: with a ring shown by the finding channel, a
 * fr.talremex.nonetchat.FINDING_ACTION broadcast carrying the ring's token, host, verb "stop" and
 * its data URI ends the ring (its notification goes and Dart hears "stop"); one with a foreign
 * host leaves it.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import fr.talremex.nonetchat.AppHost;
import fr.talremex.nonetchat.FindingActionReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class})
public class FindingActionReceiverTest extends FindingHost {
    @Test
    public void stopActionEndsTheRing() throws Exception {
        Object[] ring = finding("A", "cd", 7);
        ok("prepareRing", concat(ring, "title", "Phone", "body", "Ringing", "stop", "Stop", "revoke", "Revoke"));
        send("Other_".repeat(4));
        assertNotNull(posted(890, null));
        send(HOST);
        assertNull(posted(890, null));
        assertEquals("A".repeat(24), lastToDart("stop").get("token"));
    }

    private void send(String from) throws Exception {
        Intent intent = new Intent("fr.talremex.nonetchat.FINDING_ACTION")
                .setComponent(new ComponentName(host.app(), FindingActionReceiver.class))
                .setData(Uri.parse("nonetchat-finding://" + HOST + "/" + "A".repeat(24) + "/stop"))
                .putExtra("token", "A".repeat(24))
                .putExtra("host", from)
                .putExtra("verb", "stop");
        host.app().sendBroadcast(intent);
        AppHost.waitFor(200);
    }
}
