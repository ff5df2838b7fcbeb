// A command to run through the shell, with the number that ShellQueryTask reads from its output.
public class ShellQuery {
   private final String command;
   private boolean success;
   private long result;

   public ShellQuery(String command) {
      this.command = command;
   }

   // Runs the query on a thread of its own.
   public Thread start() {
      // Started before it is returned; join it before reading the result, since result and success
      // are plain fields written by that thread.
      Thread thread = new Thread(new ShellQueryTask(this));
      thread.start();
      return thread;
   }

   public String getCommand() {
      return command;
   }

   public void setSuccess(boolean success) {
      this.success = success;
   }

   public void setResult(long result) {
      this.result = result;
   }

   static long getResult(ShellQuery query) {
      return query.result;
   }
}
