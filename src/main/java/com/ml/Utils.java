package com.ml;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is utility class. Handles operations like json parsing, reading files, calculating mean, variance, percentile count, threshold etc.
 * 
 **/

public class Utils {

    private final static Logger logger = LogManager.getLogger(Utils.class);
    /**
     * Used as the upper bound by the three-argument getThreshold and getThresholdOutlier. It is
     * not final, so any code in the package can change it for every later call.
     */
    static double SANE_UPPER_LIMIT = Math.pow(10, 6); // set 1 million as SANE upper limit
    static String defaultdateformat = "MM/dd/yyyy HH:mm:ss";

    /**
     * Properties with no matching field are ignored. Any failure is logged and returns null, so
     * callers must check the result.
     */
    public static <T> T mapJsonToObj(String data, Class<T> className) {
	// do not fail on unknown properties
	ObjectMapper mapper = new ObjectMapper();
	mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	try {
	    logger.debug("INSIDE TRY");

	    return mapper.readValue(data, className);
	} catch (JsonParseException e) {
	    e.printStackTrace();
	    logger.error("Json parse error-{}", e);
	} catch (JsonMappingException e) {
	    e.printStackTrace();
	    logger.error("Json mapping error: {}", e);
	} catch (IOException e) {
	    e.printStackTrace();
	    logger.error("IO error while parsing json-{}", e);
	} catch (Exception e) {
	    e.printStackTrace();
	    logger.error("Exception while parsing json-{}", e);
	}

	return null;

    }

    /**
     * 
     * @param f Takes file object as input
     * @return returns list of values in double format
     * @throws Exception
     */

    public static ArrayList<Double> getDataFromFile(File f) throws Exception {
	// Every line must hold one number; a blank or non-numeric line throws NumberFormatException.
	// Lines that parse to NaN are skipped.
	BufferedReader vreader;
	String line;
	vreader = new BufferedReader(new FileReader(f));
	ArrayList<Double> data = new ArrayList<Double>();

	try {
	    while ((line = vreader.readLine()) != null) {
		Double d = Double.parseDouble(line.trim());
		if (d.isNaN())
		    continue;
		data.add(d);
	    }
	} finally {
	    vreader.close();
	}
	return data;
    }

    public static HashMap<String, String> readProperties(String file, String splitter) throws Exception {
	BufferedReader br = new BufferedReader(new FileReader(file));

	String line;
	HashMap<String, String> map = new HashMap<String, String>();

	try {
	    while ((line = br.readLine()) != null) {
		// The split is at the first match of splitter, a regular expression, so the value may
		// contain it again. A line without it throws ArrayIndexOutOfBoundsException, and a
		// repeated key keeps the last value.
		String[] keyvalpair = line.split(splitter, 2);
		map.put(keyvalpair[0], keyvalpair[1]);
	    }
	} finally {
	    br.close();
	}
	return map;
    }

    /**
     * It returns percentage of N occurrence in the data
     * 
     * @param data
     * @param N
     * @return
     */

    public static double percCountOf(ArrayList<Double> data, double N) {
	// Double.equals compares bit patterns, so 0.0 and -0.0 differ and a NaN N never matches. NaN
	// entries are left out of both counts. Example: [1, 2, 2, NaN] with N = 2 gives 2 / 3 * 100 =
	// 66.67.
	int n = 0, x = 0;
	for (Double d : data) {
	    if (d.isNaN())
		continue;
	    if (d.equals(N))
		x++;
	    n++;
	}
	if (n == 0)
	    return 0;
	return ((double) x / n) * 100;

    }

    /**
     * 
     * @param data Takes list of values as input
     * @return finds mean of the Values and returns it
     */

    public static double getMean(ArrayList<Double> data) {
	// NaN entries are skipped; an empty or all-NaN list yields 0.
	double mean = 0;
	int n = 0;
	for (Double d : data) {
	    if (d.isNaN())
		continue;
	    mean += d;
	    n++;
	}
	if (n == 0)
	    return 0;
	return mean / n;
    }

    /**
     * 
     * @param data Takes list of values as input
     * @return calculates the mean and then calls getVariance(ArrayList<Double>
     *         data,double mean)
     */

    public static double getVariance(ArrayList<Double> data) {
	double mean = getMean(data);
	return getVariance(data, mean);
    }

    /**
     * 
     * @param data Takes list of values as input
     * @param mean Mean of the values
     * @return finds the variance of the values
     */

