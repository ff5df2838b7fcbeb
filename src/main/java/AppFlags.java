// A node of BoundedCache: held under its key in an LruMap and queued by recency in an ObjectPool.
public class AppFlags {
   public static boolean flowFlag;
   /**
    * key, map and pool are set and cleared only by LruMap and ObjectPool; null means not held.
    */
   long key;
   LruMap map;
   ObjectPool pool;

   // Takes the node out of the map that holds it.
   public void reset() {
      if (map != null) {
         map.remove(this);
      }
   }

   // Takes the node out of the queue that holds it.
   public void release() {
      if (pool != null) {
         pool.remove(this);
      }
   }
}
