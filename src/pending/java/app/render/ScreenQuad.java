/*
 * Describes a quad covering the whole screen: four corners at -1 and 1 on both axes, two floats
 * per vertex, an unset vertex buffer and its own copy of the default texture matrix.
 */
package app.render;

import app.base.ShapeBase;

import app.gl.GlDefaults;

import app.parcel.ArrayUtils;

import java.nio.FloatBuffer;

/**
 * Ekran kaplayan quad.
 */
public final class ScreenQuad extends ShapeBase {
    public static final float[] QUAD_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public final int coordsPerVertex;
    public FloatBuffer vertexBuffer;
    public final float[] texMatrix = ArrayUtils.copyOf(GlDefaults.TEX_MATRIX);

    public ScreenQuad() {
        this.coordsPerVertex = 2;
    }
}
