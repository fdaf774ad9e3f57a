/*
 * Mutable avatar option that Gson fills from config JSON and that toInnerConfigJson writes back
 * out. clone returns a copy whose JSON value can be changed without affecting the original.
 */
package com.tencent.xmagic.avatar;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import lombok.SneakyThrows;

public class AvatarData implements Cloneable {
    public static final int TYPE_SELECTOR = 0;
    public static final int TYPE_SLIDER = 1;
    public String category;
    public String id;
    public int type;
    public boolean selected = false;
    public String entityName;
    public String action;
    public JsonObject value;

    /**
     * Writes only category, id, entityName, action and value. type and selected are left out, and
     * the value key is omitted when value is null.
     */
    public JsonObject toInnerConfigJson() {
        JsonObject json = new JsonObject();
        json.addProperty("category", category);
        json.addProperty("id", id);
        json.addProperty("entityName", entityName);
        json.addProperty("action", action);
        if (value != null) {
            json.add("value", value);
        }
        return json;
    }

    @NonNull
    @Override
    @SneakyThrows
    public Object clone() {
        // Because the class implements Cloneable, Object.clone does not throw here. SneakyThrows
        // only satisfies the checked exception in the signature, and the copy is shallow until
        // value is replaced below.
        AvatarData clone = (AvatarData) super.clone();
        // 运用json库的deepCopy深拷贝value属性，因为它也是一个对象，默认的拷贝为浅拷贝
        if (this.value != null) {
            clone.value = this.value.deepCopy();
        }
        return clone;
    }
}
