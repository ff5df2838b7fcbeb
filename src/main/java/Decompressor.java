/*
 * Puts back the "BZh1" head that the stored data lacks, so the commons-compress bzip2 stream
 * accepts it, then reads exactly outLength bytes into out.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

// Unpacks bzip2 data that is stored without its 4-byte head ("BZh1").
public class Decompressor {
   public static void decompress(byte[] out, int outLength, byte[] in, int inLength, int offset) {
      // Four bytes longer than the input, to make room for the head.
      byte[] stream = new byte[inLength + 4];
      stream[0] = 'B';
      stream[1] = 'Z';
      stream[2] = 'h';
      stream[3] = '1';
      System.arraycopy(in, offset, stream, 4, inLength);
      try (DataInputStream bzip = new DataInputStream(new BZip2CompressorInputStream(new ByteArrayInputStream(stream)))) {
         // readFully wants all outLength bytes; a short stream or bad data throws, the error is
         // printed, and out is left partly written.
         bzip.readFully(out, 0, outLength);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
