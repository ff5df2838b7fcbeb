import java.util.ArrayList;
import java.util.List;

// Stand-in for the renderer's 3D model, which this client does not hold: a shape keeps only the model
// ids it is built from and the colour changes made to it, so a caller can see what was built.
public class Shape {
   public final List<Integer> partIds = new ArrayList<>();
   public final List<int[]> colourLinks = new ArrayList<>();

   private Shape() {
   }

   // Merges the first count parts into one shape.
   public Shape(int count, Shape[] parts) {
      // parts[0] to parts[count - 1] must be non-null; ids and links keep their order.
      for (int i = 0; i < count; i++) {
         partIds.addAll(parts[i].partIds);
         colourLinks.addAll(parts[i].colourLinks);
      }
   }

   public static Shape byId(int id) {
      Shape shape = new Shape();
      shape.partIds.add(id);
      return shape;
   }

   // A model id is a number from 0 up.
   public static boolean isValid(int id) {
      return id >= 0;
   }

   // Changes the colour from into the colour to.
   public void link(int from, int to) {
      // Only recorded, in call order; nothing is recoloured here.
      colourLinks.add(new int[] {from, to});
   }
}
