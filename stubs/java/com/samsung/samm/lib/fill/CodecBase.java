// Stand-in for the Samsung S-Pen SDK record codec base, which cannot be had here: only the members the app's files use.
package com.samsung.samm.lib.fill;

import com.samsung.samm.common.DocumentReader;

public abstract class CodecBase {
    private static final int TAG_SIZE = 4;

    protected int typeCode;
    protected DocumentReader document;
    private CodecBase parent;

    public void setParent(CodecBase parent) {
        this.parent = parent;
    }

    protected void prepare() {
    }

    public abstract int getSize();

    public abstract int parse(byte[] buffer, int arrayIndex);

    public abstract byte[] encode(int deltaX, int deltaY);

    /** Returns the tag's length when the buffer holds this record's tag at the index, else 0. */
    int readTag(byte[] buffer, int arrayIndex) {
        int[] tag = new int[1];
        int end = VarIntCodec.decode(buffer, arrayIndex, tag);
        return tag[0] == typeCode ? end - arrayIndex : 0;
    }

    int expectedTag() {
        return TAG_SIZE;
    }

    /** Tag, length and fields. */
    int getBufferSize() {
        return TAG_SIZE + 4 + getSize();
    }

    /** Writes the tag and returns the position after it. */
    int writeFields(byte[] output, int position, int deltaX, int deltaY) {
        return VarIntCodec.encode(output, position, typeCode);
    }
}
