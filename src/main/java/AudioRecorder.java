/*
 * Records microphone audio through Java Sound and hands it back as raw PCM bytes. record() opens a
 * capture line in the format from createFormat(), reads fixed-size chunks while the shared
 * recording flag stays true, and returns everything read once the flag is cleared. Another thread
 * must clear recording to end a capture, and recording should be true when record() starts, or the
 * loop may read nothing. If the line cannot be obtained, a message goes to the client message log
 * and null is returned; any other exception is printed and also gives null.
 */
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class AudioRecorder {
   /**
    * Volatile so that a clear made by another thread is seen by the capture loop, which tests it
    * once per chunk.
    */
   public static volatile boolean recording;
   private static final String unavailableMessage;

   static {
      unavailableMessage = decode("");
      recording = false;
   }

   public AudioRecorder() {
   }

   /**
    * Shared instance for getInstance(); it holds no capture state, since capture runs through the
    * static record().
    */
   private static final AudioRecorder instance = new AudioRecorder();

   public static AudioRecorder getInstance() {
      return instance;
   }

   public AudioFormat getFormat() {
      return createFormat();
   }

   // Strings are stored XOR-masked with a five-byte key.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 41;
            break;
         case 1:
            key = 59;
            break;
         case 2:
            key = 75;
            break;
         case 3:
            key = 48;
            break;
         default:
            key = 111;
         }
         // Each char is XORed with the key for its index mod 5; intern() lets equal results share
         // one instance.
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   private static AudioFormat createFormat() {
      // 8000 Hz, 16-bit, one channel, signed, little-endian: 8000 × 2 × 1 = 16000 bytes per second
      // of audio.
      return new AudioFormat(8000.0F, 16, 1, true, false);
   }

   // Captures until recording is cleared and returns what was captured, or null when it fails.
   public static byte[] record() {
      boolean flag = AppFlags.flowFlag;

      try {
         AudioFormat format = createFormat();
         DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
         // The result is not checked; an unsupported line fails in getLine below.
         AudioSystem.isLineSupported(info);

         TargetDataLine line;
         try {
            line = (TargetDataLine) AudioSystem.getLine(info);
            line.open(format);
         } catch (LineUnavailableException e) {
            GameClient.messageLog.addMessage(unavailableMessage, 0, "");
            return null;
         }

         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // try-with-resources closes the line even when a read throws.
         try (line) {
            // A 16000-byte line buffer would give 3200-byte chunks, 0.2 s each; each read waits
            // for a full chunk, so clearing recording ends capture after at most one more chunk.
            byte[] buffer = new byte[line.getBufferSize() / 5];
            line.start();

            // With the flag set, the first pass runs before the recording state is tested.
            boolean first = flag;
            while (first || recording) {
               first = false;
               int read = line.read(buffer, 0, buffer.length);
               // Writes only the count actually read, which can be less than the buffer length.
               stream.write(buffer, 0, read);
            }
            line.stop();
         }
         return stream.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
}
