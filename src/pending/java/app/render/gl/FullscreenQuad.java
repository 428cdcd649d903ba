/*
 * Holds the geometry for a quad: four x,y corners spanning -1 to 1, plus texture coordinates taken
 * from ProxyBase.TEXTURE_COORDS through ParcelWriter.copyFloats.
 */
package app.render.gl;

import app.work.ParcelWriter;

import android.support.v4.media.session.b_2;

import java.nio.FloatBuffer;

import shapes.ProxyBase;

public final class FullscreenQuad extends b_2 {
    /**
     * Eight floats make four vertices of two components each, matching coordsPerVertex.
     */
    public static final float[] QUAD_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public FloatBuffer vertexBuffer;
    
    public final float[] textureCoords = ParcelWriter.copyFloats(ProxyBase.TEXTURE_COORDS);
    public final int coordsPerVertex = 2;
}
