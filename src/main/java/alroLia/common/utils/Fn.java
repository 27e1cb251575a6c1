/*
 * Turns items of a cFileCache into runtime objects: raw bytes, raster font coordinates, or
 * renderables chosen by a four-byte tag at the start of the data. The font and renderable lookups
 * reuse item.object when it is set. Otherwise they build the object from item.bytes and store it
 * back, so later calls get the cached object. A PNGT item is a patch against another cached PNG:
 * getRenderable finds the base item and passes both byte arrays to png_transorm, which rewrites
 * palette and transparency entries and recomputes chunk CRCs. Lookup failures are printed and
 * yield null.
 */
package alroLia.common.utils;

import client.IImage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import alroLia.common.objs.font.cRasterFontCoords;
import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.objs.renderable.cCm;
import alroLia.common.objs.renderable.cEasyAnim;
import alroLia.common.objs.renderable.cSimpleImage;

public class Fn {

    /**
     * When true, png_transorm rewrites the CRC of each chunk it patched, so the stored CRC matches
     * the new bytes.
     */
    public final static boolean FIX_PNG_CHUNK_CRC = true;
    public final static boolean TRACE_OBJ_MEM_MANAGMENT = false;

    /**
     * Returns null for id -1, for a missing item or missing bytes, and when parsing throws or a
     * cached object of another type fails the cast.
     */
    public static cRasterFontCoords getFndDef(cFileCache fileCache, int iId) {
        cRasterFontCoords res = null;
        if (iId != -1) {
            try {
                fileCache.useItem(iId);
                cFileCacheItem item = fileCache.get(iId);
                if (item != null) {
                    res = (cRasterFontCoords) item.object;
                    if (res == null) {
                        byte[] data = item.bytes;
                        if (data != null) {
                            res = new cRasterFontCoords(new DataInputStream(new ByteArrayInputStream(data)));
                        }
                        if (res != null) {
                            item.object = res;
                        }
                    }
                }
            } catch (Throwable _ex) {
                _ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Returns the cached byte array itself, not a copy, and null for id -1 or a missing item.
     */
    public static byte[] getFileBytes(cFileCache fileCache, int iId) {
        byte[] res = null;
        if (iId != -1) {
            try {
                fileCache.useItem(iId);
                cFileCacheItem item = fileCache.get(iId);
                if (item != null) {
                    res = item.bytes;
                }
            } catch (Throwable _ex) {
                _ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Unlike the other lookups, the item is fetched before useItem, and useItem gets the consumer
     * only when the item exists.
     */
    public static IRenderable getRenderable(cFileCache fileCache, int iId, Object consumer) {
        IRenderable res = null;
        if (iId != -1) {
            try {
                cFileCacheItem item = fileCache.get(iId);
                if (item != null) {
                    fileCache.useItem(iId, consumer);
                    res = (IRenderable) item.object;
                    if (res == null) {
                        byte[] data = item.bytes;
                        // Data shorter than four bytes cannot carry a tag and yields null.
                        if (data != null && data.length >= 4) {
                            switch (U.readInt(data, 0)) {
                                case 1380339284: // 'RFNT'
                                    // A font tag produces no renderable, so null is returned and
                                    // nothing is cached.
                                    break;

                                case 1129127968: // 'CM  '
                                    res = new cCm(fileCache, data, item.isCached());
                                    break;

                                case 1347307348: // 'PNGT'
                                    // Bytes 4..7 hold a key that indexOf maps to the base item's
                                    // index; png_transorm later skips these same eight header
                                    // bytes of the patch.
                                    int baseId = fileCache.indexOf(U.readInt(data, 4));
                                    if (baseId != -1) {
                                        cFileCacheItem baseItem = fileCache.get(baseId);
                                        if (baseItem != null) {
                                            byte[] baseData = baseItem.bytes;
                                            // If the base bytes are not loaded yet, they are
                                            // requested for the consumer and null is returned.
                                            // item.object stays empty, so a later call tries
                                            // again.
                                            if (baseData == null) {
                                                fileCache.useItem(baseId, consumer);
                                            } else {
                                                byte[] transformedData = png_transorm(baseData, data);
                                                IImage transformedImage = null;
                                                if (transformedData != null) {
                                                    try {
                                                        transformedImage = fileCache.getPlatform()
                                                                .createImage(transformedData);
                                                    } catch (Throwable _ex) {
                                                        _ex.printStackTrace();
                                                        transformedImage = fileCache.getPlatform()
                                                                .createImage(baseData);
                                                    }
                                                    res = new cSimpleImage(transformedImage);
                                                }
                                            }
                                        }
                                    }
                                    break;

                                case 1095649613: // 'ANIM'
                                    cEasyAnim easyAnim = new cEasyAnim(fileCache.getPlatform());
                                    easyAnim.load(new DataInputStream(new ByteArrayInputStream(data)));
                                    res = easyAnim;
                                    break;

                                default:
                                    // Any other tag is treated as encoded image data. On a failure
                                    // the same call is tried once more, and a second failure
                                    // reaches the outer catch.
                                    IImage image = null;
                                    try {
                                        image = fileCache.getPlatform().createImage(data);
                                    } catch (Throwable _ex) {
                                        _ex.printStackTrace();
                                        image = fileCache.getPlatform().createImage(data);
                                    }
                                    res = new cSimpleImage(image);
                                    break;
                            }
                        }
                        if (res != null) {
                            item.object = res;
                        }
                    }
                }
            } catch (Throwable _ex) {
                _ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Walks PNG chunks laid out as a 4-byte length, a 4-byte type, the body and a 4-byte CRC,
     * hence the step of length + 12; e.g. a 13-byte chunk at 8 is followed by one at 33. Returns
     * the body offset (chunk start + 8) of the first match, or -1.
     */
    public static int findChunkBodyOffset(byte[] pngData, final int offset0, final int chunkType) throws Throwable {
        int offset = offset0;
        for (; offset + 8 < pngData.length; offset += U.readInt(pngData, offset) + 12) {
            int type = U.readInt(pngData, offset + 4);
            if (type == chunkType) {
                return offset + 8;
            }
        }

        return -1;
    }

    /**
     * Returns null when the input is not a PNG or when any patch record is unknown or out of
     * range, so a well-formed patch is applied fully or not at all.
     */
    public static byte[] png_transorm(byte[] pngDataIn, byte[] patch) {
        // on an exception the unpatched input is returned
        byte[] res = pngDataIn;
        try {
            final int PNG_SIGN = 0x89504E47;
            // This read and the next one together check the 8-byte PNG signature.
            if (U.readInt(pngDataIn, 0) != PNG_SIGN) {
                return null;
            }
            final int IHDR_SIGN = 0x0D0A1A0A;
            if (U.readInt(pngDataIn, 4) == IHDR_SIGN) {
                byte[] pngData = pngDataIn;
                // PLTE chunk (Palette)
                int PLTE_SIGN = 0x504c5445;
                int plteChunk = findChunkBodyOffset(pngData, 8, PLTE_SIGN);
                int plteLen = 0;
                if (plteChunk > 0) {
                    // The chunk length sits eight bytes before the body. A missing chunk keeps
                    // offset -1 and length 0, so every patch for it is rejected.
                    plteLen = U.readInt(pngData, plteChunk - 8);
                }
                // tRNS chunk (Transparency)
                int TRNS_SIGN = 0x74524e53;
                int trnsChunk = findChunkBodyOffset(pngData, 8, TRNS_SIGN);
                int trnsLen = 0;
                if (trnsChunk > 0) {
                    trnsLen = U.readInt(pngData, trnsChunk - 8);
                }
                boolean plteChunkUpdated = false;
                boolean trnsChunkUpdated = false;
                // Patching a copy leaves pngDataIn untouched.
                pngData = new byte[pngDataIn.length];
                System.arraycopy(pngDataIn, 0, pngData, 0, pngDataIn.length);

                DataInputStream patchDIS = new DataInputStream(new ByteArrayInputStream(patch));

                // Skips the tag and base-key header. The records that follow are an opcode byte, a
                // start byte and a count byte, then the data.
                patchDIS.skipBytes(8);

                while (patchDIS.available() > 0) {
                    switch (patchDIS.read()) {
                        case 1: // ---- PLTE patch
                            // Palette start and count are given in 3-byte RGB entries: start 2
                            // with count 4 patches body bytes 6..17.
                            int plteOffset = (patchDIS.readByte() & 0xff) * 3;
                            int plteBlockLen = (patchDIS.readByte() & 0xff) * 3;
                            byte[] plteData = new byte[plteBlockLen];
                            patchDIS.readFully(plteData);
                            if (plteChunk > 0 && plteBlockLen > 0 && plteOffset + plteBlockLen <= plteLen) {
                                System.arraycopy(plteData, 0, pngData, plteOffset + plteChunk, plteBlockLen);
                                if (FIX_PNG_CHUNK_CRC) {
                                    plteChunkUpdated = true;
                                }
                            } else {
                                return null;
                            }
                            break;

                        case 2: // ---- tRNS patch
                            // Transparency entries are one byte each, so start and count are plain
                            // byte offsets.
                            int trnsOffset = patchDIS.readByte() & 0xff;
                            int trnsBlockLen = patchDIS.readByte() & 0xff;
                            byte[] plteRnsData = new byte[trnsBlockLen];
                            patchDIS.readFully(plteRnsData);
                            if (trnsChunk > 0 && trnsBlockLen > 0 && trnsOffset + trnsBlockLen <= trnsLen) {
                                System.arraycopy(plteRnsData, 0, pngData, trnsOffset + trnsChunk, trnsBlockLen);
                                if (FIX_PNG_CHUNK_CRC) {
                                    trnsChunkUpdated = true;
                                }
                            } else {
                                return null;
                            }
                            break;

                        default:
                            return null;
                    }
                }

                if (FIX_PNG_CHUNK_CRC) {
                    if (plteChunkUpdated) {
                        // The CRC covers type and body, starting 4 bytes before the body, and is
                        // written right after the body.
                        int crc32 = cCrc32.crc32(pngData, plteChunk - 4, plteLen + 4);
                        U.writeInt(crc32, pngData, plteChunk + plteLen);
                    }
                    if (trnsChunkUpdated) {
                        int crc32 = cCrc32.crc32(pngData, trnsChunk - 4, trnsLen + 4);
                        U.writeInt(crc32, pngData, trnsChunk + trnsLen);
                    }
                }

                res = pngData;
            } else {
                res = null;
            }
        } catch (Throwable _ex) {
            _ex.printStackTrace();
        }
        return res;
    }
}
