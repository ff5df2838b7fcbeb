// Where UpdateClient writes the downloaded zip and unpacks it.
public class UpdatePaths {
   /**
    * Fixed when the class first loads, so a later user.home change is not seen here.
    */
   public static final String baseDir = AppDataLocator.getDirectory();
   public static final String archivePath = baseDir + "update.zip";
}
