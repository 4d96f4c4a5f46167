package ui;

public final class NamePathPair
{
	public String primary;
	public String secondary;
}
