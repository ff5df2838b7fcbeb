/*
 * Builds archives in the layout that ResourceArchive reads. The layout is a 3-byte unpacked length
 * and a 3-byte packed length, then a table holding the entry count and each entry's key, unpacked
 * size and stored size, then the entry bodies. PLAIN packs each entry with bzip2; BZIP2 and GZIP
 * pack the whole table and bodies instead. fontArchive and shapeArchive wrap the data that the
 * font and shape tests read.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

// Builds archives in ResourceArchive's layout, and the font and shape data the client reads from them.
final class Archives {
   static final int PLAIN = 0;
   static final int BZIP2 = 1;
   static final int GZIP = 2;

   // Entries given as name, bytes, name, bytes...
   static byte[] archive(int packing, Object... entries) throws IOException {
      ByteArrayOutputStream table = new ByteArrayOutputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(table);
      // Entries come in name and bytes pairs, so half the array length is the count, written as a
      // 2-byte short.
      out.writeShort(entries.length / 2);
      for (int i = 0; i < entries.length; i += 2) {
         byte[] data = (byte[]) entries[i + 1];
         // Only PLAIN packs entries one by one; under BZIP2 and GZIP the entries stay raw because
         // the whole archive is packed.
         byte[] stored = packing == PLAIN ? bzip2(data) : data;
         out.writeInt(key((String) entries[i]));
         medium(out, data.length);
         medium(out, stored.length);
         body.write(stored);
      }
      // The bodies follow the table in a single array.
      body.writeTo(table);
      byte[] whole = table.toByteArray();
      byte[] packed = packing == BZIP2 ? bzip2(whole) : packing == GZIP ? gzip(whole) : whole;
      ByteArrayOutputStream archive = new ByteArrayOutputStream();
      DataOutputStream head = new DataOutputStream(archive);
      medium(head, whole.length);
      // GZIP writes 0 as the packed length; PLAIN and BZIP2 write packed.length, which for PLAIN
      // equals whole.length.
      medium(head, packing == GZIP ? 0 : packed.length);
      head.write(packed);
      return archive.toByteArray();
   }

   static int key(String name) {
      int key = 0;
      for (char c : name.toUpperCase().toCharArray()) {
         // The name is upper-cased first, so "first" and "FIRST" share a key. "AB" gives (65 - 32)
         // * 61 + (66 - 32) = 2047, and long names wrap around in int.
         key = key * 61 + c - 32;
      }
      return key;
   }

   private static void medium(DataOutputStream out, int value) throws IOException {
      // Writes three bytes big-endian: the short carries bits 8 to 23 and the byte carries bits 0
      // to 7, so values from 2^24 up lose their top bits.
      out.writeShort(value >> 8);
      out.writeByte(value);
   }

   // bzip2 without its 4-byte head, as the archives store it.
   static byte[] bzip2(byte[] data) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Block size 1 makes the head "BZh1", the same 4 bytes that Decompressor puts back.
      try (BZip2CompressorOutputStream bzip = new BZip2CompressorOutputStream(out, 1)) {
         bzip.write(data);
      }
      byte[] packed = out.toByteArray();
      return Arrays.copyOfRange(packed, 4, packed.length);
   }

   private static byte[] gzip(byte[] data) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
         gzip.write(data);
      }
      return out.toByteArray();
   }

   // A font named "font" whose only visible glyph is 'A', 3 wide and 4 high, every pixel set.
   static byte[] fontArchive() throws IOException {
      ByteArrayOutputStream index = new ByteArrayOutputStream();
      // Five leading zero bytes, then 7 bytes per glyph for 256 glyphs, with the width fourth and
      // the height sixth: 5 + 1792 = 1797 bytes.
      index.write(new byte[5]);
      for (int glyph = 0; glyph < 256; glyph++) {
         int width = glyph == 'A' ? 3 : 0;
         int height = glyph == 'A' ? 4 : 0;
         index.write(new byte[] {0, 0, 0, (byte) width, 0, (byte) height, 0});
      }
      // Two leading zero bytes, then 3 * 4 = 12 pixel bytes set to 1.
      byte[] pixels = new byte[2 + 12];
      Arrays.fill(pixels, 2, pixels.length, (byte) 1);
      // The glyph index is stored under the empty name.
      return archive(PLAIN, "font", pixels, "", index.toByteArray());
   }

   // Two shape entries: one of models 10 and 11, slot 12 and colour 100 turned to 200; one of model -5, slot -3.
   static byte[] shapeArchive() throws IOException {
      // Starts with the entry count 2; 0xff 0xfb and 0xff 0xfd, read as signed shorts, are -5 and
      // -3.
      byte[] data = {0, 2,
         1, 7, 2, 2, 0, 10, 0, 11, 40, 0, 100, 50, 0, (byte) 200, 60, 0, 12, 0,
         2, 1, (byte) 0xff, (byte) 0xfb, 60, (byte) 0xff, (byte) 0xfd, 0};
      return archive(PLAIN, "", data);
   }
}
