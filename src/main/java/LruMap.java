/*
 * Maps each key to one cache node and keeps the node's key and map fields in step; put first takes
 * the node out of any map that holds it.
 */
import java.util.HashMap;

// The nodes of a BoundedCache by key.
public class LruMap {
   private final HashMap<Long, AppFlags> nodes = new HashMap<>();

   public AppFlags get(long key) {
      return nodes.get(key);
   }

   public void put(AppFlags node, long key) {
      node.reset();
      AppFlags old = nodes.put(key, node);
      if (old != null) {
         old.map = null;
      }
      node.key = key;
      node.map = this;
   }

   void remove(AppFlags node) {
      // The two-argument remove drops the key only while it still maps to this node, so a
      // displaced node never removes its replacement.
      nodes.remove(node.key, node);
      node.map = null;
   }
}
