// Raises the progress by one every 10 ms until it reaches the target, until the client stops.
class ProgressLoop implements Runnable
{
   ProgressLoop( GameClient client )
   {
      outer = client;

   }

   public void run()
   {
      // with the flow flag set, the first stop check is skipped
      boolean bFlag = AppFlags.flowFlag;

      while( bFlag || !GameClient.isStopped( outer ) )
      {
         bFlag = false;
         if( GameClient.getProgress( outer ) < GameClient.getTargetProgress( outer ) )
         {
            GameClient.setProgress( outer, GameClient.getProgress( outer ) + 1 );
         }

         try
         {
            Thread.sleep( 10L );
         }
         catch( InterruptedException e )
         {
            e.printStackTrace();
         }
      }
   }

   final GameClient outer;

}
