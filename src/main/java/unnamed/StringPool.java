/*
 * Loads a key/value table of strings from the /stringpool.txt resource once, during class
 * initialisation, and serves lookups from it. lookup returns null for a key that is not in the
 * file.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.Hashtable;

public final class StringPool {

   public static Hashtable table;


   // Reads "key:value" lines into a table.
   private static Hashtable loadTable(String path) {
      try {
         InputStreamReader reader = new InputStreamReader(StringPool.class.getResourceAsStream(path), "UTF-8");
         StringBuffer buffer = new StringBuffer();
         Hashtable result = new Hashtable();
         int read;
         String key = null;

         // A colon ends the key, so a value cannot contain one: "a:b:c" stores key "b" with value
         // "c". A newline stores the pair, a line with no colon is dropped, and carriage returns
         // and the byte order mark are skipped.
         while((read = reader.read()) != -1) {
            if((char)read == ':') {
               key = buffer.toString();
               buffer.delete(0, buffer.length());
            } else if((char)read == '\n') {
               String value = buffer.toString();
               buffer.delete(0, buffer.length());
               if(key != null) {
                  result.put(key, value);
                  key = null;
               }
            } else if((char)read != '\r' && (char)read != '\ufeff') {
               buffer.append((char)read);
            }
         }

         // Keeps the last pair when the file does not end with a newline.
         if(key != null) {
            result.put(key, buffer.toString());
         }

         reader.close();
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static String lookup(String key) {
      return (String)table.get(key);
   }

   static {
      table = loadTable("/stringpool.txt");
   }
}
