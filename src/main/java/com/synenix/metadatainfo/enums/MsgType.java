package com.synenix.metadatainfo.enums;

/**
 * Message types, stored in a message's text by their toString text.
 */
public enum MsgType {
    LDR("LDR")
    , ERROR("ERROR");

    private final String text;

    MsgType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * The type whose text is given; ERROR for an unknown text.
     */
    public static MsgType getEnumFromValue(String value) {
        // A null value matches no type, so it falls through to ERROR.
        for (MsgType type : values()) {
            if (type.text.equals(value)) {
                return type;
            }
        }
        return ERROR;
    }
}
