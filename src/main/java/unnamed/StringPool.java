package unnamed;

import java.io.InputStreamReader;
import java.util.Hashtable;

public final class StringPool {

   public static Hashtable table;
   public static Class anchorClass;


   // Reads "key:value" lines into a table.
   private static Hashtable loadTable(String path) {
      try {
         InputStreamReader reader = new InputStreamReader((anchorClass != null?anchorClass:(anchorClass = classForName("unnamed.StringPool"))).getResourceAsStream(path), "UTF-8");
         StringBuffer buffer = new StringBuffer();
         Hashtable result = new Hashtable();
         int read;
         String key = null;

         while((read = reader.read()) != -1) {
            if((char)read == 58) {
               key = buffer.toString();
               buffer.delete(0, buffer.length());
            } else if((char)read == 10) {
               String value = buffer.toString();
               buffer.delete(0, buffer.length());
               if(key != null) {
                  result.put(key, value);
                  key = null;
               }
            } else if((char)read != 13 && (char)read != '\ufeff') {
               buffer.append((char)read);
            }
         }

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

   private static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static {
      table = loadTable("/stringpool.txt");
   }
}
