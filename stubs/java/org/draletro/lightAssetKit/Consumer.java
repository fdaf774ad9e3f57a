// Stand-in for the rendering engine's asset kit callback.
package org.draletro.lightAssetKit;

public interface Consumer<T> {
    void accept(T t);
}
