/*
 * Immutable value describing an installed package file: its path, version name and code,
 * certificate SHA-256 string, and the device, inode and length of the file. Equality and hashing
 * cover all seven fields. Two descriptors therefore match only when the file identity, the version
 * and the certificate all agree. Only versionName may be null in the hash.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledPackageDescriptor {
   public final String path;
   public final String versionName;
   public final long versionCode;
   public final String certificateSha256;
   /**
    * device, inode and length form the same trio held by InstalledPackageIdentity.
    */
   public final long device;
   public final long inode;
   public final long length;

   public InstalledPackageDescriptor(String path, String versionName, long versionCode, String certificateSha256, long device, long inode, long length) {
      this.path = path;
      this.versionName = versionName;
      this.versionCode = versionCode;
      this.certificateSha256 = certificateSha256;
      this.device = device;
      this.inode = inode;
      this.length = length;
   }

   @Override
   public String toString() {
      return "InstalledPackageDescriptor(path=" + this.path + ", versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", certificateSha256=" + this.certificateSha256 + ", device=" + this.device + ", inode=" + this.inode + ", length=" + this.length + ")";
   }

   @Override
   public int hashCode() {
      int result = this.path.hashCode();
      result = result * 31 + (this.versionName == null ? 0 : this.versionName.hashCode());
      result = result * 31 + Long.hashCode(this.versionCode);
      // path and certificateSha256 are hashed without a null check, so both must be non-null for
      // hashCode to work.
      result = result * 31 + this.certificateSha256.hashCode();
      result = result * 31 + Long.hashCode(this.device);
      result = result * 31 + Long.hashCode(this.inode);
      return result * 31 + Long.hashCode(this.length);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof InstalledPackageDescriptor)) {
         return false;
      } else {
         InstalledPackageDescriptor descriptor = (InstalledPackageDescriptor)other;
         // Intrinsics.areEqual accepts null on either side, so equals does not throw on a null
         // field.
         if (!Intrinsics.areEqual(this.path, descriptor.path)) {
            return false;
         } else if (!Intrinsics.areEqual(this.versionName, descriptor.versionName)) {
            return false;
         } else if (this.versionCode != descriptor.versionCode) {
            return false;
         } else if (!Intrinsics.areEqual(this.certificateSha256, descriptor.certificateSha256)) {
            return false;
         } else if (this.device != descriptor.device) {
            return false;
         } else if (this.inode != descriptor.inode) {
            return false;
         } else {
            return this.length == descriptor.length;
         }
      }
   }
}
