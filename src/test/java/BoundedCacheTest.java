/*
 * Checks that a BoundedCache with room for two nodes evicts the least recently used one when a
 * third is stored, and that clear empties it so that two nodes fit again.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BoundedCacheTest {
   @Test
   public void evictsTheLeastRecentlyUsedNode() {
      BoundedCache cache = new BoundedCache(2);
      AppFlags first = new AppFlags();
      AppFlags second = new AppFlags();
      AppFlags third = new AppFlags();
      cache.store(first, 1);
      cache.store(second, 2);
      // Fetching key 1 makes first fresher than second, so storing third pushes out second and not
      // first.
      assertSame(first, cache.fetch(1));
      cache.store(third, 3);
      assertNull(cache.fetch(2));
      assertSame(first, cache.fetch(1));
      assertSame(third, cache.fetch(3));
   }

   @Test
   public void clearEmptiesTheCacheAndFreesItsRoom() {
      BoundedCache cache = new BoundedCache(2);
      AppFlags first = new AppFlags();
      AppFlags second = new AppFlags();
      cache.store(first, 1);
      cache.store(second, 2);
      cache.clear();
      assertNull(cache.fetch(1));
      assertNull(cache.fetch(2));
      // Both nodes can be stored again after clear, which shows the cache's room was freed.
      cache.store(first, 1);
      cache.store(second, 2);
      assertSame(first, cache.fetch(1));
      assertSame(second, cache.fetch(2));
   }
}
