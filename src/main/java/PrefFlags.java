// Preferences kept in the settings file.
public class PrefFlags {
   /**
    * Both stay false until something sets them.
    */
   public static boolean compact;
   public static boolean lowDetail;
}
