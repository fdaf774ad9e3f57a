// Stand-in for the rendering engine's audio frame: a plain holder of PCM bytes.
package org.draletro;

import java.nio.ByteBuffer;

public class AudioFrame {
    public ByteBuffer data;
    public long length;
}
