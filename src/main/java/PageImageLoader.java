/*
 * Loads a packed image set (a palette, four shorts per image, then one block of compressed image
 * bytes) from the bundled "pic" resource or from a fighter's resource, and turns single entries
 * into LCDUI images on demand. buildImage places one entry's bytes between fixed header, prefix
 * and trailer tables, patches in the size fields and passes the result to Image.createImage.
 * loadHeader or loadFighter must run before any image is built, because they set paletteData,
 * frameTable and imageData; loadFighter replaces all three and empties the cache first. A
 * seven-slot cache keyed by image number sits in front of buildImage and retries builds that fail
 * for lack of memory.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class PageImageLoader
{
  // palette data
  byte[] paletteData;

  // image data
  private byte[] imageData;

  // 0: width
  // 1: height
  // 2: idat offset
  // 3: idat size
  short[][] frameTable;

  // cache
  private Image[] cachedImages = new Image[7];
  /**
   * cacheKeys[i] holds the image number for cachedImages[i]; filled slots form a prefix, because
   * lookups stop at the first null image.
   */
  private byte[] cacheKeys = new byte[7];

  // png constants
  private static final byte[] pngHeader = { (byte)-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 22, 0, 0, 0, 49, 8, 3, 0, 0, 0 };
  public static final byte[] idatPrefix = { 0, 0, 0, 1, 116, 82, 78, 83, 0, 64, (byte)-26, (byte)-40, 102, 0, 0, 0, 0, 73, 68, 65, 84  };
  private static final byte[] iendChunk = { 0, 0, 0, 0, 73, 69, 78, 68, (byte)-82, 66, 96, (byte)-126 };

  // write a 32 bit int big-endian
  public static void writeIntBE(byte[] data, int offset, int value)
  {
    // Most significant byte first: value 320 at offset 16 writes 0, 0, 1, 64 into bytes 16 to 19;
    // offset is a local copy, so the caller's index is unchanged.
    data[offset++] = (byte)(value >> 24);
    data[offset++] = (byte)(value >> 16);
    data[offset++] = (byte)(value >> 8);
    data[offset++] = (byte)value;
  }

  // assemble an image
  public Image buildImage(int imageIndex) throws Exception
  {
    // Refuses to build with less than 10000 bytes free after a collection; the thrown exception is
    // what makes cacheImage try again, up to ten times.
    System.gc();
    if (Runtime.getRuntime().freeMemory() < 10000L) throw new Exception();

    short offset = frameTable[imageIndex][2];
    short idatSize = frameTable[imageIndex][3];
    
    // The 62 extra bytes are the 29-byte header, the 21-byte prefix and the 12-byte trailer; the
    // entry's 4 leading bytes plus its idatSize-4 remaining bytes add up to idatSize. Example: a
    // 48-byte palette and idatSize 200 give a 310-byte array.
    int pngPaletteSize = paletteData.length + 62;
    byte[] pngData = new byte[idatSize + pngPaletteSize];

    // place png header
    System.arraycopy(pngHeader, 0, pngData, 0, pngHeader.length);
    // The entry's first four bytes go straight after the header, at offsets 29 to 32, ahead of the
    // palette.
    System.arraycopy(imageData, offset, pngData, pngHeader.length, 4);

    // place palette data
    System.arraycopy(paletteData, 0, pngData, pngHeader.length+4, paletteData.length);
    // The four zero bytes at prefix offset 13 are overwritten below with the chunk length
    // idatSize-8, which is 192 in the example.
    System.arraycopy(idatPrefix, 0, pngData, pngHeader.length+4+paletteData.length, idatPrefix.length);
    System.arraycopy(imageData, offset+4, pngData, pngHeader.length+4+idatPrefix.length+paletteData.length, idatSize-4);
    // idatSize+P+50 equals 29+4+P+21+(idatSize-4), the end of the copied data, so the trailer
    // fills the last 12 bytes; in the example it starts at 298.
    System.arraycopy(iendChunk, 0, pngData, idatSize+paletteData.length+50, iendChunk.length);  

    // place width and height
    writeIntBE(pngData, 16, frameTable[imageIndex][0]);
    writeIntBE(pngData, 20, frameTable[imageIndex][1]);

    // place IDAT chunk length
    writeIntBE(pngData, pngHeader.length+4+paletteData.length+13, idatSize-8);

    // create image using assembled png data
    return Image.createImage(pngData, 0, idatSize + pngPaletteSize);
  }

  // initial loading of common resources
  public void loadHeader()
  {
    // Stream layout: image count, palette length, palette bytes, four shorts per image, then the
    // image data; any failure, including a zero count, is swallowed and leaves the fields partly
    // set.
    try {
      System.gc();
      DataInputStream dataInputStream = new DataInputStream(WWE.gameInstance.getClass().getResourceAsStream("pic"));
      short imageCount = dataInputStream.readShort();
      paletteData = new byte[dataInputStream.readShort()];
      dataInputStream.readFully(paletteData);
      frameTable = new short[imageCount][4];
      for (int imageIndex = 0; imageIndex < imageCount; imageIndex++) {
        for (int componentIndex = 0; componentIndex < 4; componentIndex++) {
          frameTable[imageIndex][componentIndex] = dataInputStream.readShort();
        }
      }
      // The data block is sized from the last entry's offset plus size, so the last table entry
      // must be the one that ends furthest into the block.
      imageData = new byte[frameTable[imageCount-1][2] + frameTable[imageCount-1][3]];
      dataInputStream.readFully(imageData);
      dataInputStream.close();
    } catch (Exception ex) {}
  }

  // a fighter's frame tables, images and animation tables
  public void loadFighter(Fighter fighterObj, int styleIndex)
  {
    // The same name keys both a record store and a bundled resource.
    String resourceName = "/" + GameCanvas.shortNames[styleIndex];
    // The cache is emptied before the tables are replaced, because cached keys refer to the
    // previous image set.
    clearImageCache();
    System.gc();

    try {
      DataInputStream stream = null;
      // A record store with this name takes precedence over the bundled resource; its record 1
      // holds the same byte layout.
      if (WWE.hasRecordStore(resourceName)) {
        RecordStore recordStore = RecordStore.openRecordStore(resourceName, false);
        byte[] data = recordStore.getRecord(1);
        stream = new DataInputStream(new ByteArrayInputStream(data));
        if (recordStore != null) recordStore.closeRecordStore();
      }
      else {
        InputStream inputStream = WWE.gameInstance.getClass().getResourceAsStream(resourceName);
        stream = new DataInputStream(inputStream);
      }
      // readFully fills each array to its existing length, so these arrays must already have the
      // sizes the file uses, and the reads must stay in file order.
      stream.readFully(fighterObj.frameImages);
      stream.readFully(fighterObj.frameOffsets);
      short imageCount = stream.readShort();
      paletteData = new byte[stream.readShort()];
      stream.readFully(paletteData);
      frameTable = new short[imageCount][4];
      for (int imageIndex = 0; imageIndex < imageCount; imageIndex++) {
        for (int componentIndex = 0; componentIndex < 4; componentIndex++) {
          frameTable[imageIndex][componentIndex] = stream.readShort();
        }
      }
      imageData = new byte[frameTable[imageCount-1][2] + frameTable[imageCount-1][3]];
      stream.readFully(imageData);
      // The animation tables follow the image data in this fixed order.
      stream.readFully(fighterObj.moveFrames);
      stream.readFully(fighterObj.staggerFrames);
      stream.readFully(fighterObj.jabFrames);
      stream.readFully(fighterObj.blockFrames);
      stream.readFully(fighterObj.turnFrames);
      stream.readFully(fighterObj.dodgeFrames);
      stream.readFully(fighterObj.kickFrames);
      stream.readFully(fighterObj.knockbackFrames);
      stream.readFully(fighterObj.punchFrames);
      stream.readFully(fighterObj.counterFrames);
      stream.readFully(fighterObj.guardHitFrames);
      stream.readFully(fighterObj.approachFrames);
      stream.readFully(fighterObj.throwFrames);
      stream.readFully(fighterObj.retreatFrames);
      stream.readFully(fighterObj.fallFrames);
      stream.readFully(fighterObj.tauntFrames);
      stream.readFully(fighterObj.hookFrames);
      stream.readFully(fighterObj.uppercutFrames);
      stream.readFully(fighterObj.downedFrames);
      stream.readFully(fighterObj.grabFrames);
      stream.readFully(fighterObj.grabbedFrames);
      stream.readFully(fighterObj.hurtFrames);
      stream.readFully(fighterObj.comboFrames);
      stream.readFully(fighterObj.spinFrames);
      stream.readFully(fighterObj.comboHitFrames);
      stream.readFully(fighterObj.dashFrames);
      stream.readFully(fighterObj.victoryFrames);
      stream.close();
      // The opening images are built only after the new tables are in place; an exception anywhere
      // above leaves the fighter partly loaded and is swallowed.
      loadImages(fighterObj, styleIndex);
    } catch (Exception ex) {}
    System.gc();
  }

  // extra collections when the resource is not held in a record store
  public void collectGarbageIfMissing(String resourceName)
  {
    System.gc();
    if (!WWE.hasRecordStore(resourceName)) {
      // Ten extra collections run when the data would come from the bundled resource rather than
      // the record store.
      for (int cycle = 0; cycle < 10; cycle++) System.gc();
    }
  }

  public void loadImages(Fighter fighterObj, int styleIndex)
  {
    // Slot 0 takes the image for idle frame 1 and slots 1 to 4 those for move frames 1 to 4; the
    // key is written again after the lookup, so a slot filled by a cache hit also gets its key.
    cachedImages[0] = getCachedImage(fighterObj.frameImages[Fighter.idleFrames[1]]);
    cacheKeys[0] = fighterObj.frameImages[Fighter.idleFrames[1]];
    for (int frameIndex = 1; frameIndex < 5; frameIndex++) {
      cachedImages[frameIndex] = getCachedImage(fighterObj.frameImages[fighterObj.moveFrames[frameIndex]]);
      cacheKeys[frameIndex] = fighterObj.frameImages[fighterObj.moveFrames[frameIndex]];
    }
  }

  public void clearImageCache() {
    // Once every image slot is null, getCachedImage stops at slot 0, so the old keys are never
    // compared afterwards.
    for (int cacheSlot = 0; cacheSlot < 7; cacheSlot++) {
      cachedImages[cacheSlot] = null;
      cacheKeys[0] = 0;
    }
    System.gc();
  }

  public Image getCachedImage(byte imageNumber) {
    // A miss builds the image through cacheImage.
    for (byte cacheSlot = 0; cacheSlot < 7 && cachedImages[cacheSlot] != null; cacheSlot++) {
      if (cacheKeys[cacheSlot] == imageNumber) {
        return cachedImages[cacheSlot];
      }
    }
    return cacheImage(imageNumber);
  }

  private Image cacheImage(byte imageNumber) {
    // Uses the first empty slot; when all seven are full, slot 5 is evicted and reused while the
    // other slots keep their images.
    int cacheSlot = 5;
    for (int slotIndex = 0; slotIndex < 7; slotIndex++) {
      if (cachedImages[slotIndex] == null) {
        cacheSlot = slotIndex;
        break;
      }
    }
    cachedImages[cacheSlot] = null;
    cacheKeys[cacheSlot] = imageNumber;
    int retryCount = 0;
    // If all ten attempts fail, the slot keeps its new key but a null image, null is returned, and
    // later lookups stop at this slot.
    while (retryCount < 10) {
      try {
        cachedImages[cacheSlot] = buildImage(imageNumber);
        break;
      } catch (Exception ex) {
        retryCount++;
      }
    }
    return cachedImages[cacheSlot];
  }
}
