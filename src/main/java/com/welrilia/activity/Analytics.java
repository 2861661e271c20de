package com.welrilia.activity;

/**
 * Compile-time string constants are inlined into callers, so changing a key needs callers rebuilt.
 */
public class Analytics {
	
	//Flurry API Key
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	//Bug Sense API Key
	public static final String BUG_SENSE_API_KEY = "YOUR_BUG_SENSE_API_KEY";
	
}
