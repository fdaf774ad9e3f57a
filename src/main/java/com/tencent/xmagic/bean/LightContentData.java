package com.tencent.xmagic.bean;

/**
 * One stored report row: its id and its decrypted JSON content.
 */
public class LightContentData {
    /**
     * Both values are fixed at construction.
     */
    private final int id;
    private final String content;

    public LightContentData(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
