/*
 * Opens a centered AWT frame whose drawable area matches the requested size and hands all painting
 * to a ClientView. The constructor creates the native peer early so the border insets are known,
 * grows the frame by those insets, then places and shows it. getGraphics shifts drawing past the
 * borders, and getContentWidth and getContentHeight undo the inset growth, so callers can work in
 * content coordinates throughout.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

final class AppWindow extends Frame
{
   public AppWindow( final ClientView owner, final int width, final int height, final boolean undecorated, final boolean resizable )
   {
      toolkit = Toolkit.getDefaultToolkit();
      screenSize = toolkit.getScreenSize();
      screenWidth = (int)screenSize.getWidth();
      screenHeight = (int)screenSize.getHeight();
      this.owner = owner;
      setTitle( AppWindow.title );
      setUndecorated( undecorated );
      setResizable( resizable );
      // Creating the peer here makes getInsets report the real border sizes; before that they can
      // be zero, and the content area would come out smaller than width by height.
      this.addNotify();
      final Insets insets = this.getInsets();
      this.setSize( width + ( insets.left + insets.right ), height + ( insets.top + insets.bottom ) );
      // Centers using the content size, then raises the window 70 pixels unless it is undecorated
      // or screenHeight equals GameClient.getWindowOffset(); for a 1080-high screen and height
      // 503, y is 288 - 70 = 218.
      this.setLocation( ( screenWidth - width ) / 2, ( screenHeight - height ) / 2 - ( screenHeight == GameClient.getWindowOffset() ? 0 : ( undecorated ? 0 : 70 ) ) );
      if( resizable )
      {
         this.setMinimumSize( new Dimension( 940, 500 ) );
      }
      this.setVisible( true );
      this.requestFocus();
      this.toFront();
      this.setBackground( Color.BLACK );
   }
   
   @Override
   public Graphics getGraphics()
   {
      final Graphics graphics = super.getGraphics();
      final Insets insets = this.getInsets();
      // Moves the origin to the content's top-left so the owner draws in the same coordinates that
      // getContentWidth and getContentHeight describe; frameMode 0 shifts x by 4 more pixels.
      graphics.translate( insets.left + ( ( GameClient.frameMode == 0 ) ? 4 : 0 ), insets.top );
      return graphics;
   }
   
   @Override
   public void update( final Graphics graphics )
   {
      // Overriding update sends repaints straight to the owner instead of through Frame's default
      // update path.
      owner.update( graphics );
   }
   
   @Override
   public void paint( final Graphics graphics )
   {
      owner.paint( graphics );
   }
   
   public int getContentWidth()
   {
      final Insets insets = this.getInsets();
      return this.getWidth() - ( insets.left + insets.right );
   }
   
   public int getContentHeight()
   {
      final Insets insets = this.getInsets();
      return this.getHeight() - ( insets.top + insets.bottom );
   }
   
   private final ClientView owner;
   Toolkit toolkit;
   Dimension screenSize;
   int screenWidth;
   int screenHeight;
   private static final String title;
   
   static
   {
      // Builds the title by XORing each character with a key picked by its position modulo 5.
      char[] chars = "".toCharArray();
      int n = chars.length;
      int keyIndex = 0;
      int length = n;
      int n2;
      if( n == 1 )
         n2 = 0;
      else n2 = 1;
      while( true )
      {
         if( n2 == 0 )
         {
            char[] pool = chars;
            int charIndex = keyIndex;
            while( true )
            {
               char c = pool[charIndex];
               int key;
               switch( keyIndex % 5 )
               {
                  case 0:
                     key = 115;
                     break;
                  case 1:
                     key = 121;
                     break;
                  case 2:
                     key = 55;
                     break;
                  case 3:
                     key = 25;
                     break;
                  default:
                     key = 36;
                     break;
               }
               pool[charIndex] = (char)( c ^ key );
               ++keyIndex;
               if( length != 0 )
                  break;
               pool = chars;
               charIndex = length;
            }
            n2 = 1;
            continue;
         }
         if( length <= keyIndex )
         {
            title = new String( chars ).intern();
            break;
         }
         n2 = 0;
      }
   }
}
