/*
 * Runs FindingTokenCodec, the codec of the revocation journal's marker names
 * (r1.<64 hex key>.<24-char grant>.<8 hex expiry>): a key round-trips through format and parse,
 * an expiry beyond eight hex digits is refused, and each malformed name is refused.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindingTokenCodecTest {
    private static final String ACCOUNT = repeat("ab", 32);
    private static final String KEY = repeat("0123456789abcdef", 4);
    private static final String GRANT = "AZaz09_-AZaz09_-AZaz09_-";

    private static String repeat(String s, int n) {
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void keyRoundTripsWithPaddedExpiry() {
        RevocationKey key = new RevocationKey(ACCOUNT, KEY, GRANT, 0x3e8L);
        String name = FindingTokenCodec.format(key);
        assertEquals("r1." + KEY + "." + GRANT + ".000003e8", name);
        assertEquals(key, FindingTokenCodec.parse(ACCOUNT, name));

        // The largest expiry still fits the eight hex digits and comes back whole.
        RevocationKey last = new RevocationKey(ACCOUNT, KEY, GRANT, 0xffffffffL);
        assertEquals(0xffffffffL, FindingTokenCodec.parse(ACCOUNT, FindingTokenCodec.format(last)).expiry);
        // An expiry that eight hex digits can't carry is refused before it is ever formatted.
        assertThrows(IllegalArgumentException.class,
                () -> new RevocationKey(ACCOUNT, KEY, GRANT, 0x100000000L));
        assertThrows(IllegalArgumentException.class, () -> new RevocationKey(ACCOUNT, KEY, GRANT, -1L));
    }

    @Test
    public void malformedNamesAreRefused() {
        String good = "r1." + KEY + "." + GRANT + ".000003e8";
        String[] bad = {
            "r2." + KEY + "." + GRANT + ".000003e8",                    // other version
            "r1." + KEY.toUpperCase() + "." + GRANT + ".000003e8",      // uppercase key
            "r1." + KEY.substring(1) + "." + GRANT + ".000003e8",       // 63-digit key
            "r1." + KEY + "." + GRANT.substring(1) + ".000003e8",       // 23-char grant
            "r1." + KEY + "." + GRANT.replace('_', '+') + ".000003e8",  // grant outside base64url
            "r1." + KEY + "." + GRANT + ".3e8",                         // unpadded expiry
            "r1." + KEY + "." + GRANT + ".1000003e8",                   // nine-digit expiry
            "r1." + KEY + "." + GRANT,                                  // no expiry
            good + "\n",                                                // trailing text
            "../" + good,                                               // a path, not a name
        };
        for (String name : bad) {
            assertThrows(name, IllegalArgumentException.class,
                    () -> FindingTokenCodec.parse(ACCOUNT, name));
        }
        // The account is checked too: a name is read only for a 64-hex account.
        assertThrows(IllegalArgumentException.class, () -> FindingTokenCodec.parse("alice", good));
    }
}
