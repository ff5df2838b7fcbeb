import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

// Stand-in for a sound device, which these machines lack: a Java Sound mixer whose capture line reads PCM
// from the file named by the system property sound.stub.in, as fast as a microphone gives 8 kHz 16-bit mono,
// with a buffer of one second (-1 at the file's end), and whose playback line appends
// what it is given to the file named by sound.stub.out. Registered in META-INF/services; only the calls
// that AudioSystem.getLine and the client make do anything, the others answer nothing.
public class SoundDeviceStub extends MixerProvider {
   private static final Mixer.Info info = new Mixer.Info("Sound device stub", "stubs", "File-backed lines", "1") {
   };

   @Override
   public Mixer.Info[] getMixerInfo() {
      return new Mixer.Info[] {info};
   }

   @Override
   public Mixer getMixer(Mixer.Info wanted) {
      if (wanted != info) {
         throw new IllegalArgumentException("Not this stub's mixer: " + wanted);
      }
      return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, (proxy, method, args) -> {
         switch (method.getName()) {
            case "getMixerInfo":
               return info;
            case "isLineSupported":
               return lineClass(args[0]) != null;
            case "getLine":
               // For an unsupported line this throws NullPointerException, where a real
               // Mixer.getLine throws IllegalArgumentException.
               return line(lineClass(args[0]));
            default:
               return nothing(method.getReturnType());
         }
      });
   }

   private static Class<?> lineClass(Object lineInfo) {
      Class<?> type = ((Line.Info) lineInfo).getLineClass();
      return type == TargetDataLine.class || type == SourceDataLine.class ? type : null;
   }

   // A capture line reads the input file from its start; a playback line appends to the output file.
   private static Line line(Class<?> type) {
      InputStream[] in = new InputStream[1];
      OutputStream[] out = new OutputStream[1];
      return (Line) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
         switch (method.getName()) {
            case "read":
               if (in[0] == null) {
                  in[0] = new FileInputStream(System.getProperty("sound.stub.in"));
               }
               // A real TargetDataLine read blocks until every requested byte is read; this may
               // return fewer, and -1 at end of file.
               int read = in[0].read((byte[]) args[0], (int) args[1], (int) args[2]);
               Thread.sleep(Math.max(read, 0) / 16);
               return read;
            case "getBufferSize":
               return 16000;
            case "write":
               if (out[0] == null) {
                  out[0] = new FileOutputStream(System.getProperty("sound.stub.out"), true);
               }
               out[0].write((byte[]) args[0], (int) args[1], (int) args[2]);
               return args[2];
            case "close":
               for (AutoCloseable stream : new AutoCloseable[] {in[0], out[0]}) {
                  if (stream != null) {
                     stream.close();
                  }
               }
               return null;
            default:
               return nothing(method.getReturnType());
         }
      });
   }

   // The zero of a primitive type, or null.
   private static Object nothing(Class<?> type) {
      return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
   }
}
