/*
 * Hashes a byte array with one shared MessageDigest and renders the hash as lowercase hex, two
 * characters per byte. The algorithm name is decoded and looked up once in the static initializer;
 * if that lookup fails, the exception is printed and digest stays unset.
 */
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
   private static MessageDigest digest;

   static {
      try {
         digest = MessageDigest.getInstance(decode(""));
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }
   }

   public DigestUtil() {
   }

   // Strings are stored XOR-masked with a five-byte key.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 5;
            break;
         case 1:
            key = 110;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 33;
            break;
         default:
            key = 54;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public static String digestHex(byte[] data) {
      boolean flag = AppFlags.flowFlag;
      // digest() finishes the hash and resets the MessageDigest, so every call starts from a fresh
      // state.
      byte[] hash = digest.digest(data);
      StringBuffer buffer = new StringBuffer();
      // With the flag set, the first pass runs before the bound is tested.
      boolean first = flag;
      for (int i = 0; first || i < hash.length; ++i) {
         first = false;
         // Masking turns the signed byte into 0–255, so -1 becomes 255 and prints as "ff".
         int value = hash[i] & 255;
         // Pads single-digit values so every byte takes two characters: 10 becomes "0a".
         if (value < 16) {
            buffer.append("0");
         }

         buffer.append(Integer.toHexString(value));
      }

      return buffer.toString();
   }
}
