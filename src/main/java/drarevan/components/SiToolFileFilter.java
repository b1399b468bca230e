package drarevan.components;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one extension; directories are always shown so the user can browse.
 */
public class SiToolFileFilter extends FileFilter
{
   private String description;
   private String extension;

   /**
    * @param description Text shown for the filter
    * @param extension File name extension with its leading dot, for example ".png"
    */
   public SiToolFileFilter(String description, String extension)
   {
      this.description = description;
      this.extension = extension;
   }

   /**
    * Accepts directories and files whose name ends with the extension, ignoring case.
    */
   public boolean accept(File file)
   {
      if(file.isDirectory())
         return true;
      return file.getName().toLowerCase().endsWith(extension.toLowerCase());
   }

   public String getDescription()
   {
      return description;
   }

   public String getExtension()
   {
      return extension;
   }
}
