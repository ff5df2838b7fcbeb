/**
 * Resolves a pair of int arguments to a RenderTarget that the implementation chooses.
 */
public interface IntPairMapper
{
   public abstract RenderTarget resolve( int i, int j );
}
