/*
 * An immutable value that pairs a nullable token with a required body. Its equality, hash and text
 * form all depend on both fields, and the constructor rejects a null body.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;

public final /* data */ class FindingNotice {
    public final String body;
    public final String token;

    public FindingNotice(String token, String body) {
        Intrinsics.checkNotNullParameter(body, "body");
        this.token = token;
        this.body = body;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FindingNotice)) {
            return false;
        }
        FindingNotice findingNoticePresentation = (FindingNotice) other;
        return Intrinsics.areEqual(this.token, findingNoticePresentation.token) && Intrinsics.areEqual(this.body, findingNoticePresentation.body);
    }

    public final int hashCode() {
        // Computed as 31 times the token hash plus the body hash, with a null token counting as 0;
        // for example, a null token with body "x" hashes to "x".hashCode().
        return this.body.hashCode() + ((this.token == null ? 0 : this.token.hashCode()) * 31);
    }

    public final String toString() {
        return "FindingUwbNoticePresentation(token=" + this.token + ", body=" + this.body + ')';
    }
}
