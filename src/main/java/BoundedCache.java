/**
 * Keeps up to capacity nodes keyed by long, with LruMap for lookups and ObjectPool choosing which
 * node to drop. fetch looks a key up in the map and, on a hit, passes the node to pool.give; store
 * does the same for each new node. Until remaining reaches zero, store only counts down; after
 * that, each store first takes one node from the pool and resets and releases it, taking a second
 * when the first is the root node. clear() drains the pool the same way and restores remaining to
 * capacity.
 */
public final class BoundedCache {
   /**
    * Compared with the node taken on eviction; when the pool yields this node, a second node is
    * taken and dropped.
    */
   private final AppFlags root = new AppFlags();
   private final int capacity;
   /**
    * Free slots before eviction starts. With capacity 2, two stores take it 2→1→0, and a third
    * store evicts a node and leaves it at 0.
    */
   private int remaining;
   private final LruMap map;
   private final ObjectPool pool = new ObjectPool();
   private static final String[] strings;

   static {
      strings = new String[]{decode(""), decode(""), decode(""), decode("")};
   }

   // Strings are stored XOR-masked with a five-byte key.
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 98;
            break;
         case 1:
            key = 50;
            break;
         case 2:
            key = 122;
            break;
         case 3:
            key = 1;
            break;
         default:
            key = 100;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public BoundedCache(int capacity) {
      this.capacity = capacity;
      this.remaining = capacity;
      this.map = new LruMap();
   }

   /**
    * A miss returns null and leaves the pool untouched.
    */
   public AppFlags fetch(long key) {
      AppFlags node = this.map.get(key);
      if (node != null) {
         this.pool.give(node);
      }

      return node;
   }

   public void store(AppFlags node, long key) {
      try {
         if (this.remaining == 0) {
            AppFlags evicted = this.pool.take();
            evicted.reset();
            evicted.release();
            if (evicted == this.root) {
               evicted = this.pool.take();
               evicted.reset();
               evicted.release();
               if (AppFlags.flowFlag) {
                  --this.remaining;
               }
            }
         } else {
            --this.remaining;
         }

         this.map.put(node, key);
         this.pool.give(node);
      } catch (RuntimeException e) {
         // The report carries the node, the key and the exception text; the exception is then
         // rethrown wrapped in a new RuntimeException.
         AppDataLocator.report(new StringBuilder(strings[1]).append(node).append(strings[0]).append(key).append(strings[3]).append(2).append(strings[2]).append(e.toString()).toString());
         throw new RuntimeException(e);
      }
   }

   public void clear() {
      boolean flag = AppFlags.flowFlag;

      do {
         // A null from take ends the drain, so it stops once the pool is empty.
         AppFlags node = this.pool.take();
         if (node == null) {
            break;
         }

         node.reset();
         node.release();
      } while (!flag);

      this.remaining = this.capacity;
   }
}
