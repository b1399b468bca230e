/*
 * Contract for panes that import or export DOM documents: they supply file names, extensions and a
 * current directory, and build a Document with a Parser.
 */
package drarevan.components;

import java.io.File;

import org.w3c.dom.Document;

import drarevan.MainFrame;
import drarevan.Parser;

public interface ImportExportPane
{
   String getFileName();
   String getExtension();
   String[] getExtensions();
   File getCurrentDir();
   void setCurrentDir(File file);
   Document getData(Parser parser);
   MainFrame getMainFrame();
}
