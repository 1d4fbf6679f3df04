package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterContentService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.counters.IntegralRangeCounterImpl;
import com.ibm.team.repository.service.internal.counters.RangeCounterImpl;
import com.ibm.team.repository.service.internal.counters.ScalarCounterImpl;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Responds to GET http requests with an HTML table of the counters registered in the counter service.
 */
public class CounterContentService
	extends TeamRawService
	implements ICounterContentService {
			
	// ---- CONSTANTS --------------------------------------------------------------------------------
	private static final String			END_TAG_TD			= "</td>";
	/**
	 * Every formatted cell is padded on the left to this many characters by right().
	 */
	private static final int			ValueWidth			= 30;

	/**
	 * The contents of the "counters.css" file contains all the style information and is included in the generated
	 * html content.
	 */
	protected static String cssContent;

	/**
	 * This static cache is shared by all instances and threads and is accessed under a class lock;
	 * callers receive a copy because DecimalFormat itself is not thread-safe.
	 */
	private static Map<String, DecimalFormat> DecimalFormatMap = new HashMap<String, DecimalFormat>();

		
	// ---- PRIVATE METHODS --------------------------------------------------------------------------
	
	/**
	 * Read the contents of the resource file "counters.css" into a string.
	 * @return the contents of the <code>counters.css</code> file.
	 * @exception throws IOException on any error.
	 */
	private static String getCssContent() throws IOException {
	    // If the resource is absent, getResourceAsStream returns null and the read fails here; the
	    // stream is never closed.
	    InputStream iStream = new BufferedInputStream(CounterContentService.class.getResourceAsStream("counters.css"));
	    ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
	    byte[] buffer = new byte[8192];
	    int read;
	    // The loop stops once read returns 0 or -1, so it ends at end of stream.
	    while ((read = iStream.read(buffer)) > 0) {
	        baoStream.write(buffer, 0, read);
	    }
	    // Bytes are decoded with the platform default charset, not with the UTF-8 that the
	    // response declares.
	    return baoStream.toString();
	}

	
	// ---- INSTANCE DATA ----------------------------------------------------------------------------

	/**
	 * A per-thread instance of the decimal format to be used when formatting integral numbers.
	 */
	private ThreadLocal<DecimalFormat> integralDecimalFormat = new ThreadLocal<DecimalFormat>() {
	    // DecimalFormat is not thread-safe, so each thread is given its own grouping format, for
	    // example 1234567 becomes "1,234,567".
	    protected DecimalFormat initialValue() {
	        return new DecimalFormat("#,###");
	    }
	};

	
	// ---- OVERRIDES --------------------------------------------------------------------------------
	
	/**
	 * @see com.ibm.team.repository.service.TeamRawService#activate()
	 */
	protected void activate() {
		super.activate();
        try {
            // On failure cssContent stays null, and the page then prints the word "null" inside
            // its style block.
            cssContent = getCssContent();
        } catch ( IOException e ) {
            getLog().warn(NLS.bind("Error loading css content in {0}", CounterContentService.class.getName())); //$NON-NLS-1$
        }
	}	
	
	/**
	 * Perform a GET request. The response is generated as html to be displayed in a browser.
	 */
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		OutputStream oStream = response.getOutputStream();
		PrintWriter pWriter = new PrintWriter(new OutputStreamWriter(oStream, "UTF-8"));
		// The charset here must agree with the UTF-8 writer opened above.
		response.setContentType("text/html;charset=utf-8");
		generateContent(uri, pWriter);
		// Closing the writer flushes the buffered HTML; without the close, output could be lost.
		pWriter.close();
	}
	
	
	// ---- INTERFACE --------------------------------------------------------------------------------
	
	/**
	 * Answer the counter service whose counters are displayed.
	 * @return the counter service.
	 */
	protected ICounterService getCounterService() {
		return (ICounterService) getService(ICounterService.class);
	}
	

	// ---- PRIVATE METHODS --------------------------------------------------------------------------

    /**
	 * Generate the contents of the output stream as HTML.
	 * @param uri the uri to pass to an inner methods. Not used.
	 * @param pWriter the PrintWriter in which to write the content to display.
	 */
	private void generateContent(String uri, PrintWriter pWriter) {
		ICounterService counterService = getCounterService();
		generateCountersTable(counterService, pWriter);
	}

	/**
	 * Answer whether the given facet in the given map holds scalar counters.
	 * @param facet the given facet.
	 * @param map the given map of names vs facets.
	 * @return <code>true</code> if the first counter found for the given facet in the given map
	 * is scalar; otherwise return <code>false</code>.
	 */
	private boolean isScalar(String facet, NameFacetMap map) {
		// The kind of the whole facet column is taken from the first name that has a counter in
		// it, so mixed kinds in one facet get cast to the wrong type later on.
		String[] names = map.getNames();
		for (String name : names) {
			ICounter counter = map.getCounter(name, facet);
			if (counter != null) return counter instanceof IScalarCounter;
		}
		// A facet with no counters at all counts as a range column, which gives it six columns.
		return false;
	}

	/**
	 * Answer whether the given facet in the given map holds integral range counters.
	 * @param facet the given facet.
	 * @param map the given map of names vs facets.
	 * @return <code>true</code> if the first counter found for the given facet in the given map
	 * is an integral range counter; otherwise return <code>false</code>.
	 */
	private boolean isIntegralRange(String facet, NameFacetMap map) {
		String[] names = map.getNames();
		for (String name : names) {
			ICounter counter = map.getCounter(name, facet);
			if (counter != null) return counter instanceof IIntegralRangeCounter;
		}
		return false;
	}

	/**
	 * Return the given counter, or a dummy counter, cast to an IRangeCounter.
	 * @param counter the given counter.
	 * @return the given counter or a dummy counter, cast to a range counter.
	 */
	private IRangeCounter getRangeCounter(ICounter counter) {
		// The cast throws ClassCastException if the counter is of a different kind than the one
		// picked for its column.
		if (counter != null) return (IRangeCounter) counter;
		// A name that has no counter for this facet gets an empty placeholder, so its row still
		// fills every cell.
		return new RangeCounterImpl();
	}
	
	
	/**
	 * Return the given counter, or a dummy counter, cast to an IIntegralRangeCounter.
	 * @param counter the given counter.
	 * @return the given counter or a dummy counter, cast to an IIntegralRangeCounter.
	 */
	private IIntegralRangeCounter getIntegralRangeCounter(ICounter counter) {
		if (counter != null) return (IIntegralRangeCounter) counter;
		return new IntegralRangeCounterImpl();
	}
	
	/**
	 * Return the given counter, or a dummy counter, cast to an IScalarCounter.
	 * @param counter the given counter.
	 * @return the given counter or a dummy counter, cast to an IScalarCounter.
	 */
	private IScalarCounter getScalarCounter(ICounter counter) {
		if (counter != null) return (IScalarCounter) counter;
		return new ScalarCounterImpl();
	}

	/**
	 * Write to the print writer a statistics table that represents all counters in groups in the given
	 * counter service.
	 * @param counterService the given counter service.
	 * @param pWriter the given print writer.
	 */
	@SuppressWarnings("nls")
	protected void generateCountersTable(ICounterService counterService, PrintWriter pWriter) {
		
		final String HEADER_VALUE 		 = Messages.getClientString("_NoId.CounterContentService.ValueAbv");
		final String HEADER_TOTAL 		 = Messages.getClientString("_NoId.CounterContentService.TotalAbv");
		final String HEADER_TOTALS 		 = Messages.getClientString("_NoId.CounterContentService.TotalsHeader");
		final String HEADER_DEVIATION 	 = Messages.getClientString("_NoId.CounterContentService.StandardDeviationAbv");
		final String HEADER_MINIMUM 	 = Messages.getClientString("_NoId.CounterContentService.MinimumAbv");
		final String HEADER_MAXIMUM 	 = Messages.getClientString("_NoId.CounterContentService.MaximumAbv");
		final String HEADER_AVERAGE 	 = Messages.getClientString("_NoId.CounterContentService.AverageAbv");
		final String HEADER_COUNT 	     = Messages.getClientString("_NoId.CounterContentService.CountAbv");
		final String HEADER_COUNTER 	 = Messages.getClientString("_NoId.CounterContentService.CounterHeader");
		

		pWriter.println("<html>");
		pWriter.println("<head>");
		pWriter.println("<title>" + this.getClass().getName() + "</title>");
		pWriter.println("<style type='text/css'>");
		pWriter.println(cssContent);
		pWriter.println("</style>");
		pWriter.println("</head>");
		pWriter.println("<body>\n");
		// For each group of counters registered in the counter service...
		String[] groups = counterService.getGroups();
		for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
			String group = groups[groupIndex];
			ICounter[] counters = counterService.getCountersByGroup(group);
			// Names and facets form the rows and columns, and every row must emit the same cells
			// per facet so that it lines up with the headers.
			NameFacetMap nameFacetMap = new NameFacetMap(counters);
			String names[] = nameFacetMap.getNames();
			String facets[] = nameFacetMap.getFacets();
					
			pWriter.println("<h1>" + group + "</h1>");			
			pWriter.println();
			// The group index gives each table its own CSS class.
			pWriter.println("<table class='table-" + groupIndex + "' frame='border' rules='all' cellpadding='5'>");
			pWriter.println();
				
			// Print the header line one...
			pWriter.println("   <tr>");
			pWriter.println(NLS.bind("      <td class='header'>{0}</td>", HEADER_COUNTER));
			for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
				pWriter.println("      <td class='header spacer'>&nbsp;</td>");
				int columns;
				// The six-or-three column count must match the cells written in header line two,
				// in the data rows and in the totals row.
				if (!isScalar(facets[facetIndex], nameFacetMap)) {
					columns = 6;
				} else {
					columns = 3;
				}
				pWriter.println(String.format("      <td class='header' colspan='%d'>%s</td>", Integer.valueOf(columns), facets[facetIndex]));
			}
			pWriter.println("   </tr>");
			pWriter.println();
				
			// Print the header line two...
			pWriter.println("   <tr>");
			pWriter.println("      <td>&nbsp;</td>");
			for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
				pWriter.println("      <td class='header spacer'>&nbsp;</td>");
				if (!isScalar(facets[facetIndex], nameFacetMap)) {
					pWriter.println("      <td class='header right headercell-count'  >" + HEADER_COUNT 		+ END_TAG_TD);
					pWriter.println("      <td class='header right headercell-average'>" + HEADER_AVERAGE 	+ END_TAG_TD);
					pWriter.println("      <td class='header right headercell-max'    >" + HEADER_MAXIMUM 	+ END_TAG_TD);
					pWriter.println("      <td class='header right headercell-min'    >" + HEADER_MINIMUM 	+ END_TAG_TD);
					pWriter.println("      <td class='header right headercell-stddev' >" + HEADER_DEVIATION + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-total'  >" + HEADER_TOTAL     + END_TAG_TD);
				} else {
					pWriter.println("      <td class='header right headercell-value'  >" + HEADER_VALUE 	+ END_TAG_TD);
					pWriter.println("      <td class='header right headercell-max'    >" + HEADER_MAXIMUM 	+ END_TAG_TD);
					pWriter.println("      <td class='header right headercell-min'    >" + HEADER_MINIMUM 	+ END_TAG_TD);
				}
			}
			pWriter.println("   </tr>");
			pWriter.println();

			// Now print all the names...
			double totals[][] = new double[facets.length][6]; // one slot each for count, average, max, min, stddev and total.
			for (int nameIndex = 0; nameIndex < names.length; nameIndex++) {
				String name = names[nameIndex];
				pWriter.println("   <tr>");
				pWriter.println("      <td class='header'>" + name + END_TAG_TD);
				for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
					pWriter.println("      <td class='spacer'>&nbsp;</td>");
					String facet = facets[facetIndex];
					ICounter counter = nameFacetMap.getCounter(name, facet);
					// The integral check must come before the non-scalar check, or integral
					// counters would take the plain range branch.
					if (isIntegralRange(facet, nameFacetMap)) {
						IIntegralRangeCounter rangeCounter = getIntegralRangeCounter(counter);
						pWriter.println("      <td class='right cell-count'  >" + getCount(rangeCounter)    + END_TAG_TD);
						totals[facetIndex][0]+=rangeCounter.getCount();
						pWriter.println("      <td class='right cell-average'>" + getAverage(rangeCounter)  + END_TAG_TD);
						totals[facetIndex][1]+=rangeCounter.getAverage();
						pWriter.println("      <td class='right cell-max'    >" + getMax(rangeCounter)      + END_TAG_TD);
						// Max totals start from 0, so a column made up only of negative maxima
						// shows 0.
						totals[facetIndex][2]=Math.max(totals[facetIndex][2], rangeCounter.getMax());
						pWriter.println("      <td class='right cell-min'    >" + getMin(rangeCounter)      + END_TAG_TD);
						// A stored 0 is treated as not yet set, so a real minimum of 0 is replaced
						// by the next row's minimum. For example, minima 0 then 5 give 5.
						totals[facetIndex][3]=(totals[facetIndex][3]==0?rangeCounter.getMin():Math.min(totals[facetIndex][3], rangeCounter.getMin()));
						pWriter.println("      <td class='right cell-stddev' >" + getStdDev(rangeCounter)   + END_TAG_TD);
						// Standard deviations are summed here but never shown; the totals row
						// leaves that cell blank.
						totals[facetIndex][4]+=rangeCounter.getStdDev();
						pWriter.println("      <td class='right cell-total'  >" + getTotal(rangeCounter)    + END_TAG_TD);
						totals[facetIndex][5]+=rangeCounter.getTotal();
					} else if (!isScalar(facet, nameFacetMap)) {
						IRangeCounter rangeCounter = getRangeCounter(counter);
						pWriter.println("      <td class='right cell-count'  >" + getCount(rangeCounter)    + END_TAG_TD);
						totals[facetIndex][0]+=rangeCounter.getCount();
						pWriter.println("      <td class='right cell-average'>" + getAverage(rangeCounter)  + END_TAG_TD);
						totals[facetIndex][1]+=rangeCounter.getAverage();
						pWriter.println("      <td class='right cell-max'    >" + getMax(rangeCounter)      + END_TAG_TD);
						totals[facetIndex][2]=Math.max(totals[facetIndex][2], rangeCounter.getMax());
						pWriter.println("      <td class='right cell-min'    >" + getMin(rangeCounter)      + END_TAG_TD);
						totals[facetIndex][3]=(totals[facetIndex][3]==0?rangeCounter.getMin():Math.min(totals[facetIndex][3], rangeCounter.getMin()));
						pWriter.println("      <td class='right cell-stddev' >" + getStdDev(rangeCounter)   + END_TAG_TD);
						totals[facetIndex][4]+=rangeCounter.getStdDev();
						pWriter.println("      <td class='right cell-total'  >" + getTotal(rangeCounter)    + END_TAG_TD);
						totals[facetIndex][5]+=rangeCounter.getTotal();
					} else {
						IScalarCounter scalarCounter = getScalarCounter(counter);
						pWriter.println("      <td class='right cell-value'  >" + scalarCounter.getValue() + END_TAG_TD);
						// This adds up current values, so the total of values 3 and 4 is 7.
						totals[facetIndex][0]+=scalarCounter.getValue();
						pWriter.println("      <td class='right cell-max'    >" + scalarCounter.getMax()   + END_TAG_TD);
						totals[facetIndex][1]=Math.max(totals[facetIndex][1], scalarCounter.getMax());
						pWriter.println("      <td class='right cell-min'    >" + scalarCounter.getMin()   + END_TAG_TD);
						totals[facetIndex][2]=(totals[facetIndex][2]==0?scalarCounter.getMin():Math.min(totals[facetIndex][2], scalarCounter.getMin()));
					}
				}
				pWriter.println("   </tr>");
				pWriter.println();
			}

			// Printing the totals at the end of each column...
			pWriter.println("   <tr>");
			pWriter.println(NLS.bind("      <td class='header'>{0}</td>", HEADER_TOTALS));
			for (int facetIndex = 0; facetIndex < facets.length; facetIndex++) {
				pWriter.println("      <td class='header spacer'>&nbsp;</td>");
				String facet = facets[facetIndex];
				// This uses names[0]; a group with no names would throw
				// ArrayIndexOutOfBoundsException here.
				ICounter counter = nameFacetMap.getCounter(names[0], facet);
				DecimalFormat decimalFormat = getDecimalFormat(counter);
				if (isIntegralRange(facet, nameFacetMap)) {
					pWriter.println("      <td class='header right headercell-count'  >" + formatInteger(totals[facetIndex][0])            + END_TAG_TD);
					// The average shown is the mean of the per-name averages, with every name
					// counted equally, including placeholder rows. For example, averages 10 and 20
					// give 15.
					pWriter.println("      <td class='header right headercell-average'>" + formatInteger(totals[facetIndex][1]/names.length) + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-max'    >" + formatInteger(totals[facetIndex][2])            + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-min'    >" + formatInteger(totals[facetIndex][3])            + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-stddev' >&nbsp;" + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-total'  >" + formatInteger(totals[facetIndex][5])            + END_TAG_TD);
				} else if (!isScalar(facet, nameFacetMap)) {
					pWriter.println("      <td class='header right headercell-count'  >" + right(decimalFormat.format(totals[facetIndex][0]))            + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-average'>" + right(decimalFormat.format(totals[facetIndex][1]/names.length)) + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-max'    >" + right(decimalFormat.format(totals[facetIndex][2]))            + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-min'    >" + right(decimalFormat.format(totals[facetIndex][3]))            + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-stddev' >&nbsp;" + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-total'  >" + right(decimalFormat.format(totals[facetIndex][5]))            + END_TAG_TD);
				} else {
					pWriter.println("      <td class='header right headercell-value'>"   + right(decimalFormat.format(totals[facetIndex][0])) + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-max'    >" + right(decimalFormat.format(totals[facetIndex][1])) + END_TAG_TD);
					pWriter.println("      <td class='header right headercell-min'    >" + right(decimalFormat.format(totals[facetIndex][2])) + END_TAG_TD);
				}
			}
			pWriter.println("   </tr>");
			pWriter.println();
			pWriter.println("</table>");
			pWriter.println();
		}
	}
	
	/**
	 * Answer the DecimalFormat for the given key. If there is a DecimalFormat instance
	 * in the cache for the key, use it, otherwise build one and add it to the cache.
	 * @param counter the given counter to get a decimal format for.
	 * @return a copy of the cached DecimalFormat instance for the given key.
	 */
	private DecimalFormat getDecimalFormat(ICounter counter) {
		// Every counter gets the same pattern, so the counter argument does not change the result.
		// With this pattern, 2.5 shows as "2.5" and 3.0 shows as "3".
		String decimalFormatString = "####.###";
		synchronized (CounterContentService.class) {
			DecimalFormat decimalFormat = DecimalFormatMap.get(decimalFormatString);
			if (decimalFormat == null) {
				decimalFormat = new DecimalFormat(decimalFormatString);
				DecimalFormatMap.put(decimalFormatString, decimalFormat);
			}
			return (DecimalFormat) decimalFormat.clone();
		}
	}

	/**
	 * Answer a formatted version of the counter's count as a string.
	 * @param counter the counter get the count of.
	 * @return the formatted version of the counter's count as a string.
	 */
	private String getCount(IRangeCounter counter) {
		long count = counter.getCount();
		// The range count is printed without grouping separators, unlike the integral count.
		String value = Long.toString(count);
		return right(value);
	}

	/**
	 * Answer a formatted version of the counter's average as a string.
	 * @param counter the counter get the average of.
	 * @return the formatted version of the counter's average as a string.
	 */
	private String getAverage(IRangeCounter counter) {
		DecimalFormat decimalFormat = getDecimalFormat(counter);
		return right(decimalFormat.format(counter.getAverage()));
	}

	/**
	 * Answer a formatted version of the counter's maximum as a string.
	 * @param counter the counter get the maximum of.
	 * @return the formatted version of the counter's maximum as a string.
	 */
	private String getMax(IRangeCounter counter) {
		DecimalFormat decimalFormat = getDecimalFormat(counter);
		return right(decimalFormat.format(counter.getMax()));
	}

	/**
	 * Answer a formatted version of the counter's minimum as a string.
	 * @param counter the counter get the minimum of.
	 * @return the formatted version of the counter's minimum as a string.
	 */
	private String getMin(IRangeCounter counter) {
		DecimalFormat decimalFormat = getDecimalFormat(counter);
		return right(decimalFormat.format(counter.getMin()));
	}

	/**
	 * Answer a formatted version of the counter's standard deviation as a string.
	 * @param counter the counter get the standard deviation of.
	 * @return the formatted version of the counter's standard deviation as a string.
	 */
	private String getStdDev(IRangeCounter counter) {
		DecimalFormat decimalFormat = getDecimalFormat(counter);
		return right(decimalFormat.format(counter.getStdDev()));
	}

	/**
	 * Answer a formatted version of the counter's total as a string.
	 * @param counter the counter get the total of.
	 * @return the formatted version of the counter's total as a string.
	 */
	protected String getTotal(IRangeCounter counter) {
		DecimalFormat decimalFormat = getDecimalFormat(counter);
		return right(decimalFormat.format(counter.getTotal()));
	}

	/**
	 * Answer a formatted version of the counter's count as a string.
	 * @param counter the counter get the count of.
	 * @return the formatted version of the counter's count as a string.
	 */
	private String getCount(IIntegralRangeCounter counter) {
		long value = counter.getCount();
		return formatInteger(value);
	}

	/**
	 * Answer a formatted version of the counter's average as a string.
	 * @param counter the counter get the average of.
	 * @return the formatted version of the counter's average as a string.
	 */
	private String getAverage(IIntegralRangeCounter counter) {
		long value = counter.getAverage();
		return formatInteger(value);
	}

	/**
	 * Answer a formatted version of the counter's maximum as a string.
	 * @param counter the counter get the maximum of.
	 * @return the formatted version of the counter's maximum as a string.
	 */
	private String getMax(IIntegralRangeCounter counter) {
		long value = counter.getMax();
		return formatInteger(value);
	}

	/**
	 * Answer a formatted version of the counter's minimum as a string.
	 * @param counter the counter get the minimum of.
	 * @return the formatted version of the counter's minimum as a string.
	 */
	private String getMin(IIntegralRangeCounter counter) {
		long value = counter.getMin();
		return formatInteger(value);
	}

	/**
	 * Answer a formatted version of the counter's standard deviation as a string.
	 * @param counter the counter get the standard deviation of.
	 * @return the formatted version of the counter's standard deviation as a string.
	 */
	private String getStdDev(IIntegralRangeCounter counter) {
		long value = counter.getStdDev();
		return formatInteger(value);
	}

	/**
	 * Answer a formatted version of the counter's total as a string.
	 * @param counter the counter get the total of.
	 * @return the formatted version of the counter's total as a string.
	 */
	protected String getTotal(IIntegralRangeCounter counter) {
		long value = counter.getTotal();
		return formatInteger(value);
	}

	private String formatInteger(long value) {
		DecimalFormat df = integralDecimalFormat.get();
		String s = df.format(value);
	    return right(s);
	}
	
	private String formatInteger(double value) {
		// Rounds half up, so 2.5 becomes 3 and -2.5 becomes -2.
		long asLong = Math.round(value);
		return formatInteger(asLong);
	}

	/**
	 * Right justify the given string to the maximum width of a value entry.
	 * @param string the given string.
	 * @return the given string, right justified to the width of a value entry.
	 */
	private String right(String string) {
		StringBuffer result = new StringBuffer(string);
		// Strings of ValueWidth or more characters are returned unchanged and never cut short.
		while (result.length() < ValueWidth) {
			result.insert(0, ' ');
		}
		return result.toString();
	}
}
