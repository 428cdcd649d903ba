/*
 * A type that exists nowhere in the tree and whose library cannot be identified, declared under
 * the name DispatchCallable kind 9 uses (an unconstructed kind), with only the members that kind uses; the
 * behaviour is left abstract.
 */
package checks;

public interface Condition {
    /** Whether the condition holds (a Boolean). */
    Object b();
}
