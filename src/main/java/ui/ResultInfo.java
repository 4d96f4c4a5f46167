/*
 * Plain mutable pair of a text and an integer count, with public fields.
 */
package ui;

final class ResultInfo {
	public String text;
	public int count;
}
