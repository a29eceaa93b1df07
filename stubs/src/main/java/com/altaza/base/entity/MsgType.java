// Stands in for the platform's library: message types, held in the second byte of a core's flag.
package com.altaza.base.entity;

public enum MsgType {
    SMS(1);

    private final int code;

    MsgType(int code) {
        this.code = code;
    }

    public int flag() {
        return code << 16;
    }
}
