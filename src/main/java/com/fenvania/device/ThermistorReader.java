package com.fenvania.device;

import android.location.Location;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class ThermistorReader {
	private final int startOffsetSeconds = 1;
	private final int endOffsetSeconds = 2;
	private final int maxSpanSeconds = 10000;
	private final int retryCount = 3;
	
	public final String celsiusUnit = "0";
	public final String fahrenheitUnit = "1";
	
	/**
	 * Single instance shared by getTemperature and setTemperature; each call overwrites the
	 * previous value.
	 */
	private CompactFloat pendingValue = null;
	
	public TagDataLayout parameters;
	public ConfigFrame header;
	public ArrayList<Sample> samples;
	
	/**
	 * Horner form of D·rt³ + C·rt² + B·rt + A.
	 */
	private double evalPolynomial(double rt) {
		double sum = parameters.deviceInfo.calibration.coefD;
		sum = sum * rt + parameters.deviceInfo.calibration.coefC;
		sum = sum * rt + parameters.deviceInfo.calibration.coefB;
		sum = sum * rt + parameters.deviceInfo.calibration.coefA;
		return sum;
	}
	
	/**
	 * Conversion type 1 uses the log formula and type 2 inverts the curve; any other type gives
	 * NaN. Only unit "1" converts to Fahrenheit, and every other string is treated as Celsius.
	 */
	private double convertTemperature(float t, String unit) {
		double temperature = Double.NaN;
		switch (parameters.deviceInfo.calibration.conversionType) {
		case 1:
			temperature = thermistorToCelsius(t);
			break;
		case 2:
			temperature = inverseCurve(t);
			break;
		default:
			return Double.NaN;
		}
		// Unit conversion
		if (unit.equals(fahrenheitUnit)) {
			temperature *= 1.8;
			temperature += 32;
		}
		return temperature;
	}
	
	/**
	 * Scales the raw value to a resistance and removes a parallel reference resistor if one is
	 * set. Then applies 1/T = A + B·lnR + C·ln²R + D·ln³R and converts kelvin to Celsius.
	 */
	private float thermistorToCelsius(float t) {
		double resistance = (double)t * parameters.deviceInfo.calibration.scale / 1.0;
		if (parameters.deviceInfo.calibration.reference != 0) {
			resistance = 1.0 / (1.0 / resistance - 1.0 / parameters.deviceInfo.calibration.reference);
		}
		double result = Math.log(resistance);
		result = 1 / (result * ((parameters.deviceInfo.calibration.coefD * result + parameters.deviceInfo.calibration.coefC) * result
				+ parameters.deviceInfo.calibration.coefB) + parameters.deviceInfo.calibration.coefA);
		return (float)(result - 273.15);
	}
	
	/**
	 * Callendar–Van Dusen ratio 1 + A·t + B·t² + C·(t−100)·t³, with the C term only for t < 0.
	 */
	private double evalCurve(double input) {
		double result;
		// the cubic term only applies below zero
		if (input >= 0) {
			result = 0.0;
		} else {
			result = parameters.deviceInfo.calibration.coefC * input * (input - 100);
		}
		result += parameters.deviceInfo.calibration.coefB;
		result *= input;
		result += parameters.deviceInfo.calibration.coefA;
		result *= input;
		result += 1.0;
		return result;
	}
	
	/**
	 * Solves evalCurve(t) = scaled raw value and assumes the curve rises with t. Steps down from 0
	 * and up from 140 in 100-degree steps, clamps to -273.15 or 1000 beyond that, then bisects to
	 * 1e-3 degrees.
	 */
	private float inverseCurve(float t) {
		double resistance = (double)t * parameters.deviceInfo.calibration.scale / 1.0;
		double tlo = 0;
		double thi;
		// find a qualifying value to the left
		while (evalCurve(tlo) > resistance) {
			if (tlo < -273.15)
				return (float)-273.15;
			tlo -= 100;
		}
		// and right
		thi = 140;
		while (evalCurve(thi) < resistance) {
			if (thi > 1000)
				return 1000f;
			thi += 100;
		}
		// perform bisection
		while (thi - tlo > 1E-3) {
			double t_slot = (thi + tlo) / 2;
			if (evalCurve(t_slot) > resistance) {
				thi = t_slot;
			} else {
				tlo = t_slot;
			}
		}
		return (float)((tlo + thi) / 2);
	}
	
	private void initialize() {
	  // initialize data storage
	  parameters = new TagDataLayout();
		header = null;
		samples = new ArrayList<Sample>();
	}
	
	public ThermistorReader() {
		initialize();
	}
	
	/**
	 * Layout relative to offset: device info at 0, frame area at 128, logger settings at 256,
	 * header at 282. Samples start at 256 + recordLength.
	 */
	public ThermistorReader(byte[] dump, int offset) {
		initialize();
		// Initialize device information
		parameters.deviceInfo.readFrom(dump, offset + 0);
		// Load config
		parameters.loggerSettings.readFrom(dump, offset + 256);
		// Load header
		parameters.header.readFrom(dump, offset + 256 + 26);
		header = new ConfigFrame(dump, offset + 128);
		// Parse data samples
		GregorianCalendar gc = parameters.loggerSettings.startTime;
		// gc is the same object as loggerSettings.startTime, so adding the delay also moves that
		// stored start time.
		gc.add(GregorianCalendar.SECOND, (int)parameters.loggerSettings.delay);
		parseSamples(dump, offset + 256 + parameters.loggerSettings.recordLength, gc, parameters.loggerSettings.periodSeconds);
	}
	
	private double evalByType(double dval) {
		if (parameters.deviceInfo.calibration.conversionType == 2) {
			return evalCurve(dval);
		} else {
			return evalPolynomial(dval);
		}
	}
	
	/**
	 * This method takes a temperature in celsius and returns the corresponding resistance.&nbsp;
	 * @param x The temperature in celsius.
	 * @return The corresponding resistance.
	 */
	private double celsiusToResistance(double x) {
		// Bisects on log-resistance until evalByType matches 1/T in kelvin, stopping after 1000
		// steps or once the bracket is under 1e-6. Then undoes the reference-resistor and scale
		// steps of thermistorToCelsius.
		double b = 1.0;
		x += 273.15;
		x = 1.0 / x;
		// Bracket starts at [-10, 10] and widens by 10 on each side until it encloses x, which
		// assumes evalByType rises with its argument.
		double alo = -10.0;
		double ahi = 10.0;
		double amid = 0.0;
		// expand range to the left
		while (evalByType(alo) > x)
			alo -= 10.0;
		// expand range to the right
		while (evalByType(ahi) < x)
			ahi += 10.0;
		int i;
		for (i = 0; i < 1000; i++) {
			amid = (ahi + alo) / 2;
			if (evalByType(amid) < x) {
				alo = amid;
			} else {
				ahi = amid;
			}
			if (ahi - alo < 1.0E-6)
				break;
		}
		double resistance = Math.exp((ahi + alo) / 2);
		resistance = 1.0 / resistance;
		// Inverse of the parallel-resistor removal: 1/R_total = 1/R + 1/reference.
		if (parameters.deviceInfo.calibration.reference != 0) {
			resistance += 1.0 / parameters.deviceInfo.calibration.reference;
		}
		resistance = 1.0 / resistance;
		b = b * resistance;
		b = b / parameters.deviceInfo.calibration.scale;
		return b;
	}
	
	/**
	 * Converts a sampled value to a temperature in the indicated unit. 
	 * @param rawValue The sampled value.
	 * @param unit The unit of measure - 0 for Celsius, 1 for Fahrenheit
	 * @return The temperature in the indicated unit
	 */
	public double getTemperature(int rawValue, String unit) {
		float conv;
		// rawValue is taken as CompactFloat bits, not as a resistance.
		if (pendingValue == null) {
			pendingValue = new CompactFloat(rawValue);
		} else {
			pendingValue.setFromInt(rawValue);
		}
		conv = CompactFloat.toFloat(pendingValue);
		return convertTemperature(conv, unit);
	}
	
	public double getTemperature(int rawValue) {
		return getTemperature(rawValue, celsiusUnit);
	}
	
	/**
	 * Convert a value to a compressed floating-point format.
	 * @param sample A temperature value in the desired unit (as specified by unit)
	 * @param unit Indicates the unit of measure - can be 0 for Celsius or 1 for Fahrenheit.
	 * @return The compressed floating point value
	 */
	public int setTemperature(double sample, String unit) {
		double in, temp2;
		if (unit.equals(fahrenheitUnit)) {
			// Fahrenheit to Celsius, e.g. 98.6 gives 5·66.6/9 = 37.
			temp2 = 5 * (sample - 32);
			temp2 /= 9;
		} else {
			temp2 = sample;
		}
		in = celsiusToResistance(temp2);
		if (pendingValue == null) {
			pendingValue = new CompactFloat(in);
		} else {
			pendingValue.setFromDouble(in);
		}
		return pendingValue.bits;
	}
	
	/**
	 * Parses a set of two-byte samples, terminated by 0xFFFF or the end of the array.
	 * @param b The byte array containing the samples. 
	 * @param offset The index at which to start parsing.
	 * @param gstart The start time
	 * @param interval The interval between samples in seconds
	 * @return The number of samples parsed
	 */
	public int parseSamples(byte b[], int offset, GregorianCalendar gstart, long interval) {
		// Samples are little-endian: bytes 0x34 0x12 give 0x1234. Parsing stops at a 0xFFFF pair
		// or when fewer than two bytes remain.
		samples.clear();
		int i = offset;
		while (i < b.length - 1 && !((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xff)) {
			int r0 = b[i] & 0xff;
			int r1 = b[i + 1] & 0xff;
			int rawValue = r0 + (r1 << 8);
			samples.add(new Sample(this, gstart, rawValue));
			long gs_t = gstart.getTimeInMillis();
			// A fresh calendar is needed because the previous one is now held by the stored
			// sample.
			gstart = new GregorianCalendar();
			gstart.setTimeInMillis(gs_t + (int)interval * 1000);
			i += 2;
		}
		return (i - offset) / 2;
	}
	
	/**
	 * Analyzes the recorded data points and returns a <code>Reading</code> containing the min, max, mean, and calculated temperature of the shipment
	 * as well as a status indicating whether conditions were in limits, out of limits, or whether the analysis could not be completed.
	 * 
	 * @return A <code>Reading</code> containing the analysis results
	 */
	public Reading analyze() {
		// First match wins: 2 no samples, 3 none in the trim window, 6/4/5 alarm on both/max/min,
		// 9/7 estimate below minimum/above maximum, 8 span over maximumDuration, otherwise 0.
		boolean sampled, ev_max, ev_min, inlimits;
		
		Reading reading = new Reading(this);
		
		if (samples.size() == 0) {
			// no samples
			reading.status = 2;
			return reading;
		}
		
		// initialize arrays for estimate calculation
		double estSum, weightSum, d_min, d_max;
		double d_i = 0;
		double grid[] = new double[13];
		// ΔE·1000 / R with R = 8.3144 J/(mol·K), giving kelvin for the Arrhenius terms below.
		double recipt = parameters.header.activationEnergy * 1000 / 8.3144;
		for (int i = 0; i < grid.length; i++)
			grid[i] = 0.0;

		Sample last;
		Sample nsample = samples.get(0);

		// start time
		GregorianCalendar tstart = new GregorianCalendar();
		// Window drops ignoreFirstSeconds at the start and ignoreLastSeconds at the end. Samples
		// exactly on an edge still count.
		tstart.setTimeInMillis(nsample.time.getTimeInMillis() + 1000L * parameters.header.ignoreFirstSeconds);
		// end time
		last = samples.get(samples.size() - 1);
		GregorianCalendar tend = new GregorianCalendar();
		tend.setTimeInMillis(last.time.getTimeInMillis() - 1000L * parameters.header.ignoreLastSeconds);

		// alarm flags
		ev_max = false;
		ev_min = false;

		// compute alarm limits beforehand
		d_max = getTemperature(parameters.header.absoluteMaximum);
		d_min = getTemperature(parameters.header.absoluteMinimum);

		// compute min, max, mean
		int sampleIndex = 0;
		sampled = false;
		estSum = 0.0;
		weightSum = 0.0;
		
		for (int i = 0; i < samples.size(); i++) {
			// check time limits before processing
			nsample = samples.get(i);
			
			if (!nsample.time.before(tstart) && !nsample.time.after(tend)) {
				// make sure considered samples are available
				sampled = true;
				// convert data
				d_i = getTemperature(nsample.rawValues[0], celsiusUnit);	
				// check alarms:
				if (d_i > d_max)
					ev_max = true;
				if (d_i < d_min)
					ev_min = true;
				
				// compute min/max/mean
				if (Double.isNaN(reading.min) || d_i < reading.min)
					reading.min = d_i;
				if (Double.isNaN(reading.max) || d_i > reading.max)
					reading.max = d_i;
				sampleIndex++;
				if (Double.isNaN(reading.mean))
					reading.mean = 0.0;
				reading.mean += d_i;
				
				// Compute KT
				double K_T;
				int nslot;

				// select the bin and add it up
				if (d_i < -40) {
					nslot = 0;
				} else if (d_i > 80) {
					nslot = grid.length - 1;
				} else {
					nslot = (int) (Math.round(d_i / 10.0) + 4);
				}
				
				// Each bin sums exp(-ΔE/(R·T)) with T in kelvin. Only the total over all bins is
				// used below, so the binning does not change the estimate.
				K_T = grid[nslot] + Math.exp(-recipt / (d_i + 273.15));
				grid[nslot] = K_T;

				// Add the weight to the sum of weightings
				weightSum += 1.0;
			}
		}
		
		// sampleIndex counts only in-window samples; with none, mean stays NaN.
		reading.mean /= sampleIndex;
		
		// evaluate statuses
		if (sampled == false) {
			reading.status = 3;
			return reading;
		}
		if (ev_max && ev_min) {
			reading.status = 6;
			return reading;
		} else if (ev_max) {
			reading.status = 4;
			return reading;
		} else if (ev_min) {
			reading.status = 5;
			return reading;
		}
		
		
		// Compute the estimated temperature
		int i = 0;

		// compute the expected value
		try {
			// sum grid
			for (i = 0; i < grid.length; i++)
				estSum += grid[i];

			if (weightSum > 0.0) {
				// get the raw estimated temperature
				double raw_est = estSum / weightSum;
				// Now compute ln(raw_est) and its inverse
				d_i = -Math.log(raw_est);
				d_i = recipt / d_i;
				estSum = d_i;
			} else {
				estSum = 0.0;
			}
		} catch (Exception ex) {
		}
		
		if (estSum != 0) {
			// Convert to Celsius for limits testing/display
			estSum = estSum - 273.15;
			reading.estimatedTemp = estSum;

			// Test limits
			if (estSum < getTemperature(parameters.header.minimum)) {
				reading.status = 9;
				return reading;
			} else if (estSum > getTemperature(parameters.header.maximum)) {
				reading.status = 7;
				return reading;
			}
		}
		inlimits = true;
		
		if (samples.size() > 0) {
			Sample nst = samples.get(samples.size() - 1);
			Sample st = samples.get(0);
			// Span covers all samples, ignoring the trim window, in whole seconds.
			long dt = (nst.time.getTimeInMillis() - st.time.getTimeInMillis()) / 1000L;
			if (dt > parameters.header.maximumDuration) {
				// recording span is longer than allowed
				inlimits = false;
			}
		}
		
		if (!inlimits) {
			// Exceeded the maximum duration
			reading.status = 8;
			return reading;
		}
		
		// everything is hunky dory
		reading.status = 0;
		return reading;
	}
	
	
	/**
	 * Reads bytes 0..127, rounded up to whole pages: pageSize 16 gives 8 pages, pageSize 3 gives
	 * 43.
	 */
	public boolean loadParameters(NfcTagAccess tag, int memoryIndex) throws InterruptedException {
		if (tag == null || tag.entries.size() <= memoryIndex)
			return false;
		TagMemory memory = tag.entries.get(memoryIndex);
		if (memory == null)
			return false;
		// read the device information pages
		int i;
		for (i = 0; i < retryCount; i++) {
			if (tag.readPages(memory, 0, (memory.pageSize - 1 + 128) / memory.pageSize))
				break;
		}
		if (i == retryCount)
			return false;
		// update layout from tag
		char dump[] = memory.readChars(0, 128);
		parameters.deviceInfo.readFrom(dump, 0);
		return true;
	}
	
	/**
	 * Reads the pages first so other bytes on them are kept, then writes latitude and longitude as
	 * 4-byte floats at 316..323, each in reverse order of floatToBytes. Finally sends an AckFrame
	 * and waits up to 10 s. A null loc goes straight to the acknowledgement.
	 */
	public boolean sendLocation(NfcTagAccess tag, int memoryIndex, Location loc) throws InterruptedException {
		TagMemory memory = tag.entries.get(memoryIndex);
		if (loc != null) {
			Float lat = Float.NaN;
			Float lon = Float.NaN;
			lat = (float) loc.getLatitude();
			lon = (float) loc.getLongitude();
			// Pages covering bytes 316..323; with pageSize 4 these are 79 and 80.
			for (int i = 316 / memory.pageSize; i < (324 + (memory.pageSize - 1)) / memory.pageSize; i++) {
				int j;
				for (j = 0; j < retryCount; j++) {
					if (tag.readPage(memory, i))
						break;
				}
				if (j == retryCount)
					return false;
			}
			byte b[] = ByteUtils.floatToBytes(lat.floatValue());
			int pos = 316;
			for (int i = 0; i < 4; i++) {
				memory.blocks[pos / memory.pageSize].data[pos % memory.pageSize] = (char) (b[3 - i] & 0xff);
				pos++;
			}
			b = ByteUtils.floatToBytes(lon.floatValue());
			for (int i = 0; i < 4; i++) {
				memory.blocks[pos / memory.pageSize].data[pos % memory.pageSize] = (char) (b[3 - i] & 0xff);
				pos++;
			}
			for (int i = 316 / memory.pageSize; i < (pos + (memory.pageSize - 1)) / memory.pageSize; i++) {
				int j;
				for (j = 0; j < retryCount; j++) {
					if (tag.writePage(memory, i))
						break;
				}
				if (j == retryCount)
					return false;
			}
		}
		return (FrameProtocol.receiveFrame(tag, memoryIndex, new AckFrame(), 10 * 1000) != null);
	}
	
	/**
	 * Stores header length + 26 at positions 2 and 3 of the page holding byte 256. Header bytes
	 * then go from 282, which is 256 + 26, the offset the dump constructor reads the header from.
	 */
	public boolean uploadRecord(NfcTagAccess tag, int memoryIndex, RecordFrame record) throws InterruptedException {
		// get the logger config bytes and write them together with their length
		byte headerBytes[] = parameters.header.toBytes();
		TagMemory memory = tag.entries.get(memoryIndex);
		// record length
		byte lengthBytes[] = ByteUtils.shortToBytes(headerBytes.length + 26);
		memory.blocks[256 / memory.pageSize].data[2] = (char)(lengthBytes[0] & 0xff); 
		memory.blocks[256 / memory.pageSize].data[3] = (char)(lengthBytes[1] & 0xff);
		int i;
		for (i = 0; i < retryCount; i++) {
			if (tag.writePage(memory, 256 / memory.pageSize))
				break;
		}
		if (i == retryCount)
			return false;
		// write the payload
		int pos = 282 / memory.pageSize;
		int index = 282;
		for (i = 0; i < headerBytes.length; i++) {
			memory.blocks[index / memory.pageSize].data[index % memory.pageSize] = (char) (headerBytes[i] & 0xff);
			index++;
		}
		for (i = pos; i < (index + memory.pageSize - 1) / memory.pageSize; i++) {
			int j;
			for (j = 0; j < retryCount; j++) {
				if (tag.writePage(memory, i))
					break;
			}
			if (j == retryCount)
				return false;
		}
		// Samples are replaced before sending, so analyze() reports no samples until new data is
		// parsed.
		samples = new ArrayList<Sample>();
		return (FrameProtocol.receiveFrame(tag, memoryIndex, record, 10 * 1000) != null);
	}
}
