/*
 * Fourteen named int constants, 0 through 13 with no gaps or repeats, so each name can serve as a
 * distinct index into a fourteen-slot array or as a switch case.
 */
package com.lorderen.amtalee.util;

public final class TexUtil {
	public final static int GROUND = 0;
	public final static int EDGE_HIGH = 1;
	public final static int EDGE_LOW = 2;
	public final static int BUTTON_LIGHT = 3;
	public final static int BUTTON_HEAVY = 4;
	public final static int BUTTON_TELEPORT = 5;
	public final static int TRAP = 6;
	public final static int PRISM_SFG = 7;
	public final static int PRISM_SFC = 8;
	public final static int PRISM_STG = 9;
	public final static int PRISM_STC = 10;
	public final static int PRISM_RFC = 11;
	public final static int PRISM_RTC = 12;
	public final static int ARROWS = 13;
}
