/**
 * Forwards run to the static GameClient.runTask for the stored client, wherever a Runnable is
 * expected.
 */
class DelegateRunnable implements Runnable
{
   
   DelegateRunnable( GameClient outer )
   {
      this.outer = outer;
   }

   @Override
   public void run()
   {
      GameClient.runTask( outer );
   }

   final GameClient outer;
}
