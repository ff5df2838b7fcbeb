/*
 * Launches a process for the owning ShellQuery, reads its standard output line by line and reports
 * the outcome through setSuccess and setResult. The program and one of two switches come from a
 * string table built in the static block, and the command text comes from owner.getCommand(). Each
 * line is tested in a fixed order: error markers end the run with failure and -1, and two other
 * markers each lead to a trimmed slice that is parsed as an int.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// Runs a command for the owning query and stores the number read from its output.
class ShellQueryTask implements Runnable
{
   ShellQueryTask( ShellQuery query )
   {
      owner = query;

   }

   /**
    * Every outcome is reported through the owner's setters. Once the process has started, it is
    * destroyed on every exit path, including exceptions.
    */
   public void run()
   {
      boolean bFlag = AppFlags.flowFlag;
      Process process = null;

      try
      {
         
         // Lowercases a system property named in the table and tests it for a substring; the
         // result picks the second process argument.
         boolean bFlag2 = ( System.getProperty( ShellQueryTask.strings[9] ) ).toLowerCase().contains( ShellQueryTask.strings[11] );
         // The arguments are the program from the table, the chosen switch, an empty argument and
         // then the owner's command, which is passed as one argument rather than split.
         process = new ProcessBuilder( 
        		 ShellQueryTask.strings[14],
                 bFlag2 ? ShellQueryTask.strings[1] 
                		 : ShellQueryTask.strings[15],
                         "",
                         owner.getCommand() )
               .start();
         BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );

         String line = "";
         // with the flow flag set, the empty line is checked before the first read
         boolean bRead = !bFlag;
         while( true )
         {
            // If the output ends with no match, the owner's stored result is kept, and success is
            // true only when it is above zero; a stored 0 gives false.
            if( bRead && ( line = reader.readLine() ) == null )
            {
               owner.setSuccess( ShellQuery.getResult( owner ) > 0L );
               owner.setResult( ShellQuery.getResult( owner ) );
               return;
            }
            bRead = true;

            // The error markers take priority over the value markers because they are checked
            // first on each line.
            if( line.startsWith( ShellQueryTask.strings[10] ) || line.contains( ShellQueryTask.strings[6] ) )
            {
               owner.setSuccess( false );
               owner.setResult( -1L );
               return;
            }

            if( line.contains( ShellQueryTask.strings[2] ) )
            {
               // Keeps the text from the first occurrence of one table string, which it includes,
               // up to the last occurrence of another; if either is absent, substring throws an
               // exception that is not caught here.
               line = line.substring( line.indexOf( ShellQueryTask.strings[8] ), line.lastIndexOf( ShellQueryTask.strings[5] ) );
               // replaceAll treats its first argument as a regular expression. What is left must
               // be text that parseInt accepts, or NumberFormatException leaves run, since only
               // IOException is caught.
               line = line.replaceAll( ShellQueryTask.strings[16], "" );
               line = line.replaceAll( ShellQueryTask.strings[13], "" );
               line = line.replaceAll( " ", "" );
               int value = Integer.parseInt( line );
               owner.setSuccess( true );
               owner.setResult( value );
               return;
            }

            if( line.contains( ShellQueryTask.strings[3] ) )
            {
               // Here a pattern is removed first, and the text is then cut before the first
               // occurrence of another table string, so that string must be present.
               line = line.replaceAll( ShellQueryTask.strings[4], "" );
               line = line.substring( 0, line.indexOf( ShellQueryTask.strings[0] ) );
               line = line.replaceAll( ShellQueryTask.strings[12], "" );
               line = line.replaceAll( ShellQueryTask.strings[7], "" );
               int value = Integer.parseInt( line );
               owner.setSuccess( true );
               owner.setResult( value );
               return;
            }
         }
      }
      catch( IOException e )
      {
         // An I/O failure is only printed, and the owner is left as it was.
         e.printStackTrace();
      }
      finally
      {
         // destroying the process also closes its streams
         if( process != null )
            process.destroy();
      }
   }

   final ShellQuery owner;

	/**
	 * Seventeen strings indexed by run, filled once by the static block.
	 */
	private final static String[] strings;
	
	/**
	 * Each pass XORs every character of the current input with a key chosen by its position modulo
	 * 5 and interns the result at index. The switch on the previous code then sets the next index,
	 * so the slots fill from 0 to 16 before the array is published.
	 */
	static 
	{
		String[] array = new String[17];
		String[] ret = array;
		int index = 0;
		String data = "";
		int code = -1;
		decode:
		do
		{
			int last = code;
			char[] value = data.toCharArray();
			int n = value.length;
			int keyIndex = 0;
			int i2 = n;
			char[] chars = value;
			int n2;
			if(n == 1)
				n2 = 0;
			else n2 = 1;
			while(true)
			{
				if(n2 == 0)
				{
					char[] pool = chars;
					int charIndex = keyIndex;
					while(true)
					{
						char c = pool[charIndex];
						int key;
						switch(keyIndex % 5)
						{
							default:
								key = 20;
								break;
							case 1:
								key = 66;
								break;
							case 2:
								key = 62;
								break;
							case 3:
								key = 15;
								break;
							case 0:
								key = 23;
								break;
						}
						pool[charIndex] = (char)(c ^ key);
						++keyIndex;
						n = i2;
						if(n != 0)
							break;
						pool = chars;
						charIndex = i2;
					}
					n2 = 1;
					continue;
				}
				if(i2 <= keyIndex)
					break;
				n2 = 0;
			}
			String result = new String(chars);
			result = result.intern();
			switch(last)
			{
				// The first pass arrives with code -1, falls to default and fills slot 0.
				default:
					ret[index] = result;
					int n3 = 1;
					ret = array;
					index = n3;
					data = "";
					code = 0;
					break;
				case 0:
					ret[index] = result;
					int n4 = 2;
					ret = array;
					index = n4;
					data = "";
					code = 1;
					break;
				case 1:
					ret[index] = result;
					int n5 = 3;
					ret = array;
					index = n5;
					data = "";
					code = 2;
					break;
				case 2:
					ret[index] = result;
					int n6 = 4;
					ret = array;
					index = n6;
					data = "";
					code = 3;
					break;
				case 3:
					ret[index] = result;
					int n7 = 5;
					ret = array;
					index = n7;
					data = "";
					code = 4;
					break;
				case 4:
					ret[index] = result;
					int n8 = 6;
					ret = array;
					index = n8;
					data = "";
					code = 5;
					break;
				case 5:
					ret[index] = result;
					int n9 = 7;
					ret = array;
					index = n9;
					data = "";
					code = 6;
					break;
				case 6:
					ret[index] = result;
					int n10 = 8;
					ret = array;
					index = n10;
					data = "";
					code = 7;
					break;
				case 7:
					ret[index] = result;
					int n11 = 9;
					ret = array;
					index = n11;
					data = "";
					code = 8;
					break;
				case 8:
					ret[index] = result;
					int n12 = 10;
					ret = array;
					index = n12;
					data = "";
					code = 9;
					break;
				case 9:
					ret[index] = result;
					int n13 = 11;
					ret = array;
					index = n13;
					data = "";
					code = 10;
					break;
				case 10:
					ret[index] = result;
					int n14 = 12;
					ret = array;
					index = n14;
					data = "";
					code = 11;
					break;
				case 11:
					ret[index] = result;
					int n15 = 13;
					ret = array;
					index = n15;
					data = "";
					code = 12;
					break;
				case 12:
					ret[index] = result;
					int n16 = 14;
					ret = array;
					index = n16;
					data = "";
					code = 13;
					break;
				case 13:
					ret[index] = result;
					int n17 = 15;
					ret = array;
					index = n17;
					data = "";
					code = 14;
					break;
				case 14:
					ret[index] = result;
					int n18 = 16;
					ret = array;
					index = n18;
					data = "";
					code = 15;
					break;
				case 15:
					ret[index] = result;
					strings = array;
					break decode;
			}
		}
		while(true);
	}
}
