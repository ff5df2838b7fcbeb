/*
 * Parses an archive from bytes and returns named entries from it. load reads a header with an
 * unpacked and a packed size and expands the whole body when they differ, using GZIP when the
 * packed size is 0 and Decompressor otherwise. It then reads a table of keys, sizes and offsets.
 * findEntry hashes a name to a key, finds the matching entry and expands it on its own only when
 * the body was stored raw. Both constructors call load, so the tables are filled before findEntry
 * can run.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ResourceArchive
{
   /**
    * If the name contains the first table string, the bytes come from a file under
    * AppDataLocator.getDirectory() instead; on an IOException the trace is printed and the bytes
    * that were passed in are loaded.
    */
   public ResourceArchive( byte[] data, String name )
   {
      try
      {
         if( name.contains( ResourceArchive.strings[0] ) )
         {
            data = readFile( new File( AppDataLocator.getDirectory() + ResourceArchive.strings[1] ) );
         }
      }
      catch( IOException e )
      {
         e.printStackTrace();
      }
      this.load( data );
   }

   public ResourceArchive( byte[] data )
   {
      this.load( data );
   }

   public void load( byte[] data )
   {
      boolean bFlag = AppFlags.flowFlag;

      StreamReader reader = new StreamReader( data );
      // The header holds the unpacked size and then the packed size, and the body starts at offset
      // 6.
      int size = reader.readMedium();
      int packedSize = reader.readMedium();

      // with the flow flag set, each step falls through to the next one
      boolean done = false;
      // Packed size 0 marks a body that is one GZIP stream; it is inflated into exactly size
      // bytes, and a short or bad stream surfaces as IllegalArgumentException.
      if( packedSize == 0 )
      {
         byte[] packedData = new byte[data.length - 6];
         byte[] unpackedData = new byte[size];
         System.arraycopy( data, 6, packedData, 0, data.length - 6 );
         try
         {
            DataInputStream datainput = new DataInputStream( new GZIPInputStream( new ByteArrayInputStream( packedData ) ) );
            datainput.readFully( unpackedData, 0, unpackedData.length );
         }
         catch( Exception e )
         {
            throw new IllegalArgumentException( e );
         }
         this.data = unpackedData;
         reader = new StreamReader( this.data );
         compressed = true;
         done = !bFlag;
      }
      // Differing sizes mean the body is packed for Decompressor. Equal sizes fall through to the
      // raw case, where reader keeps its position just past the header, while both unpacked cases
      // read the table from offset 0 of the new bytes.
      if( !done && packedSize != size )
      {
         if( packedSize > data.length - 6 )
         {
            throw new IllegalArgumentException( "Packed size exceeds archive length" );
         }
         byte[] unpackedData = new byte[size];
         Decompressor.decompress( unpackedData, size, data, packedSize, 6 );
         this.data = unpackedData;
         reader = new StreamReader( this.data );
         compressed = true;
         done = !bFlag;
      }
      if( !done )
      {
         this.data = data;
         compressed = false;
      }

      // Each entry takes 10 bytes: an int key and two size fields. The check rejects a table that
      // runs past the data before any array is allocated.
      count = reader.readShort();
      if( count < 0 || reader.position + count * 10L > this.data.length )
      {
         throw new IllegalArgumentException( "Entry table exceeds archive length" );
      }
      keys = new int[count];
      sizes = new int[count];
      packedSizes = new int[count];
      offsets = new int[count];
      // Entry bodies begin right after the table and lie back to back, each taking packedSizes[i]
      // bytes.
      int offset = reader.position + count * 10;

      int i = 0;
      do
      {
         // with the flow flag set, the first bound check is skipped
         if( !bFlag && i >= count )
            break;
         bFlag = false;

         keys[i] = reader.readInt();
         sizes[i] = reader.readMedium();
         packedSizes[i] = reader.readMedium();
         // When the whole body was unpacked, entries are held at full size, so sizes[i] is
         // checked; otherwise packedSizes[i] is checked. The long cast keeps the sum from
         // wrapping.
         if( (long)offset + ( compressed ? sizes[i] : packedSizes[i] ) > this.data.length )
         {
            throw new IllegalArgumentException( "Entry exceeds archive length" );
         }
         offsets[i] = offset;
         offset += packedSizes[i];
         i++;
      }
      while( true );
   }
   
   public static byte[] readFile( File file ) throws IOException
   {
      try( FileInputStream in = new FileInputStream( file ) )
      {
         byte[] bytes = new byte[(int)file.length()];
         int offset = 0;

         int bytesRead;
         // Reads until the buffer, sized to the file's length, is full or read returns -1 at end
         // of file.
         for( bytesRead = 0; ( offset < bytes.length && ( bytesRead = in.read( bytes, offset, bytes.length - offset ) ) >= 0 ); offset += bytesRead );

         // A file that ends early throws, with the file name appended to a table string.
         if( offset < bytes.length )
         {
            throw new IOException( ResourceArchive.strings[2] + file.getName() );
         }
         else
         {
            return bytes;
         }
      }
   }

   /**
    * Returns a new array for the first entry whose key matches the name's hash, or null if no
    * entry matches.
    */
   public byte[] findEntry( String name )
   {
      byte[] result = null;
      int key = 0;
      String upperName = name.toUpperCase();

      for( int i = 0; i < upperName.length(); i++ )
      {
         // Case-insensitive hash in which int overflow wraps: for "AB", 'A' gives 0*61+65-32 = 33,
         // then 33*61+66-32 = 2047. Different names can share a key, and the first match wins.
         key = ( key * 61 + upperName.charAt( i ) ) - 32;
      }
      for( int i = 0; i < count; i++ )
      {
         if( keys[i] == key )
         {
            if( result == null )
               result = new byte[sizes[i]];

            // A raw archive keeps each entry packed, so the entry is expanded here; in an unpacked
            // archive its bytes are copied as they are.
            if( !compressed )
            {
               Decompressor.decompress( result, sizes[i], data, packedSizes[i], offsets[i] );
            }
            else
            {
               System.arraycopy( data, offsets[i], result, 0, sizes[i] );
            }
            return result;
         }
      }

      return null;
   }

   private byte data[];
   private int count;
   private int keys[];
   private int sizes[];
   private int packedSizes[];
   private int offsets[];
   private boolean compressed;
   private final static String[] strings;

   /**
    * Fills the three-slot table. Each pass XORs every character with a key chosen by its position
    * modulo 5 and interns the result, and the switch on the previous code moves on to slots 1 and
    * 2 before publishing the array.
    */
   static
   {
      String[] array = new String[3];
      String[] ret = array;
      int index = 0;
      String encoded = "";
      int code = -1;
      decode:
      do
      {
         int last = code;
         char[] value = encoded.toCharArray();
         int n = value.length;
         int keyIndex = 0;
         int i2 = n;
         char[] chars = value;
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
                        key = 85;
                        break;
                     case 1:
                        key = 23;
                        break;
                     case 2:
                        key = 4;
                        break;
                     case 3:
                        key = 110;
                        break;
                     default:
                        key = 73;
                        break;
                  }
                  pool[charIndex] = (char)( c ^ key );
                  ++keyIndex;
                  n = i2;
                  if( n != 0 )
                     break;
                  pool = chars;
                  charIndex = i2;
               }
               n2 = 1;
               continue;
            }
            if( i2 <= keyIndex )
               break;
            n2 = 0;
         }
         String result = new String( chars );
         result = result.intern();
         switch( last )
         {
            default:
               ret[index] = result;
               ret = array;
               index = 1;
               encoded = "";
               code = 0;
               break;
            case 0:
               ret[index] = result;
               ret = array;
               index = 2;
               encoded = "";
               code = 1;
               break;
            case 1:
               ret[index] = result;
               strings = array;
               break decode;
         }
      }
      while( true );
   }
}
