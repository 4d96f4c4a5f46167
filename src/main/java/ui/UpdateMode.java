/*
 * Names four update modes: interval, set time, manual and not-tray.
 */
package ui;

public enum UpdateMode
{
	SPECIFIED_INTERVAL, 
	SPECIFIED_TIME, 
	MANUAL,
	NOTTRAYMODE
}
