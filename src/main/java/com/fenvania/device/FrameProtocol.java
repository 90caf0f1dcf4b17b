package com.fenvania.device;

/**
 * The <code>FrameProtocol</code> class contains methods for sending and receiving frames between a device and a host application.&nbsp;A frame starts at byte 128
 * of the tag memory and consists of the following parts:
 * <ul>
 * <li>A status byte:
 * <ul>
 * <li>1 = frame written by the host</li>
 * <li>3 = response frame ready</li>
 * </ul>
 * <li>The frame type and the payload length</li>
 * <li>The frame data</li>
 * <li>Checksum bytes:
 * <ul><li>Control byte - 255 minus the sum of check sum A and check sum B</li>
 * <li>Check sum B</li>
 * </ul>
 * </li>
 * </ul>
 */
public class FrameProtocol {
	/**
	 * Shared static state. updateChecksum() accumulates into these for the frame currently being
	 * parsed by readFrame().
	 */
	private static int checksumA, checksumB;

  /**
   * Writes req, then polls the status byte every 50 ms until it reads 3 or timeout milliseconds
   * pass. Returns null if the send fails.
   */
  public static Frame receiveFrame(NfcTagAccess tag, int memoryIndex, Frame req, int timeout) throws InterruptedException {
    Frame resp = null;
    if (sendFrame(tag, memoryIndex, req)) {
      long t0 = System.currentTimeMillis();
      while (System.currentTimeMillis() - t0 < timeout) {
        Thread.sleep(50);
        if (readChar(tag, memoryIndex) == 3)
          break;
      }
      if (System.currentTimeMillis() - t0 <= timeout)
        resp = readFrame(tag, memoryIndex);
    }
    return resp;
  }
  
  /**
   * Fletcher-style sums modulo 255: each byte adds into A, then A adds into B, so both stay within
   * 0..254. E.g. A=250 plus b=10 gives A=5.
   */
  private static void updateChecksum(char b) {
    // calculate checksum bytes
    checksumA += b & 0xff;
    if (checksumA >= 255)
      checksumA -= 255;
    checksumB += checksumA;
    if (checksumB >= 255)
      checksumB -= 255;
  }
  
  /**
   * Returns the status byte after up to three page-read attempts. Returns 0 for a missing tag or
   * memory, or when every read fails.
   */
  public static char readChar(NfcTagAccess tag, int memoryIndex) {
    if (tag == null || tag.entries.size() <= memoryIndex)
      return 0;
    TagMemory memory = tag.entries.get(memoryIndex);
    if (memory == null)
      return 0;
    int i;
    for (i = 0; i < 3; i++) {
      if (tag.readPage(memory, 128 / memory.pageSize))
        break;
    }
    if (i == 3)
      return 0;
    return memory.blocks[128 / memory.pageSize].data[0];
  }

  /**
   * Lays the frame into the buffer from byte 128 as status 1, type, length, payload and two check
   * bytes, then writes the pages. Returns false if any page fails three write attempts.
   */
  public static boolean sendFrame(NfcTagAccess tag, int memoryIndex, Frame frame) {
    // write a frame to a memory space of a given tag
    if (tag == null || tag.entries.size() <= memoryIndex)
      return false;
    TagMemory memory = tag.entries.get(memoryIndex);
    if (memory == null)
      return false;
    // First page of the frame. It is held back and written only after all later pages.
    int start = 128 / memory.pageSize;
    frame.checksumA = frame.checksumB = 0;
    
    // write the status byte
    memory.blocks[128 / memory.pageSize].data[128 % memory.pageSize] = 1;
    // calculate checksum bytes
    frame.checksumA += memory.blocks[128 / memory.pageSize].data[128 % memory.pageSize];
    if (frame.checksumA >= 255)
      frame.checksumA -= 255;
    frame.checksumB += frame.checksumA;
    if (frame.checksumB >= 255)
      frame.checksumB -= 255;
    
    // write the type byte
    memory.blocks[129 / memory.pageSize].data[129 % memory.pageSize] = frame.type;
    // update checksum
    frame.checksumA += memory.blocks[129 / memory.pageSize].data[129 % memory.pageSize];
    if (frame.checksumA >= 255)
      frame.checksumA -= 255;
    frame.checksumB += frame.checksumA;
    if (frame.checksumB >= 255)
      frame.checksumB -= 255;
    
    // write frame length
    memory.blocks[130 / memory.pageSize].data[130 % memory.pageSize] = (char) frame.getLength();
    // update checksum
    frame.checksumA += memory.blocks[130 / memory.pageSize].data[130 % memory.pageSize];
    if (frame.checksumA >= 255)
      frame.checksumA -= 255;
    frame.checksumB += frame.checksumA;
    if (frame.checksumB >= 255)
      frame.checksumB -= 255;
    
    // write the payload, if any, and update the check sums
    int index = 131;
    // Payload occupies bytes from 131 on and may cross page boundaries.
    if (frame.data != null) {
      for (int i = 0; i < frame.getLength(); i++) {
        frame.checksumA += frame.data[i];
        if (frame.checksumA >= 255)
          frame.checksumA -= 255;
        frame.checksumB += frame.checksumA;
        if (frame.checksumB >= 255)
          frame.checksumB -= 255;
        memory.blocks[index / memory.pageSize].data[index % memory.pageSize] = frame.data[i];
        index++;
      }
    }

    // finalize checksums
    int sum = frame.checksumA + frame.checksumB;
    if (sum >= 255)
      sum -= 255;
    byte b = (byte) frame.checksumB;
    frame.checksumA = (byte) (255 - sum);
    frame.checksumB = b;

    // write CRC bytes
    memory.blocks[index / memory.pageSize].data[index % memory.pageSize] = (char)frame.checksumA;
    memory.blocks[(index + 1) / memory.pageSize].data[(index + 1) % memory.pageSize] = (char)frame.checksumB;
    // Exclusive page bound, rounded up. With pageSize 4 and a 2-byte payload, the check bytes sit
    // at 133 and 134, so lastPage=(135+3)/4=34 and pages 32 and 33 are covered.
    int lastPage = (index + 2 + (memory.pageSize - 1)) / memory.pageSize;

    // dump to the tag
    for (int i = start; i < lastPage; i++) {
      // Skipping start here means a failure on a later page never leaves status 1 on the tag over
      // a partial frame.
      if (i != start) {
        int j;
        for (j = 0; j < 3; j++) {
          if (tag.writePage(memory, i))
            break;
        }
        if (j == 3)
          return false;
      }
    }
    // the page holding the status byte is written last
    int i;
    for (i = 0; i < 3; i++) {
      if (tag.writePage(memory, start))
        break;
    }
    return i != 3;
  }
  
