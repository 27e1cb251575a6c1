/*
 * Reads glyph coordinates and widths for a raster font and works out which coordinate format the
 * stream uses from the bytes left in it.
 */
package alroLia.common.objs.font;

import java.io.DataInputStream;
import java.io.IOException;

import alroLia.common.objs.IResource;
import alroLia.common.utils.U;

public class cRasterFontCoords implements IResource {
    /**
     * charH, spaceSize and dx come from signed bytes; dy is always 0.
     */
    public int charCount, charH, spaceSize, dx, dy, intercharSpace;
    public short[] charX, charY;
    public byte[] charW;

    public cRasterFontCoords(DataInputStream dis) throws IOException {
        // read file
        charCount = dis.readUnsignedShort();

        // test size
        int size = charCount + charCount + charCount + 1 + 1 + 1;
        // With byte coordinates exactly 3*charCount+3 bytes remain, so any more means short
        // coordinates: for 10 chars, 33 bytes means bytes and 53 means shorts.
        int av = dis.available();
        if (av > size) {
            // coordinates stored as shorts
            charX = U.readShortArray(dis, charCount);
            charY = U.readShortArray(dis, charCount);
        } else {
            charX = new short[charCount];
            charY = new short[charCount];
            byte bx[] = U.readByteArray(dis, charCount);
            byte by[] = U.readByteArray(dis, charCount);
            for (int i = 0; i < charCount; i++) {
                charX[i] = (short) (bx[i] & 0xff);
                charY[i] = (short) (by[i] & 0xff);
            }
        }
        charW = U.readByteArray(dis, charCount);
        charH = dis.readByte(); // char height

        spaceSize = dis.readByte(); // space size
        dx = dis.readByte(); // char pitch
        dy = 0; // line pitch
        
        // The pitch is taken off the space: space 5 with dx 1 leaves 4, and a negative dx gives an
        // intercharSpace of 0.
        spaceSize-=dx;
        intercharSpace = Math.max(0,dx);


    }

    @Override
    public Object getThis() {
        return this;
    }

    @Override
    public void release() {

    }
}
