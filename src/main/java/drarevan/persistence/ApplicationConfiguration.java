package drarevan.persistence;

import java.awt.Dimension;

/**
 * Contains the application settings that should be saved between program startups
 */
public class ApplicationConfiguration extends DbObject<ApplicationConfiguration> {

	// Fields
	private Dimension mainFrameSize;
	/**
	 * Starts as false until setMessWithClipboard is called.
	 */
	private boolean messWithClipboard;

	// Constructors
	/** default constructor */
	public ApplicationConfiguration() {
	}

    // Accessors
	/**
	 * Gets the size of the main window
	 * @return Dimension
	 */
	public Dimension getMainFrameSize() {
		// Stays null until setMainFrameSize is called, so callers need a fallback size.
		return mainFrameSize;
	}

	/**
	 * Sets the size of the main window
	 * @param mainFrameSize Dimension
	 */
	public void setMainFrameSize(Dimension mainFrameSize) {
		// Stores the reference, so later changes to the passed Dimension show up here.
		this.mainFrameSize = mainFrameSize;
	}

	public boolean isMessWithClipboard() {
		return messWithClipboard;
	}

	public void setMessWithClipboard(boolean messWithClipboard) {
		this.messWithClipboard = messWithClipboard;
	}

	/**
	 * Updates this instance with the given data
	 * @param config ApplicationConfiguration
	 */
	@Override
	public void update(ApplicationConfiguration config) {
	}

}
