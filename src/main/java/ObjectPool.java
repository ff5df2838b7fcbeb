import java.util.Iterator;
import java.util.LinkedHashSet;

// The recency queue of a BoundedCache: the stalest node first, the freshest last.
public class ObjectPool {
   private final LinkedHashSet<AppFlags> queue = new LinkedHashSet<>();

   public void give(AppFlags node) {
      // Taken out first because LinkedHashSet keeps a re-added node's old place; this moves it to
      // the freshest end.
      node.release();
      queue.add(node);
      node.pool = this;
   }

   /**
    * The stalest node, or null when the queue is empty.
    */
   public AppFlags take() {
      Iterator<AppFlags> it = queue.iterator();
      if (!it.hasNext()) {
         return null;
      }
      AppFlags node = it.next();
      remove(node);
      return node;
   }

   void remove(AppFlags node) {
      queue.remove(node);
      node.pool = null;
   }
}
