// Passes the client's progress values to drawProgress every 50 ms until the client stops.
class RefreshLoop implements Runnable {

    RefreshLoop(GameClient client)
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
            outer.drawProgress( GameClient.getProgress( outer ), GameClient.getStatus( outer ) );

            try
            {
                Thread.sleep( 50L );
            }
            catch( InterruptedException e )
            {
                e.printStackTrace();
            }
        }
    }

    final GameClient outer;
}
