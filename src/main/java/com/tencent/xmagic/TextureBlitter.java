package com.tencent.xmagic;

import android.opengl.GLES30;
import android.opengl.GLES31;

import com.tencent.xmagic.opengl.GlProcessor;

/**
 * Copies a texture, scaled, to a texture of another size (glBlitFramebuffer, GLES 3). The output
 * texture is kept and reused while the size stays the same.
 */
public class TextureBlitter {
    /**
     * Owns the output texture and framebuffers; release() must run on the GL thread to free them.
     */
    private final GlProcessor blitter = new GlProcessor();

    /**
     * Returns a texture of width x height holding all of textureId, scaled.
     */
    public int render(int textureId, int width, int height) {
        // The caller does not pass the source size, so it is asked of the texture (GLES 3.1).
        int[] srcSize = new int[2];
        // The bind changes the active unit's binding, so it is reset to 0 right after the query.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES31.glGetTexLevelParameteriv(GLES30.GL_TEXTURE_2D, 0, GLES31.GL_TEXTURE_WIDTH, srcSize, 0);
        GLES31.glGetTexLevelParameteriv(GLES30.GL_TEXTURE_2D, 0, GLES31.GL_TEXTURE_HEIGHT, srcSize, 1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        // The source rectangle is the whole texture, so the result is stretched, not cropped; the
        // id is reused on the next call.
        return blitter.blit(textureId, 0, 0, srcSize[0], srcSize[1], width, height);
    }

    public void release() {
        blitter.release();
    }
}
