/*
 * When an action event fires, stores the chooser's current color as a packed ARGB int in the
 * shared static Palette.selectedRgb, replacing any earlier pick.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

class ColorPickListener implements ActionListener
{
   ColorPickListener( GameClient client, JColorChooser colorchooser )
   {
      this.outer = client;
      this.chooser = colorchooser;
   }

   @Override
   public void actionPerformed( ActionEvent event )
   {
      Palette.selectedRgb = chooser.getColor().getRGB();
   }

   final GameClient outer;
   
   private final JColorChooser chooser;

}
