/*
 * Finds the network interface holding the local host's address and caches a text form of its
 * hardware address in a static field. getMacAddress() returns whatever is cached: the value
 * decoded in the static initializer until loadMacAddress() succeeds, then the formatted address.
 * Each byte of the hardware address is formatted with macFormat, and the pieces are joined in
 * order. A failed load throws and leaves the cached value as it was.
 */
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MacAddress {
   private static String macAddress;
   private static final String macFormat;

   static {
      macFormat = decode("");
      macAddress = decode("");
   }

   public MacAddress() {
   }

   // Strings are stored XOR-masked with a five-byte key.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 20;
            break;
         case 1:
            key = 74;
            break;
         case 2:
            key = 23;
            break;
         case 3:
            key = 78;
            break;
         default:
            key = 81;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public static String getMacAddress() {
      return macAddress;
   }

   public static void loadMacAddress() throws UnknownHostException, SocketException {
      boolean flag = AppFlags.flowFlag;
      // getLocalHost() throws UnknownHostException when the host name cannot be resolved; that
      // exception passes to the caller.
      NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
      // no interface holds the host's address, or it has no hardware address (loopback)
      byte[] hardwareAddress = networkInterface == null ? null : networkInterface.getHardwareAddress();
      if (hardwareAddress == null) {
         throw new SocketException();
      }
      StringBuilder builder = new StringBuilder();
      // With the flag set, the first pass runs before the bound is tested.
      boolean first = flag;
      for (int i = 0; first || i < hardwareAddress.length; ++i) {
         first = false;
         // The byte is passed to String.format as a signed Byte.
         builder.append(String.format(macFormat, hardwareAddress[i], i < hardwareAddress.length - 1 ? "" : ""));
      }

      // Assigned only after every byte is formatted, so an exception above never leaves a partial
      // address cached.
      macAddress = builder.toString();
   }
}
