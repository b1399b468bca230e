package drarevan;

import javax.swing.ImageIcon;

/**
 * Loads the images on the class path.
 */
public class Resources {

	/**
	 * Returns the image of the given class path resource, e.g. "/symbol.png".
	 * @param name resource name
	 * @return ImageIcon
	 */
	public static ImageIcon getIcon(String name) {
		return new ImageIcon(Resources.class.getResource(name));
	}
}