    public static double getVariance(ArrayList<Double> data, double mean) {
	// Divides by n, not n - 1, so this is the population variance. Example: [1, 2, 3] with mean 2
	// gives 2 / 3.
	int n = 0;
	double variance = 0;
	for (Double d : data) {
	    if (d.isNaN())
		continue;
	    variance += (d - mean) * (d - mean);
	    n++;
	}
	return variance / n;
    }

    /**
     * 
     * @param values Input is a list of values
     * 
     *               This functions removes all non-sane values (too high or too low)
     *               in the list
     */

    public static void removeNoise(ArrayList<Double> values, double LL, double UL) {
	// Negative values are always dropped, even when LL is below 0. The index steps back after each
	// removal so the element shifted into slot i is checked too.
	if (values.size() == 0)
	    return;
	for (int i = 0; i < values.size(); i++) {
	    if (values.get(i).isNaN() || values.get(i) < 0 || values.get(i).isInfinite() || values.get(i) > UL
		    || values.get(i) < LL)
		values.remove(i--);
	}
    }

    /**
     * 
     * @param values Accepts list of values
     * @param xfactor Takes value x-factor as input
     * @param yfactor Takes value y-factor as input
     * @return A comment with the range of the values, the threshold and the
     *         number of values above the threshold
     */
    public static String getThresholdComment(ArrayList<Double> values, double xfactor, int yfactor) {
	// getThreshold removes noise from values and sorts them in place, so the count, the range ends
	// and the size below all describe the cleaned, ascending list. It must run before them.
	double Th = Utils.getThreshold(values, xfactor, yfactor);
	int count = 0;

	// Counts the values strictly above Th.
	for (int i = values.size() - 1; i >= 0; i--)
	    if (!(Th >= values.get(i)))
		count++;
	double Perc = count * 100.0 / values.size();

	// Truncates to three decimals toward negative infinity: 12.8726 becomes 12.872.
	String RoundOffPerc = Math.floor(Perc * 1000.0) / 1000.0 + "";
	String RoundOffTh = Math.floor(Th * 1000.0) / 1000.0 + "";

	String Comment;
	if (values.size() > 0)
	    Comment = "Range : (" + values.get(0) + " -> " + values.get(values.size() - 1) + ")|" + "Threshold = "
		    + RoundOffTh + "|" + "Number of outliers according to Threshold : " + count + " out of "
		    + values.size() + " = " + RoundOffPerc + "%";
	else
	    Comment = "NA";
	return Comment;
    }

    public static String getThresholdComment(ArrayList<Double> values, double xfactor, int yfactor, double LL,
	    double UL) {
	double Th = Utils.getThreshold(values, xfactor, yfactor, LL, UL);
	int count = 0;

	for (int i = values.size() - 1; i >= 0; i--)
	    if (!(Th >= values.get(i)))
		count++;
	double Perc = count * 100.0 / values.size();

	String RoundOffPerc = Math.floor(Perc * 1000.0) / 1000.0 + "";
	String RoundOffTh = Math.floor(Th * 1000.0) / 1000.0 + "";

	String Comment;
	if (values.size() > 0)
	    Comment = "Range : (" + values.get(0) + " -> " + values.get(values.size() - 1) + ")|" + "Threshold = "
		    + RoundOffTh + "|" + "Number of outliers according to Threshold : " + count + " out of "
		    + values.size() + " = " + RoundOffPerc + "%";
	else
	    Comment = "NA";
	return Comment;
    }

    /**
     * 
     * @param values Input is a list of values
     *               <p>
     * @param xfactor
     *               The xfactor is to decide about number of inclined values that
     *               are considered above threshold
     *               <p>
     *               Eg: If the input is 0.9 then top 10% of the values will be
     *               rejected
     *               <p>
     *               xthvalue = values[xfactor * len] where len is
     *               the number of values (sorted)
     *               <p>
     * @param yfactor
     *               The yfactor is multiplied to standard deviation and the result
     *               is added to xthvalue
     *               <p>
     *
     *               xthvalue + y factor * standard deviation
     *               <p>
     *               Here xthvalue is to decide the upper limit of normal values.
     *               <p>
     * @return Returns Threshold, or -1 if no values remain after noise removal
     */

    public static double getThreshold(ArrayList<Double> values, double xfactor, int yfactor) {
	// Removes NaN, infinite, negative and over-limit values from the caller's own list, which
	// stays cleaned and sorted after return.
	removeNoise(values, -1, SANE_UPPER_LIMIT); // non sane values removed
	if (values.size() == 0) {
	    return -1;
	}
	Collections.sort(values);
	double mean, variance;
	mean = getMean(values);
	variance = getVariance(values, mean);
	// xfactor must be in [0, 1) or the index runs past the end. Example: values 1..10, xfactor
	// 0.9, yfactor 1 give index 9, so value 10. The mean is 5.5, variance 8.25 and sd about 2.872,
	// so Th is about 12.872.
	double Th = values.get((int) (values.size() * xfactor)) + yfactor * Math.sqrt(variance);
	return Th;
    }

