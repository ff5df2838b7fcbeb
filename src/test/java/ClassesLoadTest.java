/*
 * Loads each listed class by name, which runs its static initialisers; an exception in any of them
 * fails the test.
 */
import org.junit.Test;

public class ClassesLoadTest {
   // Each of these classes loads, its string table decoded to empty strings.
   @Test
   public void everyClassLoads() throws Exception {
      for (String name : new String[] {"AppWindow", "AudioCaptureTask", "AudioPlayback", "AudioRecorder",
            "AudioSettings", "AudioStreamInfo", "BitmapFont", "BoundedCache", "ColorPickListener", "DelegateRunnable",
            "DigestUtil", "EmptyActionListener", "IntPairMapper", "MacAddress", "PlaybackTask", "ProgressLoop",
            "ProgressTask", "RefreshLoop", "RenderSink", "RenderTarget", "ResourceArchive", "SettingsLoader",
            "SettingsSaveTask", "ShapeData", "ShellQueryTask", "UpdateClient"}) {
         // Class.forName initialises the class, so an initialiser that throws shows up as
         // ExceptionInInitializerError.
         Class.forName(name);
      }
   }
}
