// Stand-in for the rendering engine's entity component base.
package org.draletro.lightAssetKit;

public class ComponentBase {
    public String toJson() {
        return "{}";
    }
}
