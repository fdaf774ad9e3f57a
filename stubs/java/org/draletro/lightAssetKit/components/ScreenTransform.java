// Stand-in for the rendering engine's screen transform component: writes its rotation as JSON.
package org.draletro.lightAssetKit.components;

import org.draletro.lightAssetKit.ComponentBase;

public class ScreenTransform extends ComponentBase {
    private Quat rotation = new Quat(1, 0, 0, 0);

    public void setRotation(Quat rotation) {
        this.rotation = rotation;
    }

    // Shaped like the other component data the project sends: a "type" and the component's values.
    @Override
    public String toJson() {
        return "{\"type\":\"ScreenTransform\",\"rotation\":{\"w\":" + rotation.w + ",\"x\":" + rotation.x
                + ",\"y\":" + rotation.y + ",\"z\":" + rotation.z + "}}";
    }
}
