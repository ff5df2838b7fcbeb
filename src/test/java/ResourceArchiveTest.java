/*
 * Builds one archive in each packing and checks lookup by name, a missing name giving null, and
 * refusal of an entry table that runs past the data.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceArchiveTest {
   private static final byte[] FIRST = "first entry".getBytes();
   private static final byte[] SECOND = "the second entry, a little longer".getBytes();

   @Test
   public void findsEntriesByNameInEachPacking() throws Exception {
      for (int packing : new int[] {Archives.PLAIN, Archives.BZIP2, Archives.GZIP}) {
         ResourceArchive archive = new ResourceArchive(Archives.archive(packing, "first", FIRST, "second.dat", SECOND));
         // Lookup is case-insensitive because the key is taken from the upper-cased name.
         assertArrayEquals(FIRST, archive.findEntry("FIRST"));
         assertArrayEquals(SECOND, archive.findEntry("second.dat"));
         assertNull(archive.findEntry("third"));
      }
   }

   @Test(expected = IllegalArgumentException.class)
   public void refusesAnEntryTableLongerThanTheData() throws Exception {
      byte[] data = Archives.archive(Archives.PLAIN, "first", FIRST);
      // In a PLAIN archive, byte 7 is the low byte of the entry count after the 6-byte head; 100
      // entries of 10 table bytes each need far more than the data holds.
      data[7] = 100;
      new ResourceArchive(data);
   }
}
