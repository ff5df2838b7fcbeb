/*
 * Loads a table of records from one archive entry and builds Shape objects from them. load() reads
 * a count, then fills entries in order, with each record decoded from an opcode stream into a type
 * id, a flag, model ids, up to five slot ids and pairs of original and replacement colours.
 * checkShapes() and checkSlots() report whether every referenced id passes Shape.isValid, and
 * buildShape() and buildSlotShape() then fetch those ids, combine them and apply the colour pairs
 * plus two fixed colour links. dumpAll() and logEntries() append text descriptions of each entry
 * to files and print progress to standard output.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;

public final class ShapeData {
   /**
    * Record count read by the latest load().
    */
   public static int count;
   /**
    * Created once, sized by the first load's count; later loads reuse it and overwrite existing
    * entries in place.
    */
   public static ShapeData[] entries;
   /**
    * Null until opcode 2 is read; buildShape() returns null and checkShapes() returns true while
    * it is null.
    */
   private int[] modelIds;
   public boolean flagged;
   /**
    * originalColours[k] and replacementColours[k] form one pair, set by opcodes 40+k and 50+k; a
    * zero original ends the list of pairs.
    */
   private final int[] originalColours = new int[6];
   private final int[] replacementColours = new int[6];
   public int typeId;
   /**
    * Five slot ids set by opcodes 60+k; -1 marks an empty slot.
    */
   private final int[] slots = new int[]{-1, -1, -1, -1, -1};
   private static final String[] strings;

   static {
      strings = new String[]{
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode(""), decode(""),
         decode(""), decode(""), decode(""), decode("")
      };
   }

   // Strings are stored XOR-masked with a five-byte key.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 67;
            break;
         case 1:
            key = 92;
            break;
         case 2:
            key = 126;
            break;
         case 3:
            key = 27;
            break;
         default:
            key = 123;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public static void dumpAll() {
      boolean flag = AppFlags.flowFlag;
      // With the flag set, every loop runs its first pass before testing its bound.
      boolean first = flag;
      // Each entry reopens the file, so its lines are appended after those already there.
      for (int index = 0; first || index < entries.length; ++index) {
         first = false;
         ShapeData entry = entries[index];
         System.out.println(strings[1] + index);

         try (BufferedWriter writer = new BufferedWriter(new FileWriter(strings[5], true))) {
            writer.write(strings[0] + index);
            writer.newLine();
            writer.write(strings[8] + entry.typeId);
            writer.newLine();
            writer.write(strings[7]);
            if (entry.modelIds != null) {
               int[] items = entry.modelIds;
               boolean firstItem = flag;
               for (int i = 0; firstItem || i < items.length; ++i) {
                  firstItem = false;
                  // Each value is followed by a separator string, so a trailing separator remains
                  // after the last value.
                  writer.write(items[i] + strings[4]);
               }
            }

            writer.newLine();
            writer.write(strings[2]);
            if (entry.slots != null) {
               int[] items = entry.slots;
               boolean firstItem = flag;
               for (int i = 0; firstItem || i < items.length; ++i) {
                  firstItem = false;
                  writer.write(items[i] + strings[9]);
               }
            }

            writer.newLine();
            writer.write(strings[6]);
            if (entry.originalColours != null) {
               int[] items = entry.originalColours;
               boolean firstItem = flag;
               for (int i = 0; firstItem || i < items.length; ++i) {
                  firstItem = false;
                  writer.write(items[i] + strings[11]);
               }
            }

            writer.newLine();
            writer.write(strings[3]);
            if (entry.replacementColours != null) {
               int[] items = entry.replacementColours;
               boolean firstItem = flag;
               for (int i = 0; firstItem || i < items.length; ++i) {
                  firstItem = false;
                  writer.write(items[i] + strings[10]);
               }
            }

            writer.newLine();
            // Writes the negation of flagged.
            writer.write(strings[12] + !entry.flagged);
            writer.newLine();
            writer.newLine();
            writer.flush();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static void logEntries() {
      for (int index = 0; index < entries.length; ++index) {
         ShapeData entry = entries[index];
         System.out.println(strings[15] + index);

         try (BufferedWriter writer = new BufferedWriter(new FileWriter(strings[14], true))) {
            // One line per entry: the index and typeId, joined by the stored strings.
            writer.write("" + index + strings[16] + entry.typeId + strings[17]);
            writer.newLine();
            writer.newLine();
            writer.flush();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static void load(ResourceArchive archive) {
      StreamReader reader = new StreamReader(archive.findEntry(strings[13]));
      count = reader.readShort();
      // The array is created only on the first load; entries already present are reused rather
      // than replaced.
      if (entries == null) {
         entries = new ShapeData[count];
      }

      for (int i = 0; i < count; ++i) {
         if (entries[i] == null) {
            entries[i] = new ShapeData();
         }

         entries[i].readFields(reader);
      }
   }

   private void readFields(StreamReader reader) {
      int opcode;
      // Opcode 0 ends the record. For example, 2, 2, two shorts, 3, 0 gives two model ids, sets
      // flagged and stops.
      while ((opcode = reader.readByte()) != 0) {
         if (opcode == 1) {
            this.typeId = reader.readByte();
         } else if (opcode == 2) {
            int length = reader.readByte();
            this.modelIds = new int[length];

            for (int i = 0; i < length; ++i) {
               this.modelIds[i] = reader.readShort();
            }
         } else if (opcode == 3) {
            this.flagged = true;
         } else if (opcode >= 40 && opcode < 50) {
            // Opcode 42 followed by the short 500 sets originalColours[2] to 500.
            this.originalColours[opcode - 40] = reader.readShort();
         } else if (opcode >= 50 && opcode < 60) {
            this.replacementColours[opcode - 50] = reader.readShort();
         } else if (opcode >= 60 && opcode < 70) {
            this.slots[opcode - 60] = reader.readShort();
         } else {
            // An unknown opcode is printed and skipped without reading any operand.
            System.out.println(strings[18] + opcode);
         }
      }
   }

   public boolean checkShapes() {
      if (this.modelIds == null) {
         return true;
      } else {
         boolean ready = true;

         // Checks every id rather than stopping at the first invalid one, so isValid runs for
         // each.
         for (int i = 0; i < this.modelIds.length; ++i) {
            if (!Shape.isValid(this.modelIds[i])) {
               ready = false;
            }
         }

         return ready;
      }
   }

   public Shape buildShape() {
      if (this.modelIds == null) {
         return null;
      } else {
         Shape[] parts = new Shape[this.modelIds.length];

         for (int i = 0; i < this.modelIds.length; ++i) {
            parts[i] = Shape.byId(this.modelIds[i]);
         }

         Shape shape;
         // A single part is used as it is; two or more are combined into a new Shape.
         if (parts.length == 1) {
            shape = parts[0];
         } else {
            shape = new Shape(parts.length, parts);
         }

         // Pairs must be packed from index 0: originals {100, 200, 0, …} link two pairs and stop
         // at index 2.
         for (int i = 0; i < 6; ++i) {
            if (this.originalColours[i] == 0) {
               break;
            }

            shape.link(this.originalColours[i], this.replacementColours[i]);
         }

         // These two fixed colour pairs are linked on every built shape, after the record's own
         // pairs.
         shape.link(55232, 6798);
         shape.link(25485, 25238);
         return shape;
      }
   }

   public boolean checkSlots() {
      boolean ready = true;

      for (int i = 0; i < 5; ++i) {
         // Empty slots (-1) count as ready.
         if (this.slots[i] != -1 && !Shape.isValid(this.slots[i])) {
            ready = false;
         }
      }

      return ready;
   }

   public Shape buildSlotShape() {
      Shape[] parts = new Shape[5];
      int partCount = 0;

      // Empty slots are skipped and the rest packed to the front: slots {-1, 12, -1, 30, -1} give
      // parts [12, 30, null, null, null] with partCount 2.
      for (int i = 0; i < 5; ++i) {
         if (this.slots[i] != -1) {
            parts[partCount++] = Shape.byId(this.slots[i]);
         }
      }

      // A new combined Shape is built even when partCount is 0 or 1.
      Shape shape = new Shape(partCount, parts);

      for (int i = 0; i < 6; ++i) {
         if (this.originalColours[i] == 0) {
            break;
         }

         shape.link(this.originalColours[i], this.replacementColours[i]);
      }

      shape.link(55232, 6798);
      shape.link(25485, 25238);
      return shape;
   }

   /**
    * Private, so instances are created only by load().
    */
   private ShapeData() {
      this.typeId = -1;
      this.flagged = false;
   }
}
