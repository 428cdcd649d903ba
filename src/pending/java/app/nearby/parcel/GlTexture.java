/*
 * Holds one int handle and a kind code. Some constructors create OpenGL objects on the calling
 * thread's current GL context: a clamped external texture, or a compiled shader. Others only store
 * a value so the object can act as a RemoteCall. accept branches on kind: branch 0 or 1 builds a
 * request parcelable, branches 0 and 1 send it with their own code, and every other kind takes the
 * default branch. Each branch carries the stored value and a callback that wraps the
 * ResultCompleter, then sends the parcel through the client's service proxy.
 */
package app.nearby.parcel;

import android.opengl.GLES20;
import android.os.Parcel;

import com.google.android.gms.common.api.internal.RemoteCall;

import gl.GlUtil;
import strings.TextUtil;
import tasks.ResultCompleter;

public final class GlTexture implements RemoteCall {
    public final int textureId;
    public final int kind;


    /**
     * Stores a value with kind 3, which accept handles in its default branch.
     */
    public GlTexture(int i) {
        this.kind = 3;
        this.textureId = i;
    }

    /**
     * The kind comes from the caller, choosing the accept branch, and the int becomes the value
     * sent.
     */
    public GlTexture(com.google.android.gms.common.api.GoogleApi api, int i, int i1) {
        this.kind = i1;
        this.textureId = i;
    }

    public GlTexture() {
        this.kind = 5;

        int[] iArr = new int[1];
        iArr[0] = 0;
        int[] iArr2 = new int[1];
        iArr2[0] = 0;
        // Generates one texture name and copies it into textureId. checkError surfaces any GL
        // failure before the texture is configured.
        GLES20.glGenTextures(1, iArr, 0);
        iArr2[0] = iArr[0];
        GlUtil.checkError("glGenTextures");
        this.textureId = iArr2[0];

        // Parameters apply to the currently bound texture, so it must be bound before they are
        // set. It is unbound again afterwards.
        bind();
        // External OES texture: nearest minification, linear magnification, clamped to edge
        GLES20.glTexParameterf(36197, 10241, 9728.0f);
        GLES20.glTexParameterf(36197, 10240, 9729.0f);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        GlUtil.checkError("glTexParameter");

        unbind();
    }

    /**
     * Compiles a shader of the given type from source and keeps its handle in textureId.
     */
    public GlTexture(int shader_type, String shaderSource) {
        this.kind = 4;

        int[] iArr = new int[1];
        iArr[0] = 0;

        int glCreateShader = GLES20.glCreateShader(shader_type);
        GlUtil.checkError(TextUtil.join(shader_type, "glCreateShader type="));
        GLES20.glShaderSource(glCreateShader, shaderSource);

        GLES20.glCompileShader(glCreateShader);
        // Reads the compile result into iArr[0]. A zero value means compilation failed.
        GLES20.glGetShaderiv(glCreateShader, 35713, iArr, 0);

        if (iArr[0] == 0) {

            StringBuilder sb = text.HashUtil.startBuilder(shader_type, "Could not compile shader ", ": '");
            sb.append((Object) GLES20.glGetShaderInfoLog(glCreateShader));
            sb.append("' source: ");
            sb.append(shaderSource);

            String sb2 = sb.toString();
            // The failed shader is deleted before throwing so its GL handle is released. The
            // message carries the type, the info log and the full source.
            GLES20.glDeleteShader(glCreateShader);
            throw new RuntimeException(sb2);
        }

        this.textureId = glCreateShader;
    }

    public void bind() {
        // Activates the same texture unit that unbind uses, then binds this handle as an external
        // texture.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(36197, this.textureId);
        GlUtil.checkError("bind");
    }

    @Override
    public void accept(Object obj, Object obj2) throws android.os.RemoteException {
        int i = this.kind;
        com.google.android.gms.common.internal.BaseGmsClient client;
        ResultCompleter completer;
        BinderProxy2 service;
        CallbackAdapter callbackAdapter;
        switch (i) {

            case 0:
                // Branch 0 sends a StatusRequest holding the value with code 1013. The completer
                // is finished later through AddressResultCallback.
                client = (UwbClient) obj;
                completer = (ResultCompleter) obj2;
                service = (ServiceClient) client.getService();
                StatusRequest statusRequest = new StatusRequest();
                statusRequest.value = textureId;
                statusRequest.callback = new AddressResultCallback(completer);
                Parcel data = service.obtainParcel();
                FragmentWriter.putParcelable(data, statusRequest);
                service.send(1013, data);
                return;

            case 1:
                client = (NearbyMessagesClient) obj;
                completer = (ResultCompleter) obj2;
                // Branch 1 sends code 16. The default branch sends code 15 with a
                // ResultCallbackRequest. Both wrap the completer in CallbackAdapter, with modes 1
                // and 0.
                callbackAdapter = new CallbackAdapter(1, completer);
                service = (DelegatingRunnable) client.getService();
                ResultCallbackResponse resultCallbackResponse = new ResultCallbackResponse();
                resultCallbackResponse.value = this.textureId;
                resultCallbackResponse.callback = callbackAdapter;
                Parcel data2 = service.obtainParcel();
                FragmentWriter.putParcelable(data2, resultCallbackResponse);
                service.send(16, data2);
                return;

            default:
                client = (NearbyMessagesClient) obj;
                completer = (ResultCompleter) obj2;
                callbackAdapter = new CallbackAdapter(0, completer);
                service = (DelegatingRunnable) client.getService();
                ResultCallbackRequest resultCallbackRequest = new ResultCallbackRequest();
                resultCallbackRequest.value = this.textureId;
                resultCallbackRequest.callback = callbackAdapter;
                Parcel data3 = service.obtainParcel();
                FragmentWriter.putParcelable(data3, resultCallbackRequest);
                service.send(15, data3);
                return;

        }
    }


    public void unbind() {
        // Binding 0 detaches this texture from the external target.
        GLES20.glBindTexture(36197, 0);
        GLES20.glActiveTexture(33984);
        GlUtil.checkError("unbind");
    }
}