    public static double getThreshold(ArrayList<Double> values, double xfactor, int yfactor, double LL, double UL) {
	// Same as the three-argument version but with bounds from the caller; negatives are still
	// removed whatever LL is.
	removeNoise(values, LL,UL); // non sane values removed
	if (values.size() == 0) {
	    return -1;
	}
	Collections.sort(values);
	double mean, variance;
	mean = getMean(values);
	variance = getVariance(values, mean);
	double Th = values.get((int) (values.size() * xfactor)) + yfactor * Math.sqrt(variance);
	return Th;
    }

    /**
     * 
     * @param values Input is a list of values
     *               <p>
     * @param xfactor
     *               The xfactor is to decide about number of inclined values that
     *               are considered above threshold
     *               <p>
     *               Eg: If the input is 0.9 then top 10% of the values will be
     *               rejected
     *               <p>
     *               xthvalue = values[xfactor * len] where len is
     *               the number of values (sorted)
     *               <p>
     * @param yfactor
     *               The yfactor is multiplied to standard deviation and the result
     *               is added to xthvalue
     *               <p>
     *
     *               xthvalue + y factor * standard deviation
     *               <p>
     *               Here xthvalue is to decide the upper limit of normal values.
     *
     * @return Returns threshold, variance, mean
     */
    public static Outliers getThresholdOutlier(ArrayList<Double> values, double xfactor, int yfactor) {
	// When no values survive noise removal, this Outliers is returned with none of its setters
	// called.
	Outliers outlier = new Outliers();
	removeNoise(values, -1, SANE_UPPER_LIMIT); // non sane values removed
	if (values.size() == 0) {
	    return outlier;
	}
	Collections.sort(values);
	double mean, variance;
	mean = getMean(values);
	variance = getVariance(values, mean);
	double Th = values.get((int) (values.size() * xfactor)) + yfactor * Math.sqrt(variance);
	int count = 0;

	for (int i = values.size() - 1; i >= 0; i--)
	    if (!(Th >= values.get(i)))
		count++;

	double Perc = count * 100.0 / values.size();

	String RoundOffPerc = Math.floor(Perc * 1000.0) / 1000.0 + "";
	String RoundOffTh = Math.floor(Th * 1000.0) / 1000.0 + "";

	String Comment;
	if (values.size() > 0) {
	    Comment = "Range = (" + values.get(0) + " -> " + values.get(values.size() - 1) + ")|" + "Threshold = "
		    + RoundOffTh + "|" + "Number of outliers according to Threshold = " + count + " out of "
		    + values.size() + " = " + RoundOffPerc + "%";
	    outlier.setMean(mean);
	    outlier.setVariance(variance);
	    // Only the threshold is truncated to three decimals; mean and variance are stored as
	    // computed.
	    outlier.setThreshold(Math.floor(Th * 1000.0) / 1000.0);
	    // The same sorted element that Th is built on.
	    outlier.setXfactorValue(values.get((int) (values.size() * xfactor)));
	} else {
	    Comment = "NA";
	}
	// Appends xfactor and yfactor so the settings behind the threshold can be read back from the
	// range text.
	outlier.setRange(Comment + "|xfactor=" + xfactor+ "|yfactor=" + yfactor);
	return outlier;

    }

    /**
     * A null FORMAT falls back to defaultdateformat, and the JVM default time zone applies. A null
     * timestamp throws when unboxed.
     */
    public static String MillistoDate(Long timestamp, String FORMAT) {
	if (FORMAT == null)
	    FORMAT = defaultdateformat;
	SimpleDateFormat sf = new SimpleDateFormat(FORMAT);
	Date date = new Date(timestamp);
	return sf.format(date);
    }

    public static long DatetoMillis(String date, String InputFormat) {

	if (InputFormat == null)
	    InputFormat = defaultdateformat;
	SimpleDateFormat sdf = new SimpleDateFormat(InputFormat);
	Date d = null;
	try {
	    // A parse failure is only printed. d stays null, so getTime then throws
	    // NullPointerException.
	    d = sdf.parse(date);
	} catch (ParseException e) {
	    e.printStackTrace();
	}

	return d.getTime();
    }

}
