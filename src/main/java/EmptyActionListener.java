/*
 * Action listener that ignores every event it receives, because its handler body is empty.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EmptyActionListener implements ActionListener
{
   EmptyActionListener( GameClient outer )
   {
      this.outer = outer;
   }

   @Override
   public void actionPerformed( ActionEvent e )
   {
   }

   final GameClient outer;

}
