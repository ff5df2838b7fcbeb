/**
 * Accepts fill requests given either three ints or ints together with an int array.
 */
public interface RenderSink
{
   public abstract void fill( int i, int j, int k );
   public abstract void fill( int i, int j, int k, int l, int ai[], int i1, int j1 );
}
