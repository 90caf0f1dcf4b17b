package com.fenvania.device;

import java.util.GregorianCalendar;

/**
 * Represents a thermistor data point.
 */
public class Sample {
	final ThermistorReader owner;
	
	/**
	 * Sampling time for this data point
	 */
	public GregorianCalendar time;
	
	/**
	 * Raw thermistor readings.
	 */
	public int rawValues[];

	/**
	 * The calendar reference is stored as passed; parseSamples gives each sample its own instance.
	 * rawValues always holds one value.
	 */
	public Sample(ThermistorReader owner, GregorianCalendar stime, int val) {
		this.owner = owner;
		this.time = stime;
		rawValues = new int[1];
		rawValues[0] = val;
	}
}
