package com.tencent.xmagic.opengl;

import android.opengl.GLES30;

/**
 * Zooms a texture: crops its centre and scales it back to full size (glBlitFramebuffer, GLES 3).
 * The output texture is kept and reused while the size stays the same.
 */
public class GlProcessor {
    /**
     * Read and draw framebuffers, made together on the first blit; 0 means not made yet.
     */
    private final int[] framebuffers = new int[2];
    /**
     * Returned ids stay valid only until the next size change or release().
     */
    private final int[] outTexture = new int[1];
    private int outWidth;
    private int outHeight;
    /**
     * One Result is reused, so each process call overwrites the textureId of the one returned
     * before.
     */
    private final Result result = new Result();

    public static class Result {
        public int textureId;
    }

    /**
     * Crops the centre ratio (0..1] of the width x height texture and scales it to width x height.
     */
    public Result process(int textureId, int width, int height, float ratio) {
        // Margins left out on each side, e.g. ratio 0.5 on 1280 x 720 keeps 320..960 x 180..540.
        int x0 = Math.round(width * (1 - ratio) / 2);
        // Ratio 1 gives margins of 0, a plain copy; Math.round keeps the crop centred to the
        // nearest pixel.
        int y0 = Math.round(height * (1 - ratio) / 2);
        // x1 and y1 are exclusive ends, so the kept part stays centred: 1280 - 320 = 960.
        result.textureId = blit(textureId, x0, y0, width - x0, height - y0, width, height);
        return result;
    }

    /**
     * Copies the rectangle (x0, y0)-(x1, y1) of textureId, scaled, to a texture of width x height.
     */
    public int blit(int textureId, int x0, int y0, int x1, int y1, int width, int height) {
        if (framebuffers[0] == 0) {
            GLES30.glGenFramebuffers(2, framebuffers, 0);
        }
        // Made again only when the size changes; deleting id 0 on the first pass is ignored by GL.
        if (outTexture[0] == 0 || outWidth != width || outHeight != height) {
            GLES30.glDeleteTextures(1, outTexture, 0);
            GLES30.glGenTextures(1, outTexture, 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, outTexture[0]);
            // Storage is allocated without data; the blit then fills every pixel.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
            // Without a non-mipmap min filter the output would be incomplete when sampled later.
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            outWidth = width;
            outHeight = height;
        }
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, framebuffers[0]);
        GLES30.glFramebufferTexture2D(GLES30.GL_READ_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, textureId, 0);
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, framebuffers[1]);
        GLES30.glFramebufferTexture2D(GLES30.GL_DRAW_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, outTexture[0], 0);
        // GL_LINEAR is allowed because only colour is copied; depth or stencil would need
        // GL_NEAREST.
        GLES30.glBlitFramebuffer(x0, y0, x1, y1, 0, 0, width, height,
                GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_LINEAR);
        // GL_FRAMEBUFFER unbinds the read and draw targets in one call.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return outTexture[0];
    }

    /**
     * Must run on the GL thread that made the objects; zeroed ids make the next blit make new
     * ones.
     */
    public void release() {
        GLES30.glDeleteFramebuffers(2, framebuffers, 0);
        GLES30.glDeleteTextures(1, outTexture, 0);
        framebuffers[0] = 0;
        framebuffers[1] = 0;
        outTexture[0] = 0;
    }
}
