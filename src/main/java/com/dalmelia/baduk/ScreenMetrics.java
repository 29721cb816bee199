package com.dalmelia.baduk;

public class ScreenMetrics {
	public static int width;
	public static int height;
	
	/**
	 * Divides before multiplying: a height of 1079 at 50 gives 10 * 50 = 500, not 539.
	 */
	public static int percentOfHeight(int percent){
		return (height / 100 * percent);
	}
		
}
