/*
 * Converts between a FindingRecord and a text token of the form r1.key.grant.size, where size is
 * written in hex. parseToken takes the prefix from its caller and the other three fields from the
 * token. formatToken writes those fields back and leaves the prefix out.
 */
package app.discovery;

import java.util.List;

import kotlin.text.Regex;

public abstract class TokenCodec {
   public static final Regex VERSION_PATTERN = new Regex("^r1\\.[0-9a-f]{64}\\.[A-Za-z0-9_-]{24}\\.[0-9a-f]{8}$");

   public static final FindingRecord parseToken(String prefix, String name) {
      // The pattern requires 64 lowercase hex digits for key, 24 letters, digits, '_' or '-' for
      // grant, and exactly 8 hex digits for size. Fields 1 to 3 read below therefore always exist.
      if (!VERSION_PATTERN.matches(name)) {
         throw new IllegalArgumentException("Failed requirement.");
      } else {
         List parts = kotlin.text.StringsKt.split(name, new char[]{'.'}, false, 0);
         Object digestPattern = FindingRecord.HEX_DIGEST_PATTERN;
         String key = (String)parts.get(1);
         String grant = (String)parts.get(2);
         String size = (String)parts.get(3);
         kotlin.text.CharsKt.checkRadix(16);
         // Size is parsed as base 16, so 000003e8 gives 1000.
         return new FindingRecord(prefix, key, grant, Long.parseLong(size, 16));
      }
   }

   public static final String formatToken(FindingRecord value) {
      String key = value.key;
      String grant = value.grant;
      long sizeBytes = value.sizeBytes;
      kotlin.text.CharsKt.checkRadix(16);
      // Example: 1000 becomes 3e8, which the loop below pads to 000003e8.
      String hex = Long.toString(sizeBytes, 16);
      // Left-pad the size to eight hex digits.
      CharSequence padded;
      if (8 <= hex.length()) {
         padded = hex.subSequence(0, hex.length());
      } else {
         StringBuilder builder = new StringBuilder(8);
         int missing = 8 - hex.length();
         for (int i = 1; i <= missing; i++) {
            builder.append('0');
         }
         builder.append((CharSequence)hex);
         padded = builder;
      }
      return "r1." + key + "." + grant + "." + padded.toString();
   }
}
