/*
 * Builds SESSION_VISIBILITY, an int table indexed by SessionVisibility position, with 1 at index
 * 0, 2 at index 1 and 0 for any later constant.
 */
package app.discovery;

public abstract class EnumSwitchMap {
  public static final int[] SESSION_VISIBILITY;

  static {
    int[] visibilityOrdinals = new int[SessionVisibility.values().length];
    // Each store sits in its own NoSuchFieldError catch, so a missing constant leaves that slot at
    // 0 instead of failing class setup.
    try {
      visibilityOrdinals[0] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      SessionVisibility visibility = SessionVisibility.PRIVATE;
      visibilityOrdinals[1] = 2;
    } catch (NoSuchFieldError e) {
    }
    SESSION_VISIBILITY = visibilityOrdinals;
    int[] retentionOrdinals = new int[RetentionMode.values().length];
    try {
      retentionOrdinals[0] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      RetentionMode retention = RetentionMode.RETAINED_UI;
      retentionOrdinals[1] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      RetentionMode retention = RetentionMode.RETAINED_UI;
      retentionOrdinals[2] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
