package drarevan.components;

/**
 * Image formats a chart can be saved in. The extension without its dot, upper-cased, names the
 * ImageIO writer; GraphicPanel saves RGB images without alpha, which all of these can write.
 */
public enum GraphicFormat
{
   PNG("PNG image (*.png)", ".png"),
   JPG("JPEG image (*.jpg)", ".jpg"),
   BMP("Bitmap image (*.bmp)", ".bmp"),
   GIF("GIF image (*.gif)", ".gif");

   private String description;
   private String extension;

   private GraphicFormat(String description, String extension)
   {
      this.description = description;
      this.extension = extension;
   }

   /**
    * Text shown for the format in the file chooser
    */
   public String getDescription()
   {
      return description;
   }

   /**
    * File name extension with its leading dot, for example ".png"
    */
   public String getExtension()
   {
      return extension;
   }
}
