// Stands in for the local_auth Flutter plugin: the result of an authentication (no member is called).
package io.flutter.plugins.localauth;

public final class AuthResult {
}
