/*
 * Checks that the colour dialog's cancel listener leaves Palette.selectedRgb alone and that its OK
 * listener copies the chooser's colour into it.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;

import javax.swing.JColorChooser;

import org.junit.Test;

public class ListenersTest {
   @Test
   public void okTakesTheChosenColourAndCancelKeepsIt() {
      JColorChooser chooser = new JColorChooser(new Color(0x336699));
      Palette.selectedRgb = 0;
      new EmptyActionListener(null).actionPerformed(null);
      assertEquals(0, Palette.selectedRgb);
      new ColorPickListener(null, chooser).actionPerformed(null);
      // Color.getRGB includes a full alpha byte, so 0x336699 comes back as 0xff336699.
      assertEquals(0xff336699, Palette.selectedRgb);
   }
}
