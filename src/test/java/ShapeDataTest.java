/*
 * Loads the two-entry shape archive from Archives and checks what the first entry builds and which
 * entries pass the id checks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ShapeDataTest {
   /**
    * Both builds carry these three colour changes, the first being the archive's 100 to 200.
    */
   private static final int[][] LINKS = {{100, 200}, {55232, 6798}, {25485, 25238}};

   @Test
   public void loadsEntriesAndBuildsTheirShapes() throws Exception {
      ShapeData.load(new ResourceArchive(Archives.shapeArchive()));
      assertEquals(2, ShapeData.count);
      ShapeData entry = ShapeData.entries[0];
      assertEquals(7, entry.typeId);

      Shape shape = entry.buildShape();
      // buildShape uses models 10 and 11, while buildSlotShape uses slot 12.
      assertEquals(List.of(10, 11), shape.partIds);
      assertArrayEquals(LINKS, shape.colourLinks.toArray());
      Shape slots = entry.buildSlotShape();
      assertEquals(List.of(12), slots.partIds);
      assertArrayEquals(LINKS, slots.colourLinks.toArray());

      assertTrue(entry.checkShapes());
      assertTrue(entry.checkSlots());
      // The second entry's ids, -5 and -3, fail both checks.
      assertFalse(ShapeData.entries[1].checkShapes());
      assertFalse(ShapeData.entries[1].checkSlots());
   }
}
