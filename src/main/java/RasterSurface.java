// The pixel target that BitmapFont draws into, one for all fonts.
public class RasterSurface {
   public static int[] pixels;
   public static int stride;
   public static int clipTop;
   public static int clipBottom;
   public static int clipLeft;
   public static int clipRight;

   // Draws into the given pixels, clipped to their width and height.
   public static void bind(int[] target, int width, int height) {
      // Later drawing writes into target itself, so its owner, such as a BufferedImage, sees the
      // pixels.
      pixels = target;
      stride = width;
      clipTop = 0;
      clipBottom = height;
      clipLeft = 0;
      clipRight = width;
   }

   // A one-pixel row of the given width, from x on row y.
   public static void fillRect(int y, int colour, int width, int x) {
      // Order is y, colour, width, x. Clipping both ends keeps a row from wrapping: x -2, width 5
      // on a 10-wide surface sets 0 to 2.
      if (y < clipTop || y >= clipBottom) {
         return;
      }
      for (int i = Math.max(x, clipLeft); i < Math.min(x + width, clipRight); i++) {
         pixels[i + y * stride] = colour;
      }
   }
}
