// Stand-in for the rendering engine's entity name component.
package org.draletro.lightAssetKit.components;

import org.draletro.lightAssetKit.ComponentBase;

public class EntityIdentifier extends ComponentBase {
    private final String name;

    public EntityIdentifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
