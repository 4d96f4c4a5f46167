package ui;

/** Region class for setting screen labels. */
public final class Region {
	/** All region setting. */  
	public static String region = "Japan";
}
