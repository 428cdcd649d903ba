/*
 * A type that exists nowhere in the tree and whose library cannot be identified, declared under
 * the name ResultDispatcher kind 8 uses (an unconstructed kind; ActionDispatcher kind 10 is its
 * twin), with only the members those kinds use; the behaviour is left abstract.
 */
package app.discovery;

import java.util.List;

import kotlin.jvm.internal.Ref;

public abstract class ServiceRequest {
    /**
     * Takes the discovered services' uuids, or null when discovery failed; flag is the request's
     * captured BooleanRef.
     */
    public abstract void deliverServices(Ref.BooleanRef flag, List serviceUuids);
}
