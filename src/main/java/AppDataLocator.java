import java.io.File;

// Where the client keeps its files, and where its errors are reported.
public class AppDataLocator {
   // The client's directory under the user's home, ending in a separator.
   public static String getDirectory() {
      // Read on every call, so a changed user.home takes effect at once.
      return System.getProperty("user.home") + File.separator + ".gameclient" + File.separator;
   }

   public static void report(String message) {
      System.err.println(message);
   }
}
