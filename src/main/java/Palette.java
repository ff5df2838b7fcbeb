// The colour picked in the colour dialog, in which the screen's text is drawn.
public class Palette {
   /**
    * Packed RGB; ColorPickListener stores it with alpha 0xff set.
    */
   public static int selectedRgb = 0xffffff;
}
