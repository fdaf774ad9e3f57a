package com.tencent.xmagic;

/**
 * What an avatar option does to its entity; the description is the "action" value of its config.
 */
public enum AvatarAction {
    // Sets a texture ("value") on the entity, or turns it off ("switchValue": false)
    CHANGE_TEXTURE("changeTexture"),
    // Replaces the entity's mesh ("meshResourceKey") and its materials
    REPLACE("replace");

    /**
     * Must equal the config's "action" text exactly, e.g. "replace" in the avatar test configs.
     */
    private final String description;

    AvatarAction(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
