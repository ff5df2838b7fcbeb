// Reads big-endian numbers from a byte array.
public class StreamReader {
   public final byte[] data;
   /**
    * The next byte to read; each read moves it forward, and reading past data throws
    * ArrayIndexOutOfBoundsException.
    */
   public int position;

   public StreamReader(byte[] data) {
      this.data = data;
   }

   public byte readByte() {
      return data[position++];
   }

   public int readUnsignedByte() {
      return data[position++] & 0xff;
   }

   /**
    * The cast sign-extends: bytes 0xff 0xfb give 65531, which becomes -5.
    */
   public short readShort() {
      return (short) readUnsignedShort();
   }

   public int readUnsignedShort() {
      return (readUnsignedByte() << 8) | readUnsignedByte();
   }

   public int readMedium() {
      return (readUnsignedShort() << 8) | readUnsignedByte();
   }

   /**
    * The high short moves into the sign bit, so values from 0x80000000 up come out negative.
    */
   public int readInt() {
      return (readUnsignedShort() << 16) | readUnsignedShort();
   }
}
