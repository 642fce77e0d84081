/*
 * Encodes bytes as Base32 text using the alphabet A–Z then 2–7. The input is read five bits at a
 * time, most significant bit first, and each group selects one character. Optional '=' padding is
 * appended afterwards. The last group is zero-filled past the end of the data.
 */
package com.lanvavo.util;

class Base32 {
  private static final char BASE32_CHARS[] =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

  private static final int decodeTable[] = {
      0xFF, 0xFF, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F, 0xFF, 0xFF, 0xFF, 0xFF,
      0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
      0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12,
      0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
      0xFF, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A,
      0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16,
      0x17, 0x18, 0x19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF
  };

  static public String encode(byte[] data, boolean addPadding) {
    int padding;
    // Padding depends only on the total input length, so only inputs of one to four bytes get it;
    // for example, one byte gives 2 characters plus 6 '=' to make 8.
    switch (data.length) {
      case 1:
        padding = 6;
        break;
      case 2:
        padding = 4;
        break;
      case 3:
        padding = 3;
        break;
      case 4:
        padding = 1;
        break;
      default:
        padding = 0;
        break;
    }
    // Capacity hint only: for 3 bytes it is (3+7)*8/5+3 = 19, while the actual output is 5
    // characters plus 3 '='.
    StringBuilder sb = new StringBuilder(((data.length + 7) * 8) / 5 + padding);
    int next = 0;
    int currByte;
    // Offset of the next unread bit within data[next], counted from the most significant bit.
    int bitPos = 0;  // 0 - 7
    while (next < data.length) {
      // Turns the signed byte into its 0–255 value.
      if (data[next] >= 0)
        currByte = data[next];
      else
        currByte = data[next] + 256;

      // All five bits lie in the current byte: at bitPos 0 the shift is 3, leaving the top five
      // bits, and bitPos becomes 5; at bitPos 3 the shift is 0, bitPos reaches 8, next advances
      // and bitPos wraps to 0.
      if (bitPos <= 3) {
        bitPos += 5;
        currByte >>= 8 - bitPos;
        next += bitPos >> 3;
        bitPos %= 8;
      } else {
        // The group spans two bytes. At bitPos 5 the mask 0xFF>>5 keeps the low 3 bits, bitPos
        // becomes 10 so next advances and bitPos is 2, those bits shift left by 2, and nextByte>>6
        // supplies the top 2 bits of the following byte.
        int nextByte;
        if (next + 1 < data.length) {
          if (data[next + 1] >= 0)
            nextByte = data[next + 1];
          else
            nextByte = data[next + 1] + 256;
        } else
          nextByte = 0;

        currByte &= 0xFF >> bitPos;
        bitPos += 5;
        next += bitPos >> 3;
        bitPos %= 8;
        currByte <<= bitPos;
        currByte |= nextByte >> 8 - bitPos;
      }

      // Keeps the low five bits as an index from 0 to 31 into the alphabet.
      currByte &= 0x1F;
      sb.append(BASE32_CHARS[currByte]);
    }

    if (addPadding) {
      switch (data.length) {
        case 1:
          sb.append("======");
          break;
        case 2:
          sb.append("====");
          break;
        case 3:
          sb.append("===");
          break;
        case 4:
          sb.append("=");
          break;
        default:
          break;
      }
    }
    return sb.toString();
  }
}
