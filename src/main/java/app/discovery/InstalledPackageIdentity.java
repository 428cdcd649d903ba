/*
 * Immutable file identity made of device, inode and length, with equality and hashing over all
 * three values. InstalledPackageDescriptor carries the same three values, so an identity can be
 * compared with that part of a descriptor field by field. equals itself only accepts another
 * InstalledPackageIdentity.
 */
package app.discovery;

public final class InstalledPackageIdentity {
   public final long device;
   public final long inode;
   public final long length;

   public InstalledPackageIdentity(long device, long inode, long length) {
      this.device = device;
      this.inode = inode;
      this.length = length;
   }

   @Override
   public String toString() {
      return "InstalledPackageIdentity(device=" + this.device + ", inode=" + this.inode + ", length=" + this.length + ")";
   }

   @Override
   public int hashCode() {
      int result = Long.hashCode(this.device);
      result = result * 31 + Long.hashCode(this.inode);
      return result * 31 + Long.hashCode(this.length);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof InstalledPackageIdentity)) {
         return false;
      } else {
         InstalledPackageIdentity identity = (InstalledPackageIdentity)other;
         if (this.device != identity.device) {
            return false;
         } else if (this.inode != identity.inode) {
            return false;
         } else {
            return this.length == identity.length;
         }
      }
   }
}
