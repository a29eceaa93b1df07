// Stands in for the platform's library: entity types, held in the top byte of a core's flag.
package com.altaza.base.entity;

public enum EntityType {
    MT(1), RESP(2), RPT(3);

    private final int code;

    EntityType(int code) {
        this.code = code;
    }

    public int flag() {
        return code << 24;
    }

    /**
     * The type that a core's flag names, null for none.
     */
    public static EntityType of(int flag) {
        for (EntityType type : values()) {
            if (type.code == flag >>> 24) {
                return type;
            }
        }
        return null;
    }
}
