import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitmapFontTest {
   @Test
   public void drawsGlyphsFromTheArchiveInsideTheClip() throws Exception {
      BitmapFont font = new BitmapFont(false, "font", new ResourceArchive(Archives.fontArchive()));
      // The second 'A' starts 5 after the first (x 7 against 2), so "AA" measures 10.
      assertEquals(10, font.measureWidth("AA"));

      int[] pixels = new int[10 * 8];
      RasterSurface.bind(pixels, 10, 8);
      // 'A' is drawn one pixel right of x, from lineHeight (4) above y: x 2 to 4 and 7 to 9, y 1 to 4
      font.drawStringLeft(0x123456, "AA", 5, 1);
      for (int y = 0; y < 8; y++) {
         for (int x = 0; x < 10; x++) {
            boolean inGlyph = y >= 1 && y <= 4 && (x >= 2 && x <= 4 || x >= 7 && x <= 9);
            assertEquals(x + "," + y, inGlyph ? 0x123456 : 0, pixels[x + y * 10]);
         }
      }

      // past the right and bottom edges: only the 2 x 2 pixels inside are set, and nothing wraps
      pixels = new int[10 * 8];
      RasterSurface.bind(pixels, 10, 8);
      // At x 7 and y 10 the glyph would span x 8 to 10 and y 6 to 9; only x 8-9 and y 6-7 fall
      // inside.
      font.drawStringLeft(0xff, "A", 10, 7);
      int set = 0;
      for (int pixel : pixels) {
         set += pixel == 0xff ? 1 : 0;
      }
      assertEquals(4, set);
      assertEquals(0xff, pixels[8 + 6 * 10]);
      assertEquals(0xff, pixels[9 + 7 * 10]);
   }
}
