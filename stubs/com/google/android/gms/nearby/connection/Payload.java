// Stands in for play-services-nearby (not served): a payload received from an endpoint (the callers only pass it on).
package com.google.android.gms.nearby.connection;

public class Payload {
}
