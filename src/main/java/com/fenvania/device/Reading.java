package com.fenvania.device;

/**
 * Represents the results of analyzing the samples read from a thermistor data logger.
 */
public class Reading {
	/**
	 * Every field starts at NaN with status 1 until analyze() sets it.
	 */
	final ThermistorReader owner;
	private void reset() {
		status = 1;
		min = Double.NaN;
		max = Double.NaN;
		mean = Double.NaN;
		estimatedTemp = Double.NaN;
	}
	
	/**
	 * Minimum temperature
	 */
	public double min;
	
	/**
	 * Maximum temperature
	 */
	public double max;
	
	/**
	 * Mean temperature
	 */
	public double mean;
	
	
	/**
	 * Kinetic temperature
	 */
	public double estimatedTemp;
	
	/**
	 * Reading outcome
	 */
	
	public int status;
	public Reading(ThermistorReader owner) {
		this.owner = owner;
		// Initialize the result fields
		reset();
	}
}
