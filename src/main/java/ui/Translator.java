package ui;

/**
 * UI's interface for translation.
 *
 */
public interface Translator {
	/**
	 * Returns the display text for a message key such as "Cancel".
	 */
	String translate(String text);
}
