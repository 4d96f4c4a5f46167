package ui;

/** A line of an indexed file: its line number (primary) and its text (secondary). */
public final class NumberedLine
{
	/**
	 * The line number is kept as text, not as an int.
	 */
	public String primary;
	public String secondary;
}
