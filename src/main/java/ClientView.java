import java.awt.Graphics;

// What AppWindow paints through.
public interface ClientView {
   /**
    * GameClient forwards update straight to paint.
    */
   void update(Graphics graphics);

   void paint(Graphics graphics);
}