  /**
   * Returns null unless the status byte reads 3. Also returns null when a page read fails three
   * times or the declared payload would not fit in the memory space.
   */
  public static Frame readFrame(NfcTagAccess tag, int memoryIndex) {
    if (tag == null || tag.entries.size() <= memoryIndex)
      return null;
    TagMemory memory = tag.entries.get(memoryIndex);
    if (memory == null)
      return null;
    // read system header
    int i;
    for (i = 0; i < 3; i++) {
      if (tag.readPage(memory, 128 / memory.pageSize))
        break;
    }
    if (i == 3)
      return null;
    // check status byte
    char status = memory.blocks[128 / memory.pageSize].data[128 % memory.pageSize];
    Frame frame = null;
    if (status == 3) {
      // frame ready
      // create a new frame and read the type
      checksumB = checksumA = status & 0xff;
      char b = memory.blocks[129 / memory.pageSize].data[129 % memory.pageSize];
      updateChecksum(b);
      // Types 0, 1 and 2 map to their subclasses; any other type yields a plain Frame. The preset
      // payload of each subclass is replaced below.
      switch (b) {
      case 0:
        frame = new ConfigFrame();
        break;
      case 1:
        frame = new RecordFrame();
        break;
      case 2:
        frame = new AckFrame();
        break;
      default:
        frame = new Frame();
      }
      // Address is set to the status byte, which is always 3 at this point.
      frame.address = (char) (status & 0xff);
      frame.type = (char) (b & 0xff);
      // read the payload size
      b = memory.blocks[130 / memory.pageSize].data[130 % memory.pageSize];
      updateChecksum(b);
      // the payload and both checksum bytes have to fit into the memory space
      if (131 + b + 2 > memory.blocks.length * memory.pageSize)
        return null;
      // extract the payload
      frame.data = new char[b];
      // i starts at the page holding byte 131, which is treated as already read together with the
      // header page.
      i = 131 / memory.pageSize;
      int index = 131;
      int j;
      for (j = 0; j < frame.data.length; j++) {
        // A page is fetched only when index crosses into a new one.
        if (index / memory.pageSize != i) {
          int k;
          for (k = 0; k < 3; k++) {
            if (tag.readPage(memory, index / memory.pageSize))
              break;
          }
          if (k == 3)
            return null;
          i = index / memory.pageSize;
        }
        frame.data[j] = memory.blocks[i].data[index % memory.pageSize];
        updateChecksum(frame.data[j]);
        index++;
      }
      // Each check byte may also fall on a following page, so both need the same crossing check.
      if (index / memory.pageSize != i) {
        for (j = 0; j < 3; j++) {
          if (tag.readPage(memory, index / memory.pageSize))
            break;
        }
        if (j == 3)
          return null;
        i = index / memory.pageSize;
      }
      updateChecksum(memory.blocks[i].data[index % memory.pageSize]);
      index++;
      if (index / memory.pageSize != i) {
        for (j = 0; j < 3; j++) {
          if (tag.readPage(memory, index / memory.pageSize))
            break;
        }
        if (j == 3)
          return null;
        i = index / memory.pageSize;
      }
      updateChecksum(memory.blocks[i].data[index % memory.pageSize]);
      index++;
      // the checksum result is not acted upon
      if (checksumA != 255 && checksumA != 0 || checksumB != 255) {
      }
    }
    return frame;
  }
}
