// Stand-in for the rendering engine's renderer config: a plain holder.
package org.draletro;

public class RendererConfig {
    final String resourceDir;
    public boolean enablePerfReport;

    public RendererConfig(String resourceDir) {
        this.resourceDir = resourceDir;
    }
}
