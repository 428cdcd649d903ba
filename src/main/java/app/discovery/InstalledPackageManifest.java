/*
 * An immutable value holding five facts about an installed package: version name, version code,
 * byte length, content SHA-256 and signing-certificate SHA-256. Equality, hashing and the string
 * form each read all five fields. The constructor passes the two hash strings to
 * Intrinsics.checkNotNullParameter before storing anything.
 */
package app.discovery;

public final class InstalledPackageManifest {
    public final String versionName;
    public final long versionCode;
    public final long length;
    public final String sha256;
    public final String certificateSha256;

    public InstalledPackageManifest(String versionName, long versionCode, long length, String sha256, String certificateSha256) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sha256, "sha256");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(certificateSha256, "certificateSha256");
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.length = length;
        this.sha256 = sha256;
        this.certificateSha256 = certificateSha256;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstalledPackageManifest)) {
            return false;
        }
        InstalledPackageManifest installedPackageManifest = (InstalledPackageManifest) obj;
        // versionName and the two hash strings are compared through Intrinsics.areEqual, while
        // versionCode and length are compared with ==. Any single difference returns false.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.versionName, installedPackageManifest.versionName)) {
            return false;
        }
        if (this.versionCode == installedPackageManifest.versionCode && this.length == installedPackageManifest.length && kotlin.jvm.internal.Intrinsics.areEqual(this.sha256, installedPackageManifest.sha256) && kotlin.jvm.internal.Intrinsics.areEqual(this.certificateSha256, installedPackageManifest.certificateSha256)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash starts from versionName's hash times 31. It then folds in versionCode, length
        // and sha256, each with factor 31, and adds certificateSha256's
        // hash last. The fields that equals compares are the ones that feed the hash.
        return this.certificateSha256.hashCode() + (this.sha256.hashCode() + (Long.hashCode(this.length) + (Long.hashCode(this.versionCode) + (this.versionName == null ? 0 : this.versionName.hashCode()) * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        String versionName = this.versionName;
        long versionCode = this.versionCode;
        long length = this.length;
        String sha256 = this.sha256;
        String certificateSha256 = this.certificateSha256;
        // Fields are appended in declaration order, for example
        // InstalledPackageManifest(versionName=1.0, versionCode=3, length=2048, sha256=...,
        // certificateSha256=...).
        StringBuilder sb = new StringBuilder("InstalledPackageManifest(versionName=");
        sb.append(versionName);
        sb.append(", versionCode=");
        sb.append(versionCode);
        sb.append(", length=");
        sb.append(length);
        sb.append(", sha256=");
        sb.append(sha256);
        sb.append(", certificateSha256=");
        sb.append(certificateSha256);
        sb.append(")");
        return sb.toString();
    }
}
