/*
 * Packs the first n bytes of a captured block with gzip and stores the packed bytes in the shared
 * AudioPlayback, then plays it. If gzip fails, the error is printed and nothing is played.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

// Packs each captured block with gzip into AudioPlayback and plays it.
public class AudioProcessor {
   private static final AudioProcessor instance = new AudioProcessor();

   public static AudioProcessor getInstance() {
      return instance;
   }

   public void process(byte[] data, int n) {
      AudioPlayback playback = AudioPlayback.getInstance();
      playback.prepareBuffer();
      ByteArrayOutputStream packed = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
         gzip.write(data, 0, n);
      } catch (IOException e) {
         e.printStackTrace();
         return;
      }
      playback.data = packed.toByteArray();
      // dataLength holds the unpacked count n, not the length of the packed bytes.
      playback.dataLength = n;
      playback.play();
   }
}
