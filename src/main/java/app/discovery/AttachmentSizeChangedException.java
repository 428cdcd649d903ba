/*
 * An IOException with a fixed message, raised for an attachment whose size changed.
 */
package app.discovery;

import java.io.IOException;

public final class AttachmentSizeChangedException extends IOException {
   public AttachmentSizeChangedException() {
      super("Attachment size changed");
   }
}
