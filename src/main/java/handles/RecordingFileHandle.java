/*
 * A type that exists nowhere in the tree, declared under the name DispatchCallable kind 0 uses (an
 * unconstructed kind) with only the member that kind calls; its behaviour is left abstract. The
 * other recording version (RecordingOwner, NativeRecordingGate, RecordingStep, all left out) names
 * a fuller class under this name: whoever brings that version in writes its members here.
 */
package handles;

public abstract class RecordingFileHandle {
    public abstract boolean isActive();
}
