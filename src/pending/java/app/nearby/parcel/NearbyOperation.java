/*
 * Single-operation command object whose opCode, fixed at construction, picks what accept does with
 * a client and a TaskSource: resolve the task at once, stop the client first, or write a request
 * parcel to the client's service. The static instances cover opCodes 0 to 7. apply and onFailure
 * ignore opCode; apply sends a stop-discovery parcel and onFailure logs a warning.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.util.Log;

import app.callback.ErrorCallback;
import app.tasks.FailureListener;
import app.tasks.TaskSource;

public final class NearbyOperation implements com.google.android.gms.common.api.internal.RemoteCall, FileClosure, FailureListener, VibrationPatterns {
    public static final NearbyOperation OP_NULL_RESULT = new NearbyOperation(0);
    public static final NearbyOperation OP_TRUE_RESULT = new NearbyOperation(1);
    public static final NearbyOperation OP_STOP_AND_TRUE = new NearbyOperation(2);
    public static final NearbyOperation OP_STOP_AND_TRUE_ALT = new NearbyOperation(3);
    public static final NearbyOperation OP_SEND_REQUEST = new NearbyOperation(4);
    public static final NearbyOperation OP_SEND_PAYLOAD = new NearbyOperation(5);
    public static final NearbyOperation OP_CALLBACK_NULL = new NearbyOperation(6);
    public static final NearbyOperation OP_CALLBACK_SERVICE = new NearbyOperation(7);
    public static final com.google.android.gms.common.api.Api.ClientKey DEFAULT_RESULT_CALLBACK = new com.google.android.gms.common.api.Api.ClientKey();
    public static final ErrorCallback DEFAULT_ERROR_CALLBACK = new ErrorCallback(5);
    /**
     * Chooses the branch in accept; values 0 to 7 appear in the static instances, and 9 is handled
     * as well.
     */
    public final int opCode;

    public NearbyOperation(int i) {
        this.opCode = i;
    }

    @Override
    public final void onFailure(Exception exc) {
        Log.w("NearbyConnections", "Failed to start discovery.", exc);
    }

    @Override
    public final void accept(Object obj, Object obj2) throws android.os.RemoteException {
        int i = this.opCode;
        // Opcodes 2 and 3 both stop the StatusUtil and then resolve TRUE; 5 goes to the last
        // branch and every other code into the switch.
        if (i == 3) {
            StatusUtil statusUtil = (StatusUtil) obj;
            TaskSource taskSource = (TaskSource) obj2;
            com.google.android.gms.common.api.Api api = ChannelState.API;
            statusUtil.stop();
            taskSource.setResult(Boolean.TRUE);
        } else if (i != 5) {
            switch (i) {
                // Opcode 0 resolves the task with null and sends nothing to the service.
                case 0: {
                    StatusUtil client = (StatusUtil) obj;
                    TaskSource taskSource = (TaskSource) obj2;
                    com.google.android.gms.common.api.Api api = ChannelState.API;
                    taskSource.setResult(null);
                    return;
                }
                // Opcode 1 resolves TRUE without any call on the client.
                case 1: {
                    StatusUtil client = (StatusUtil) obj;
                    ((TaskSource) obj2).setResult(Boolean.TRUE);
                    return;
                }
                case 2: {
                    StatusUtil client = (StatusUtil) obj;
                    TaskSource taskSource = (TaskSource) obj2;
                    com.google.android.gms.common.api.Api api = ChannelState.API;
                    client.stop();
                    taskSource.setResult(Boolean.TRUE);
                    return;
                }
                default:
                    switch (i) {
                        // Like opcode 0, resolves with null without touching the client or its
                        // service.
                        case 7: {
                            ConnectionClient client = (ConnectionClient) obj;
                            ((TaskSource) obj2).setResult(null);
                            return;
                        }
                        // Opcode 9 leaves the task unresolved here: a RequestResultListener
                        // holding taskSource is written inside a BooleanRequest and sent with code
                        // 1001.
                        case 9: {
                            com.google.android.gms.common.internal.BaseGmsClient client = (ConnectionClient) obj;
                            TaskSource taskSource = (TaskSource) obj2;
                            BinderProxy2 service = (ServiceClient) client.getService();
                            BooleanRequest booleanRequest = new BooleanRequest();
                            booleanRequest.listener = new RequestResultListener(taskSource);
                            Parcel parcel = service.obtainParcel();
                            FragmentWriter.write(parcel, booleanRequest);
                            service.send(1001, parcel);
                            return;
                        }
                        // Every opcode not handled above, including 4 and 6 from the static
                        // instances, lands here: a BinderResultListener wrapping taskSource is
                        // sent in a BinderParcel with code 1002, and this method does not resolve
                        // the task.
                        default: {
                            com.google.android.gms.common.internal.BaseGmsClient client = (ConnectionClient) obj;
                            TaskSource taskSource = (TaskSource) obj2;
                            BinderProxy2 service = (ServiceClient) client.getService();
                            BinderParcel binderParcel = new BinderParcel();
                            binderParcel.binder = new BinderResultListener(taskSource);
                            Parcel parcel = service.obtainParcel();
                            FragmentWriter.write(parcel, binderParcel);
                            service.send(1002, parcel);
                            return;
                        }
                    }
            }
        } else {
            // Opcode 5 sends a StopAllEndpointsParcel with code 2004 through call, then resolves
            // TRUE itself rather than through a listener.
            com.google.android.gms.common.internal.BaseGmsClient client = (StatusUtil) obj;
            TaskSource taskSource = (TaskSource) obj2;
            com.google.android.gms.common.api.Api api = ChannelState.API;
            BinderProxy2 service = (ServiceProxy) client.getService();
            StopAllEndpointsParcel stopAllEndpointsParcel = new StopAllEndpointsParcel();
            Parcel parcel = service.obtainParcel();
            FragmentWriter.write(parcel, stopAllEndpointsParcel);
            service.call(2004, parcel);
            taskSource.setResult(Boolean.TRUE);
        }
    }

    @Override
    public final void apply(StatusUtil statusUtil) {
        com.google.android.gms.common.api.Api api = ChannelState.API;
        BinderProxy2 service = (ServiceProxy) statusUtil.getService();
        StopDiscoveryParcel stopDiscoveryParcel = new StopDiscoveryParcel();
        Parcel parcel = service.obtainParcel();
        FragmentWriter.write(parcel, stopDiscoveryParcel);
        service.call(2010, parcel);
    }

    /**
     * The client argument is not kept; the instance is defined by opCode alone.
     */
    public NearbyOperation(NearbyClient client, int i) {
        this.opCode = i;
    }
}
