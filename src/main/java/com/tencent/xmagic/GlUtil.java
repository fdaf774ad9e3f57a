package com.tencent.xmagic;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Texture upload and read-back; call on a thread with a current GL context.
 */
public class GlUtil {

    /**
     * Makes a new texture holding the bitmap and returns its id.
     */
    public static int createTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // bindTexture unbinds afterwards, so the new id comes back with no texture bound to
        // GL_TEXTURE_2D.
        bindTexture(bitmap, textures[0]);
        return textures[0];
    }

    /**
     * Uploads the bitmap into the texture, replacing its content and size.
     */
    public static void bindTexture(Bitmap bitmap, int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Only level 0 is uploaded, so the min filter must not use mipmaps or the texture is
        // incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping lets non-power-of-two bitmaps work under GLES 2, where REPEAT needs
        // power-of-two sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Reads width x height pixels of the texture into a new ARGB_8888 bitmap. Row 0 of the texture
     * becomes row 0 of the bitmap, as bindTexture put it.
     */
    public static Bitmap readTexture(int textureId, int width, int height) {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // 4 bytes per RGBA pixel, e.g. 1280 x 720 needs 3,686,400 bytes; the int product overflows
        // past about 23170 x 23170.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Rendering goes back to the default framebuffer before the temporary one is deleted.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        // ARGB_8888 keeps its pixels as R, G, B, A bytes, the order glReadPixels gives.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }
}
