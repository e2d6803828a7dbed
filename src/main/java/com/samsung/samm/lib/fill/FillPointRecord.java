/*
 * Reads and writes a filling object's fill point as a tagged record. The record holds a var-int
 * length, then two signed var-int coordinates, then an optional var-int image id. Parsing stores
 * the point on the filling document and puts the image id in its temp data under one key. Encoding
 * shifts the point by the given deltas and reads the image id from a different temp key.
 */
package com.samsung.samm.lib.fill;

import android.graphics.PointF;
import android.util.Log;

import com.samsung.samm.common.DocumentReader;
import com.samsung.samm.common.SObjectFilling;

public class FillPointRecord extends CodecBase
{
    // bit 1: an image id follows the fill point
    private int flags = 0;

    public FillPointRecord()
    {
        setParent(null);
        typeCode = 4;
    }

    @Override
    protected void prepare()
    {
        super.prepare();

        // Setting this bit before any sizing makes getSize count the 4 image-id bytes during
        // encode.
        flags |= 1;
    }

    @Override
    public int getSize()
    {
        int size = 0;
        // With the image-id bit set the size is 4 + 8 = 12; without it, 8.
        if ((flags & 1) != 0)
            size += 4;
        size += 8;
        return size;
    }

    @Override
    public int parse(byte[] buffer, int arrayIndex)
    {

        int bytesRead = readTag(buffer, arrayIndex);
        // On a tag mismatch, readTag's result is handed back unchanged.
        if (bytesRead != expectedTag())
            return bytesRead;

        int[] tmpOutput = new int[1];
        SObjectFilling filler = (SObjectFilling)document;
        int currentPos = VarIntCodec.decode(buffer, arrayIndex + bytesRead, tmpOutput);
        int dataLen = tmpOutput[0];

        // A zero length is an empty record, so only the tag and length bytes count as consumed.
        if (dataLen == 0)
        {
            return currentPos - arrayIndex;
        }

        if (dataLen < 0)
        {
            Log.e("SAMMLibraryCore", "SAMM Object Data is Invalid");
            return -1;
        }

        int dataStart = currentPos;
        PointF fillPoint = new PointF();
        currentPos = VarIntCodec.decodeSigned(buffer, currentPos, tmpOutput);
        // Coordinates are cut to 16 bits, so 70000 becomes 4464.
        fillPoint.x = (short)tmpOutput[0];
        currentPos = VarIntCodec.decodeSigned(buffer, currentPos, tmpOutput);
        fillPoint.y = (short)tmpOutput[0];
        filler.setFillPoint(fillPoint);

        // The flags are cleared so the image-id bit reflects only this record's contents.
        flags = 0;

        // optional image id after the point
        if (currentPos < dataLen + dataStart)
        {
            currentPos = VarIntCodec.decode(buffer, currentPos, tmpOutput);
            filler.putTempData("SAMM___LIBRARY___IMAGE___ID___KEY", tmpOutput[0]);
            flags |= 1;
        }

        return currentPos - arrayIndex;
    }

    public FillPointRecord(CodecBase parent, DocumentReader object)
    {
        setParent(parent);
        typeCode = 4;
        document = object;
    }

    @Override
    public byte[] encode(int deltaX, int deltaY)
    {
        prepare();
        byte[] output = new byte[getBufferSize()];

        int currentPos = writeFields(output, 0, deltaX, deltaY);
        if (currentPos != expectedTag())
            return null;

        SObjectFilling filler = (SObjectFilling)document;

        // Because prepare set the flag, this writes 12 - 4 = 8.
        currentPos = VarIntCodec.encode(output, currentPos, getSize() - 4);

        PointF fillPoint = filler.getFillPoint();
        // Without a fill point the whole encode fails with null.
        if (fillPoint == null)
            return null;

        currentPos = VarIntCodec.encodeSigned(output, currentPos, (int)fillPoint.x+deltaX);
        currentPos = VarIntCodec.encodeSigned(output, currentPos, (int)fillPoint.y+deltaY);
        // The id defaults to -1 when no value is stored; its end position is dropped because it is
        // the last field.
        VarIntCodec.encode(output, currentPos, filler.getTempIntData("SAMM___LIBRARY___ENCODE___IMAGE___ID___KEY", -1));

        return output;
    }
}
