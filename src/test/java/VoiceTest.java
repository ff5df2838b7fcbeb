/*
 * Feeds a file of random bytes into voice capture through the sound.stub.in property. It checks
 * that the playback written to sound.stub.out, or the array that AudioRecorder.record returns,
 * holds the same bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class VoiceTest {
   @Test(timeout = 30000)
   public void capturedVoiceIsPlayedBackUnchanged() throws Exception {
      // 32000 bytes from a fixed seed, so each run uses the same data.
      byte[] pcm = new byte[2 * 8000 * 2];
      new Random(1).nextBytes(pcm);
      Path in = Files.write(Files.createTempFile("voice", ".raw"), pcm);
      Path out = Files.createTempFile("played", ".raw");
      System.setProperty("sound.stub.in", in.toString());
      System.setProperty("sound.stub.out", out.toString());
      // A client with no window, whose addMessage skips the repaint.
      GameClient.messageLog = new GameClient();

      AudioRecorder.recording = true;
      // The task runs on this thread; the loop below waits until the output file has grown to the
      // full input before comparing.
      new AudioCaptureTask(AudioRecorder.getInstance()).run();
      while (Files.size(out) < pcm.length) {
         Thread.sleep(20);
      }
      assertArrayEquals(pcm, Files.readAllBytes(out));
   }

   @Test(timeout = 30000)
   public void recordReturnsWhatWasCaptured() throws Exception {
      byte[] pcm = new byte[5 * 8000 * 2];
      new Random(2).nextBytes(pcm);
      System.setProperty("sound.stub.in", Files.write(Files.createTempFile("voice", ".raw"), pcm).toString());
      GameClient.messageLog = new GameClient();

      AudioRecorder.recording = true;
      FutureTask<byte[]> record = new FutureTask<>(AudioRecorder::record);
      new Thread(record).start();
      // Clearing recording after a second lets record return; what it returns must match the start
      // of the input, however much was read.
      Thread.sleep(1000);
      AudioRecorder.recording = false;
      byte[] captured = record.get();
      assertTrue(captured.length > 0);
      assertArrayEquals(Arrays.copyOf(pcm, captured.length), captured);
   }
}
