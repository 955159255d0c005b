package com.synenix.metadatainfo.enums;

/**
 * Status of an outgoing message. The text written to the table is the name, which is how the
 * queries read it back (Enum.valueOf).
 */
public enum Status {
    /**
     * Renaming a constant makes Enum.valueOf fail on rows already written under the old name.
     */
    NEW
    , INPROCESS
    , SENT
}
