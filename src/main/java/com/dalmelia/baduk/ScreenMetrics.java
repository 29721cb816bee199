package com.dalmelia.baduk;

public class ScreenMetrics {
	public static int width;
	public static int height;
	
	/**
	 * Multiplies before dividing: a height of 1079 at 50 gives 539.
	 */
	public static int percentOfHeight(int percent){
		return (height * percent / 100);
	}
		
}
