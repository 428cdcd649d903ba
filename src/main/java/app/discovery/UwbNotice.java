/*
 * Value pair of a token and a body string. equals and hashCode cover both fields, and toString
 * labels them FindingUwbNoticePresentation.
 */
package app.discovery;

public final class UwbNotice {
    public final String token;

    public final String body;

    public UwbNotice(String token, String body) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
        this.token = token;
        this.body = body;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UwbNotice)) {
            return false;
        }
        UwbNotice uwbNotice = (UwbNotice) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.token, uwbNotice.token)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.body, uwbNotice.body);
    }

    @Override
    public final int hashCode() {
        // Computes token times 31 plus body. For example, token "a" and body "b" give 97 * 31 + 98
        // = 3105.
        return this.body.hashCode() + ((this.token == null ? 0 : this.token.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "FindingUwbNoticePresentation(token=" + this.token + ", body=" + this.body + ")";
    }
}
