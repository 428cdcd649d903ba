/*
 * Converts between a RevocationKey and a text token of four dot-separated parts: the prefix r1, a
 * 64-digit lowercase hex key, a 24-character grant of letters, digits, underscore or hyphen, and
 * an 8-digit lowercase hex expiry. parse checks the whole string against PATTERN before splitting
 * it, and format builds the same layout back from the key's fields.
 */
package app.discovery;

import java.util.List;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class FindingTokenCodec {
   public static final Regex PATTERN = new Regex("^r1\\.[0-9a-f]{64}\\.[A-Za-z0-9_-]{24}\\.[0-9a-f]{8}$");

   public static RevocationKey parse(String source, String name) {
      if (!PATTERN.matches(name)) {
         throw new IllegalArgumentException("Failed requirement.");
      }
      // Because PATTERN matched, the split yields exactly four parts, with the prefix at index 0.
      List parts = StringsKt.split(name, new char[]{'.'}, false, 0);
      String key = (String) parts.get(1);
      String grant = (String) parts.get(2);
      String expiryHex = (String) parts.get(3);
      CharsKt.checkRadix(16);
      // Eight hex digits fit in a long, so the parsed expiry is non-negative and at most ffffffff.
      long expiry = Long.parseLong(expiryHex, 16);
      return new RevocationKey(source, key, grant, expiry);
   }

   public static String format(RevocationKey value) {
      String key = value.key;
      String grant = value.grant;
      long expiry = value.expiry;
      CharsKt.checkRadix(16);
      String hex = Long.toString(expiry, 16);
      CharSequence padded;
      // Left-pads the hex expiry with zeros to eight digits, e.g. 255 becomes ff and then
      // 000000ff; a value already eight or more digits long is kept whole.
      if (8 <= hex.length()) {
         padded = hex.subSequence(0, hex.length());
      } else {
         StringBuilder builder = new StringBuilder(8);
         int missing = 8 - hex.length();
         int count = 1;
         if (1 <= missing) {
            while(true) {
               builder.append('0');
               if (count == missing) {
                  break;
               }

               ++count;
            }
         }

         builder.append((CharSequence)hex);
         padded = (CharSequence)builder;
      }

      String expiryText = padded.toString();
      return "r1." + key + '.' + grant + '.' + expiryText;
   }
}
