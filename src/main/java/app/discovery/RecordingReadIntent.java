/*
 * Immutable value describing a recording read: path, account, binding, budget, descriptor, byte
 * count and a hex SHA-256 digest, with field-by-field equality and hashing.
 */
package app.discovery;

public final class RecordingReadIntent {
    public final String path;
    public final String account;
    public final String binding;
    public final long budget;
    public final int descriptor;
    public final long bytes;
    public final String sha256;
    /** The account folder, path, byte budget and lock descriptor under a preview's names. */
    public final String purpose;
    public final String fileName;
    public final long maxBytes;
    public final int mode;

    public RecordingReadIntent(String path, String account, String binding, long budget,
                         int descriptor, long bytes, String sha256) {
        this.path = path;
        this.account = account;
        this.binding = binding;
        this.budget = budget;
        this.descriptor = descriptor;
        this.bytes = bytes;
        this.sha256 = sha256;
        this.purpose = account;
        this.fileName = path;
        this.maxBytes = budget;
        this.mode = descriptor;
    }

    /**
     * Turns the first 64 hex characters of sha256 into 32 bytes, two characters per byte; for
     * example, "ff" parses to 255 and is stored as -1. A shorter string throws
     * StringIndexOutOfBoundsException, and a non-hex pair throws NumberFormatException.
     */
    public byte[] sha256Bytes() {
        var bytes = new byte[32];
        for (int index = 0; index < bytes.length; index++) {
            String substring = sha256.substring(index * 2, index * 2 + 2);
            bytes[index] = (byte) Integer.parseInt(substring, 16);
        }
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordingReadIntent that)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.path, that.path)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.account, that.account)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.binding, that.binding)) return false;
        if (this.budget != that.budget) return false;
        if (this.descriptor != that.descriptor) return false;
        if (this.bytes != that.bytes) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sha256, that.sha256)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields that equals compares, so equal intents hash alike.
        int result = path.hashCode();
        result = 31 * result + account.hashCode();
        result = 31 * result + binding.hashCode();
        result = 31 * result + Long.hashCode(budget);
        result = 31 * result + descriptor;
        result = 31 * result + Long.hashCode(bytes);
        result = 31 * result + sha256.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder response = new StringBuilder();
        // The printed label is OwnedRecordingReadIntent rather than the class name.
        response.append("OwnedRecordingReadIntent(path=");
        response.append(path);
        response.append(", account=");
        response.append(account);
        response.append(", binding=");
        response.append(binding);
        response.append(", budget=");
        response.append(budget);
        response.append(", descriptor=");
        response.append(descriptor);
        response.append(", bytes=");
        response.append(bytes);
        response.append(", sha256=");
        response.append(sha256);
        response.append(")");
        return response.toString();
    }
}
