// Stand-in for the rendering engine's entity: an id, an identifier component and child entities.
package org.draletro.lightAssetKit;

import java.util.List;

import org.draletro.lightAssetKit.components.EntityIdentifier;

public class Entity {
    private final int id;
    private final EntityIdentifier identifier;
    private final List<Entity> children;

    Entity(int id, EntityIdentifier identifier, List<Entity> children) {
        this.id = id;
        this.identifier = identifier;
        this.children = children;
    }

    // Visits every entity below this one, depth first.
    public void forEach(Consumer<Entity> consumer) {
        for (Entity child : children) {
            consumer.accept(child);
            child.forEach(consumer);
        }
    }

    public <T extends ComponentBase> T getComponent(Class<T> type) {
        return type.isInstance(identifier) ? type.cast(identifier) : null;
    }

    public int getId() {
        return id;
    }
}
