/**
 * Reports a width and a height and hands out its RenderSink for fill calls.
 */
public interface RenderTarget
{
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract RenderSink getRenderer();
}
