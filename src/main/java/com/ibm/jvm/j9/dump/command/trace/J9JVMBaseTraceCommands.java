package com.ibm.jvm.j9.dump.command.trace;

import com.ibm.jvm.format.TraceFormat;
import com.ibm.jvm.j9.dump.command.DumpBaseCmds;
import com.ibm.jvm.j9.dump.command.J9JVMBaseCmds;
import com.ibm.jvm.j9.dump.commandconsole.Console;
import com.ibm.jvm.j9.dump.commandconsole.J9JVMConsole;
import com.ibm.jvm.j9.dump.systemdump.Dump;
import com.ibm.jvm.j9.dump.systemdump.J9TraceBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/*******************************************************************************
 * Base Trace Formatter Commands of the Dump Viewer.
 */

/**
 * 
 * The general structure of actions used in the production of formatted
 * trace should be:
 * 
 *    Extract   -   Creates the binary trace file referred to as
 *                  snapTraceFileName. (unless snapTraceFileName already
 *                  exists).
 *    
 *    Cache     -   Runs the Trace Formatter passing it the snapTraceFileName
 *                  filename with the "-summary" option so that the Trace
 *                  Summary and Thread info is cached to a file called
 *                  snapTraceFileName.info.
 *                  
 *    Format    -   Runs the Trace Formatter specifying the snapTraceFileName
 *                  as the input file and snapTraceFileName.fmt as the output
 *                  file.
 *                  
 *    Display   -   Paginates the formatted Trace found in the formatted Trace
 *                  File called snapTraceFileName.fmt.
 * 
 *    Threads   -   Reads the snapTraceFileName.info file to get the thread info
 *                  for formatted Trace.
 *    
 */
public class J9JVMBaseTraceCommands {

  /** checks on verbose messages */
  private static boolean verbose;
  private static String snapTraceFileName;
  private static String snapTraceInfoFileName = null;
  private static String snapTraceOutputFileName;
  private static String savedFileName;
  private static Dump theDump;
  private static J9JVMBaseCmds caller;
  /** Control variable for formatted trace chunk size */
  private static int traceOutStart = 1, traceOutPage = 25;
  /** constant string to signify a failure from a Trace Formatter command */
  public static final String FAIL_STRING = "Failed";

  public static final String NO_TRACE_BUFFERS = "No Buffers";

  // Semaphore used to pulse the TraceFormatter InputStream listener.
  private static int waitFlag;

  public J9JVMBaseTraceCommands(J9JVMBaseCmds toCaller) {
    theDump = DumpBaseCmds.getTheDump();
    caller = toCaller;
  }

  public String traceFormat(String arg) {
    String returnMessage = FAIL_STRING;
    String tFileName = FAIL_STRING;

    if (!isTraceEnabled()) {
      caller.notifyObservers("\nCannot format trace - "
          + "There are no trace buffers in this dump.");
    } else {

      // Extraction runs only once per session. After that the existing trace file is reused, as
      // an extraction's result, even if the dump's buffers were never written successfully.
      if (snapTraceFileName == null) {
        returnMessage = traceExtract(null);
        caller.notifyObservers("\n\n");
      } else {
        returnMessage = snapTraceFileName;
      }

      // traceExtract returns "NoBuffers", not FAIL_STRING, when no buffers exist. That case is
      // ruled out by isTraceEnabled above.
      if (!returnMessage.equals(FAIL_STRING)) {

        tFileName = FAIL_STRING;
        returnMessage = FAIL_STRING;

        // Without a data directory, or with one cleared to "NULL", the dump's own directory is
        // used, but only when both J9TraceFormat.dat and TraceFormat.dat are there. The path is
        // split on the last backslash, or else the last slash.
        if (Console.getProperty("TRACE_DATADIR") == null) {
          String dumpName = theDump.getDumpName();
          int i = dumpName.lastIndexOf("\\");
          if (-1 == i) {
            i = dumpName.lastIndexOf("/");
          }
          if (-1 != i) {
            String dir = dumpName.substring(0, i + 1);

            String j9 = dir.concat("J9TraceFormat.dat");
            String tf = dir.concat("TraceFormat.dat");

            if ((new File(j9)).exists() && (new File(tf)).exists()) {
              traceDatadir(dir);
            }
          }
        } 

        /* check for TRACE_DATADIR override */
        else if (Console.getProperty("TRACE_DATADIR").toUpperCase().equals(
            "NULL")) {
          String dumpName = theDump.getDumpName();

          int i = dumpName.lastIndexOf("\\");
          if (-1 == i) {
            i = dumpName.lastIndexOf("/");
          }
          if (-1 != i) {
            String dir = dumpName.substring(0, i + 1);

            String j9 = dir.concat("J9TraceFormat.dat");
            String tf = dir.concat("TraceFormat.dat");

            if ((new File(j9)).exists() && (new File(tf)).exists()) {
              traceDatadir(dir);
            }
          }
        }

        caller.notifyObservers("Running Trace Formatter"
            + "\n=======================");

        // Set by a successful traceExtract above. If extraction failed here, the FAIL_STRING check
        // already skipped this block, so this else covers only a name cleared elsewhere.
        if (snapTraceFileName != null) {
          String[] fmtArgs = buildFormatArgs();

          caller.notifyObservers("input file:   \"" + fmtArgs[0] + "\"");
          caller.notifyObservers("output file:  \"" + fmtArgs[1] + "\"");
          for (int i = 2; i < fmtArgs.length; i++) {
            caller.notifyObservers("option:       " + fmtArgs[i]);
          }

          caller.notifyObservers("\n\n");

          tFileName = doTraceFormat(fmtArgs);
          if (!tFileName.equals(FAIL_STRING)) {
            snapTraceOutputFileName = fmtArgs[1];
            tFileName = snapTraceOutputFileName;
          }
          returnMessage = tFileName;
        } else {
          caller.notifyObservers("\nERROR: Problem reading extracted trace file.\n");
        }
      }
    }
    return returnMessage;
  }

  public String traceExtract(String str) {
    String returnString = FAIL_STRING;

    if (isTraceEnabled()) {
      if (snapTraceFileName == null) {
        returnString = doCreateTraceFile();
      } else {
        caller.notifyObservers("\nThe file already exists and will be used."
            + "\n" + "The trace filename is: \"" + snapTraceFileName + "\"");
        returnString = snapTraceFileName;
      }
    } else {
      caller.notifyObservers("\nCannot Extract - There are no trace buffers"
          + " in this dump.");
      returnString = "NoBuffers";
    }
    return returnString;
  }

  public String traceSummary(String arg) {
    String returnString = null;
    caller.notifyObservers("Display Trace Summary\n" + "=====================\n");

    if (snapTraceFileName != null) {
      // Summary output goes to observers through the listener pipe. The formatter also gets a
      // ".tmp" path as its output file.
      doTraceFormat(new String[] {
          snapTraceFileName, snapTraceFileName + ".tmp", "-summary"});
    } else {
      caller.notifyObservers("\nThe trace file must already exist before the TRACE SUMMARY command is run."
          + "\n"
          + "(Use TRACE EXTRACT or TRACE FORMAT before running TRACE SUMMARY).");
    }
    return returnString;
  }

  public String traceDisplay(String array) {
    String returnString = null;

    if (snapTraceOutputFileName == null) {
      caller.notifyObservers("Unable to comply - trace must first be formatted.");
      return null;
    }

    // With no option the current page is shown again. With the defaults that is lines 1 to 25
    // (start 1, page 25).
    if (array == null || array.equals("")) {
      displayFile(snapTraceOutputFileName, traceOutStart, traceOutStart
          + traceOutPage - 1);

    } else { // some option accompanied 'display',

      if (array.length() > 5 // check if we have a pageSize change request:
          && array.toUpperCase().substring(0, 5).equals("PAGE ")) {
        String tString = new String(array.substring(5));

        Integer tint = new Integer(tString);

        // The accepted range is 5 to 10001 inclusive, although the error message says 10000. A
        // non-numeric value makes new Integer throw NumberFormatException, which is not caught
        // here.
        if (tint.intValue() >= 5 && tint.intValue() <= 10001) {
          caller.notifyObservers("\nPage size set to " + tint);
          traceOutPage = tint.intValue();
        } else {
          caller.notifyObservers("\nERROR: Page size must be between "
              + "5 and 10000.");
        }
      } else if (array.toUpperCase().equals("ALL")) { // ask for all of
                                                      // it??

        caller.notifyObservers("");
        // "ALL" shows lines 1 to 1,000,000 and leaves traceOutStart unchanged.
        displayFile(snapTraceOutputFileName, 1, 1000000);

      } else if (array.substring(0, 1).equals("+")) { // move up the
        // file
        traceOutStart += traceOutPage;
        caller.notifyObservers("");
        // If the next page shows nothing (past end of file), the start is moved back, so repeated
        // "+" stays on the last full page.
        if (!displayFile(snapTraceOutputFileName, traceOutStart,
            traceOutStart + traceOutPage - 1)) {
          traceOutStart -= traceOutPage;
          if (traceOutStart < 1) { // reset traceOutStart if moved too far
            traceOutStart = 1; // up the file...
          }
        }
      } else if (array.substring(0, 1).equals("-")) { // move down
        // the file
        traceOutStart -= traceOutPage;
        if (traceOutStart < 1) {
          traceOutStart = 1;
        }
        caller.notifyObservers("");
        displayFile(snapTraceOutputFileName, traceOutStart, traceOutStart
            + traceOutPage - 1);

      } else {
        caller.notifyObservers("Usage Error:\n" + "   TRACE DISPLAY "
            + "[ + | - | ALL ]");
      }
    }
    return returnString;
  }

  /**
   * Presents and sets TRACE_THREADS information.
   */
  public String traceThreads(String arg2) {
    String retString = null;
    String line;
    // ArrayList to hold found active threads for comparison with the list of
    // threads supplied by TRACE_THREADS
    ArrayList activeThreads = new ArrayList();
    boolean fileExists = true;

    caller.notifyObservers("Display Threads\n" + "===============\n");

    if (snapTraceFileName == null) {
      caller.notifyObservers("The trace file does not exist so threads cannot be displayed.\n"
          + "(Use TRACE FORMAT or EXTRACT before running TRACE THREADS).");

      fileExists = false;
    }

    if (fileExists) {
      // If the thread and summary info file hasn't been created yet then do
      // so now.
      if (snapTraceInfoFileName == null) {
        cacheSummaryInfo();
      }
    }

    int btFlag = 0;
    BufferedReader br = null;
    String symbol = null;
    if (fileExists) {
      try {
        // Reads the cache written by cacheSummaryInfo. If that cache failed to build, opening it
        // throws and the error is reported here.
        br = new BufferedReader(new FileReader(snapTraceFileName + ".info"));

        while (br.ready()) {
          line = br.readLine();

          // Found the key to start gathering thread information.
          if (btFlag != 0) {
            // Thread lines follow the "ACTIVE THREADS :" header until the first blank line. Each
            // line must contain a space, since the id is the text before the first space.
            if (line.trim().toUpperCase().equals("")) {
              btFlag = 0;
            } else {
              symbol = line.trim();
              caller.notifyObservers("THREAD: 0x" + symbol);
              // Add thread to the ArrayList for checking against supplied list
              // of threads
              activeThreads.add(new String("0x"
                  + symbol.substring(0, symbol.indexOf(" "))).toUpperCase());
            }
          }

          if (line.trim().toUpperCase().equals("ACTIVE THREADS :")) {
            btFlag = 1;
          }
        }
        br.close();
      } catch (Exception e) {
        caller.notifyObservers("ERROR: Unexpected exception reading " + snapTraceFileName
            + ".info " + "(" + e + ", " + e.getMessage() + ")");
        e.printStackTrace();
      }
    }

    caller.notifyObservers(" ");

    // check and return
    if (arg2 == null) {
      // "NONE" tells checkThreadArgs to re-check the current TRACE_THREADS value rather than set a
      // new one.
      checkThreadArgs("NONE", activeThreads, fileExists);
    }
    else {
      checkThreadArgs(arg2, activeThreads, fileExists);
    }

    return retString;
  }

  /**
   * check the thread args
   * Logic is:
   * - if arg is "NONE", then try to reinstate TRACE_THREADS value from Console
   * - if that is null (wasn't there) then set it to the default "ALL"
   * - otherwise check the actual value against the set of active threads
   * - if OK set it, if NOT OK, check to see if one was there when we started
   * - if one was there set that back otherwise set the default "ALL"
   * then i just print the particular string from the Console to show what we have now.
   */

  private void checkThreadArgs(String arg3, ArrayList aList, boolean fFile) {
    String delims = ",";
    boolean savedFlag = false;

    if (arg3 != null) {
      // Always true, since arg3 is never null on entry. So after an error TRACE_THREADS keeps its
      // previous value instead of being reset to "ALL".
      savedFlag = true;
    }

    // arg3 must not be null here: the caller passes "NONE" in place of null.
    if (arg3.equals("NONE")){
      try {
        arg3 = Console.getProperty("TRACE_THREADS");
      } catch (Exception e) {
      }
    }
    if (arg3 == null) {
      arg3 = "ALL";
    }

    // Convert to lowercase - needed to check integrity of thread hex string.
    arg3 = arg3.toLowerCase();
    if (arg3.toUpperCase().equals("ALL")) {
      Console.setProperty("TRACE_THREADS", "ALL");
      // print message
      caller.notifyObservers("\nThe trace formatter will be run without the -thread option");
      return;
    }

    if (arg3 == null) {
      caller.notifyObservers("No optional parameters supplied.");
    }

    else {
      boolean error = false;
      StringTokenizer st = new StringTokenizer(arg3, delims);

      while (st.hasMoreTokens()) {
        String tString = (String) st.nextToken();

        // Incoming strings containing thread id's must begin "0x"
        if (!tString.startsWith("0x")) {
          caller.notifyObservers("ERROR: " + tString + " does not must begin \"0x\" (hex)");
          error = true;
        }

        if (error == false && tString.length() == 2) {
          caller.notifyObservers("ERROR: 0x on it's own is not a valid hex number!!");
          error = true;
        }

        if (error == false) {
          String hexDigits = tString.substring(2, tString.length());
          try {
            // Parsing is only a check that the text is valid hex. Values above the signed 64-bit
            // range are rejected as not a proper hex number.
            Long.parseLong(hexDigits, 16);
          } catch (NumberFormatException e) {
            caller.notifyObservers("ERROR: " + tString
                + " is not a proper hex number.");
            error = true;
          }
        }

        // Thread is a valid hex thread id but is it an active one? That is
        // what we're interested in here.
        if (fFile) {
          // This check also runs for tokens that already failed the format checks, so one bad
          // token can produce two errors.
          if (aList.contains(tString.toUpperCase())) {
            caller.notifyObservers(tString + " is a valid thread.");
          } else {
            caller.notifyObservers("ERROR: " + tString
                + " is not in list of active threads.");
            error = true;
          }

        }
      }

      // Any error leaves the previous TRACE_THREADS value in place. No part of a partly valid list
      // is stored.
      try {
        if (error) {
          if (savedFlag == false) {
            Console.setProperty("TRACE_THREADS", "ALL");
          }
        } else {
          Console.setProperty("TRACE_THREADS", arg3);
        }
      } catch (Exception e) {
        caller.notifyObservers("ERROR: Unexpected Exception received setting TRACE_THREADS");
        caller.notifyObservers("expception text:" + (String) e.getMessage());
      }
      // feed back info
      String threadsValue = (String) Console.getProperty("TRACE_THREADS");
      if (threadsValue != null) {
        caller.notifyObservers("\nThe trace formatter will be run with the following option:");
        caller.notifyObservers("\"-thread:" + threadsValue.toLowerCase() + "\"");
      }
    }
  }

  public String traceEntries(String arg4) {
    String s1 = null;

    caller.notifyObservers("Query/Set Entries Option\n" + "========================\n");

    if (arg4 == null) {
      // status message
      String tString = null;
      try {
        tString = (String) Console.getProperty("TRACE_ENTRIES");
      } catch (Exception e) {
      }
      if (null == tString) {
        tString = (String) "ALL";
      }
      caller.notifyObservers("TRACE_ENTRIES = " +
          tString);
    }
    else {
      boolean validated = true;
      boolean found;
      StringTokenizer st = null;

      // "ALL" in any case skips validation and is stored upper-cased.
      if (!arg4.toUpperCase().equals("ALL")) {
        st = new StringTokenizer(arg4, ",");

        while (st.hasMoreTokens()) {

          String test = st.nextToken().toLowerCase();
          // A new tokenizer is taken for each test, because a StringTokenizer can only be read
          // once.
          StringTokenizer validEntries = getValidTraceEntries();
          found = false;

          while (validEntries.hasMoreTokens() && (!found)) {
            // Matching ignores case, so "audio" matches "Audio".
            if (test.equals(validEntries.nextToken().toLowerCase())) {
              found = true;
            }
          }
          if (!found) {
            caller.notifyObservers("ERROR: invalid token - " + test + "\n");
            validated = false;
          }
        }
      }

      // Input looks ok - go for it.
      if (validated) {
        // Stored in upper case, so buildFormatArgs passes the list upper-cased.
        Console.setProperty("TRACE_ENTRIES", arg4.toUpperCase());
        caller.notifyObservers("TRACE_ENTRIES = " +
            (String) Console.getProperty("TRACE_ENTRIES"));
      }
      // There's an error of some sort so don't set the TRACE_ENTRIES arg
      // in the Console.
      else {
        st = getValidTraceEntries();
        String msg = "Allowed options are:";
        while (st.hasMoreTokens()) {
          msg += "\n\t" + st.nextToken();
        }
        caller.notifyObservers(msg);
        caller.notifyObservers("\nTRACE_ENTRIES = "
            + (String) Console.getProperty("TRACE_ENTRIES")
            + " (unchanged)");
      }
    }
    return s1;
  }

  /**
   * Queries or sets the SYMBOLIC, VERBOSE and INDENT Trace Formatter options.
   */
  public String traceIVS(String mode, String state) {
    String retString = null;

    caller.notifyObservers("Query/Set Formatted Trace Options\n"
        + "=================================\n");

    mode = mode.toUpperCase();

    if (mode.equals("SYMBOLIC") || mode.equals("VERBOSE")
        || mode.equals("INDENT")) {
      doTraceCMD("TRACE_" + mode, state);
    } else {
      caller.notifyObservers("Usage error:\n" +
          "   unrecognised TRACE option: " + mode);
    }

    return retString;
  }

  /**
   * Conditional commands - used to set TRACE conditions in the
   * TRACE command string and/or display status.
   * 
   * @param str
   *          the Console property name
   * @param arg5
   *          "true" or "false", optionally preceded by the option name; null
   *          to display the current value
   */
  private void doTraceCMD(String str, String arg5) {
    String tString;

    if (arg5 == null) {
      tString = (String) Console.getProperty(str);
      if (null == tString) {
        tString = (String) "false";
      }
      caller.notifyObservers(str + " = " + tString);

    } else {
      StringTokenizer st = new StringTokenizer(arg5, " ");

      // Accepts either "true" or "<name> true". Any other number of tokens uses arg5 unchanged, so
      // "a b c" gives the usage error.
      if (st.countTokens() == 2) {
        st.nextToken();
        arg5 = st.nextToken();
      }
      try {
        if (arg5.toUpperCase().equals("TRUE")) {
          Console.setProperty(str, "true");
          caller.notifyObservers(str + " = true");
          // str always carries the "TRACE_" prefix when called from traceIVS, so these checks
          // never match and the static verbose field is not updated from here.
          if (str.toUpperCase().equals("VERBOSE")) {
            verbose = true;
          }
        } else if (arg5.toUpperCase().equals("FALSE")) {
          Console.setProperty(str, "false");
          caller.notifyObservers(str + " = false");
          if (str.toUpperCase().equals("VERBOSE")) {
            verbose = false;
          }
        } else {
          // substring(6) removes the six-character "TRACE_" prefix for the usage text.
          caller.notifyObservers("Usage Error:\n" + "   TRACE " +
              str.substring(6, str.length()) + " true|false");
        }
      } catch (Exception e) {
        // str already holds "TRACE_", so the message repeats the prefix.
        caller.notifyObservers("ERROR: Exception setting TRACE_" + str
            + " (" + e.getMessage() + ")");
      }
    }
  }

  /**
   * Sets or returns the value of the <b>TRACE_DATADIR</b> option.
   * 
   */
  public String traceDatadir(String arg6) {
    String retString = null;
    String tString = null;
    caller.notifyObservers("Query/Set Data directory\n" +
        "========================\n");

    if (arg6 != null) {
      // Only the exact upper-case "NULL" clears the setting. "null" is treated as a directory
      // name.
      if (arg6.equals("NULL")) {
        Console.setProperty("TRACE_DATADIR", "NULL");
        caller.notifyObservers("TRACE_DATADIR property cleared.\n");
      } else {
        // Only the text before the first space is used as the directory.
        if (arg6 != null && arg6.indexOf(" ") != -1) {
          arg6 = arg6.substring(0, arg6.indexOf(" "));
        }
        caller.notifyObservers("attempting to set TRACE_DATADIR to:\n   "
            + arg6);
        /*
         * check for the existence of TraceFormat.dat
         */
        File dir = new File(arg6);
        String subFile = new String(dir
            + System.getProperty("file.separator") + "TraceFormat.dat");

        // Only TraceFormat.dat is checked here, although the automatic choice in traceFormat also
        // requires J9TraceFormat.dat.
        if (dir.exists() && dir.isDirectory() &&
            new File(subFile).exists()) {
          Console.setProperty("TRACE_DATADIR", arg6);
          caller.notifyObservers("TRACE_DATADIR set to:\n   " + arg6
              + "\n");
        } else {
          caller.notifyObservers("ERROR: TraceFormat.dat cannot be"
              + " found in the specified directory.\n");
        }
      }
    }

    /*
     * feed back on actual value of TRACE_DATADIR used because the
     * default will be the ibm.dg.trc.format system property, or else
     * $(JAVA_HOME)\lib.
     */
    tString = (String) Console.getProperty("TRACE_DATADIR");
    // "NULL" and a missing property mean the same thing: fall back to ibm.dg.trc.format, then
    // java.home/lib.
    if (tString == null || tString.toUpperCase().equals("NULL")) {
      tString = System.getProperty("ibm.dg.trc.format", System
          .getProperty("java.home").concat(File.separator).concat("lib"));
    } else {
      tString = Console.getProperty("TRACE_DATADIR");
    }

    caller.notifyObservers("Trace formatter will use TraceFormat.dat from:"
        + "\n   " + tString);

    return retString;
  }

  /**
   * Executes the <i>set</i> command
   */
  public String traceSet(String arg7) {
    String retString = null;
    String tString = null;

    caller.notifyObservers("OPTIONS FOR TRACE FORMATTER"
        + "\n===========================\n");

    if (arg7 != null) {
      // Both '=' and spaces separate tokens, so "VERBOSE=true INDENT=false" is read as alternating
      // name and value. A name left without a value gives the generic usage error.
      StringTokenizer st = new StringTokenizer(arg7, "= ");

      while (st.hasMoreTokens()) {
        String cmd = null, arg = null;
        if (st.hasMoreTokens()) {
          cmd = (String) st.nextToken().toUpperCase();
        }

        if (st.hasMoreTokens()) {
          arg = (String) st.nextToken();
        }
        if (cmd != null && arg != null) {

          if (!(cmd.equals("VERBOSE") || cmd.equals("SYMBOLIC")
              || cmd.equals("INDENT") || cmd.equals("ENTRIES")
              || cmd.equals("OUTFILENAME") || cmd.equals("THREADS")
              || cmd.equals("DATADIR"))) {
            caller.notifyObservers("Usage Error:\n"
                + "   TRACE SET [<OUTFILENAME|THREADS|SYMBOLIC|INDENT|ENTRIES|VERBOSE|<DATADIR>>=<value>]");
            // An unknown name still uses up the token after it as its value, so the pairing of the
            // rest is kept.
            continue;
          }

          if (cmd.equals("VERBOSE")) {
            traceIVS("VERBOSE", arg);
          }
          if (cmd.equals("INDENT")) {
            traceIVS("INDENT", arg);
          }
          if (cmd.equals("SYMBOLIC")) {
            traceIVS("SYMBOLIC", arg);
          }
          if (cmd.equals("THREADS")) {
            traceThreads(arg);
          }
          if (cmd.equals("ENTRIES")) {
            traceEntries(arg);
          }
          if (cmd.equals("OUTFILENAME")) {
            traceOutfilename(arg);
          }
          if (cmd.equals("DATADIR")) {
            traceDatadir(arg);
          }

        } else {
          caller.notifyObservers("Usage Error:\n"
              + "   TRACE SET [<option>=<value>]");
        }
      }
    }

    // display the status
    String dumpName = J9JVMConsole.getProperty("dump");
    // With WORKDIR set, the dump's file name is moved into that directory, matching the path
    // doCreateTraceFile uses.
    String localWorkDir = Console.getProperty("WORKDIR");

    if (null != localWorkDir) {
      String mark = (String) Console.getProperty("dump");

      File tempFile = new File(mark);
      dumpName = localWorkDir + File.separator + tempFile.getName();
    }
    caller.notifyObservers("\nTRACE_INFILENAME  = \"" + dumpName + ".trc\"  ");

    tString = null;
    if ((tString = (String) Console.getProperty("TRACE_OUTFILENAME")) == null) {
      tString = "NULL";
    }
    if (tString.toUpperCase().equals("NULL")) {
      tString = "<not set - will default to \"" +
          dumpName + ".trc.fmt\">";
    }
    caller.notifyObservers("TRACE_OUTFILENAME = " + tString);

    tString = null;
    if ((tString = (String) Console.getProperty("TRACE_THREADS")) == null) {
      tString = "NULL";
    }
    if (tString.toUpperCase().equals("NULL")) {
      tString = "<not set - will default to ALL>";
    }
    caller.notifyObservers("TRACE_THREADS     = " + tString);

    tString = null;
    if ((tString = (String) Console.getProperty("TRACE_SYMBOLIC")) == null) {
      tString = "NULL";
    }
    if (tString.toUpperCase().equals("NULL")) {
      tString = "<not set - will default to false>";
    }
    caller.notifyObservers("TRACE_SYMBOLIC    = " + tString);

    tString = null;
    if ((tString = (String) Console.getProperty("TRACE_INDENT")) == null) {
      tString = "NULL";
    }
    if (tString.toUpperCase().equals("NULL")) {
      tString = "<not set - will default to false>";
    }
    caller.notifyObservers("TRACE_INDENT      = " + tString);

    tString = null;
    if ((tString = (String) Console.getProperty("TRACE_ENTRIES")) == null) {
      tString = "NULL";
    }
    if (tString.toUpperCase().equals("NULL")) {
      tString = "<not set - will default to ALL>";
    }
    caller.notifyObservers("TRACE_ENTRIES     = " + tString);

    tString = null;
    if ((tString = (String) Console.getProperty("TRACE_VERBOSE")) == null) {
      tString = "NULL";
    }
    if (tString.toUpperCase().equals("NULL")) {
      tString = "<not set - will default to false>";
    }
    caller.notifyObservers("TRACE_VERBOSE     = " + tString);

    tString = null;
    if ((tString = (String) Console.getProperty("TRACE_DATADIR")) == null) {
      tString = "NULL";
    }
    if (tString.toUpperCase().equals("NULL")) {
      tString = System.getProperty("ibm.dg.trc.format", System
          .getProperty("java.home").concat(File.separator).concat("lib"));
      tString = "<not set - will default to:\n                    " + tString +
          ">";
    }
    caller.notifyObservers("TRACE_DATADIR     = " + tString);

    return retString;

  }

  /**
   * Sets or returns the <b>TRACE_OUTFILENAME</b> option.
   *
   */
  public String traceOutfilename(String arg8) {
    String retString = null;

    caller.notifyObservers("Query/Set Formatted Trace File Name\n" +
        "===================================\n");

    if (arg8 == null) {
      String tString = null;
      try {
        tString = (String) Console.getProperty("TRACE_OUTFILENAME");
      } catch (Exception e) {
      }
      if (tString == null) {
        // This default is only a display value. buildFormatArgs actually defaults to the extracted
        // trace name plus ".fmt".
        tString = "extracted.trc.fmt";
      }
      caller.notifyObservers("trace out file name = \"" + tString + "\"");
    } else {
      try {
        Console.setProperty("TRACE_OUTFILENAME", arg8);
        caller.notifyObservers("TRACE_OUTFILENAME = " + arg8);

      } catch (Exception e) {
        caller.notifyObservers("ERROR: Exception setting TRACE_OUTFILENAME ("
            + e.getMessage() + ")");
      }
    }
    caller.notifyObservers("\nNOTE - Embedding %T in an outfilename, e.g.: \"TRACE OUTFILENAME thread.%T.fmt\""
        + "\n       will cause the threadid to be inserted at that point when tracing a"
        + "\n       single thread.");
    return retString;
  }

  /**
   * Checks if Trace is enabled by referencing the vector of Trace
   * buffers whose contents have been filled.
   * 
   * @return true if Trace buffers are present
   */
  private boolean isTraceEnabled() {
    // Trace counts as enabled when the console's list of trace buffers found in the dump is not
    // empty.
    if (J9JVMConsole.getTraceBuffers().size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Processes the extraction of trace buffers to a file.
   * 
   * Performs these operations:
   * <ul>
   * <li>Instantiates a new file
   * <li>Copies <b>traceFileHeader</b> from the dump into the file.
   * <li>Runs through each trace buffer copying the contents of each buffer
   *     into the new file.
   * </ul>
   * 
   * @return the name of the extracted trace file if successful.
   */
  private String doCreateTraceFile() {
    String retString = FAIL_STRING;
    long addr;
    int len;
    int tCount = 0;

    caller.notifyObservers("Processing Trace File Header"
        + "\n----------------------------");

    try {
      // A missing TRACE_VERBOSE property throws NullPointerException here, which is caught so
      // verbose keeps its previous value.
      if (Console.getProperty("TRACE_VERBOSE").toUpperCase().equals("TRUE")) {
        verbose = true;
      } else {
        verbose = false;
      }
    } catch (NullPointerException e) {
      // caught - just leave defaulted to false
    }

    // create new file...
    String mark = null;
    String localWorkDir = Console.getProperty("WORKDIR");

    if (null == localWorkDir) {
      snapTraceFileName = J9JVMConsole.getProperty("dump") + ".trc";
    }

    else {
      mark = (String) Console.getProperty("dump");

      // Get the dump name before extracting the file name portion
      File tempFile = new File(mark);

      snapTraceFileName = localWorkDir + File.separator +
          tempFile.getName() + ".trc";
    }

    try {
      // createNewFile leaves an existing file as it is. The header write that follows opens in
      // overwrite mode, so earlier content is replaced anyway.
      new File(snapTraceFileName).createNewFile();

    } catch (Exception e) {
      caller.notifyObservers(" Unable to create \""
          + snapTraceFileName + "\"");
      snapTraceFileName = null;
      return retString;
    }

    addr = J9JVMConsole.getTraceFileHeaderAddress();

    len = J9JVMConsole.getTraceFileHeaderLength();

    caller.notifyObservers("address of TraceFileHeader = 0x"
        + Long.toHexString(addr));
    caller.notifyObservers("TraceFileHeader length     = "
        + len
        + " (hex 0x" + Long.toHexString(len) + ")");

    caller.notifyObservers("\nwriting TraceFileHeader");

    // The header must be written first, with "NEW" truncating the file. Every buffer is then
    // appended after it in list order.
    writeDataToFile(addr, len, "NEW");

    caller.notifyObservers("\nProcessing Trace Buffers" + "\n------------------------");

    if (J9JVMConsole.getTraceBuffers().size() > 0) {
      // tCount is incremented in the loop update, so it ends equal to the number of buffers
      // written.
      for (Iterator it = J9JVMConsole.getTraceBuffers().iterator(); 
           it.hasNext(); tCount++) {

        J9TraceBuffer tBuf = (J9TraceBuffer)it.next();
        
        writeDataToFile(tBuf.getStart(), tBuf.getLength(), "APPEND");
      }
      retString = snapTraceFileName;
    } else {
      caller.notifyObservers("There were no trace buffers identified in the xml.");
    }

    caller.notifyObservers(tCount + " trace buffers processed.");

    return retString;
  }

  /**
   * Sets up arguments for formatting - which are mainly taken from the
   * <i>Console</i> properties.
   * @return an array of Strings to feed the Trace Formatter
   */
  private String[] buildFormatArgs() {
    Hashtable fArgs = new Hashtable();
    String tString = null;

    // input file name
    fArgs.put("infilename", snapTraceFileName);

    // output file name
    tString = (String) Console.getProperty("TRACE_OUTFILENAME");
    // %T is replaced by the thread selection. For example, "t.%T.fmt" becomes "t.ALL.fmt" with no
    // thread filter, "t.MULTI.fmt" when TRACE_THREADS holds a comma-separated list, and
    // "t.0x1a2b.fmt" for a single thread.
    if (null == tString) {
      tString = snapTraceFileName.concat(".fmt");
    } else if (tString.indexOf("%T") != -1) {
      String threadsValue;
      String threadName = new String("");
      String fileName = new String("");
      String s1 = new String("");

      tString = (String) Console.getProperty("TRACE_OUTFILENAME");

      threadsValue = (String) Console.getProperty("TRACE_THREADS");

      int i = tString.indexOf("%T");

      s1 = new String("");

      // When %T is at index 0 there is no prefix, so fileName stays empty.
      if (i > 0) {
        fileName = tString.substring(0, i);
      }
      if ((null == threadsValue) || ((null != threadsValue) && (threadsValue.toUpperCase().equals("ALL")))) {
        threadName = "ALL";
      } else {
        threadName = threadsValue;
        int c = threadName.indexOf(",");

        if (c != -1)
          threadName = "MULTI";
      }
      // Always true when %T is found. The text after the two-character marker becomes the suffix,
      // and it can be empty.
      if (i < tString.length()) {
        s1 = tString.substring(i + "%T".length(), tString.length());
      }

      tString = fileName.concat(threadName).concat(s1);
    }

    fArgs.put("outfilename", tString);
    // save value
    savedFileName = tString;

    // "-thread:"
    String tempString = (String) Console.getProperty("TRACE_THREADS");
    if (null != tempString) {
      // The comparison is case-sensitive. checkThreadArgs always stores "ALL" in upper case, so it
      // matches; a thread list is stored in lower case.
      if (!tempString.equals("ALL") && !tempString.equals("NULL")) {
        fArgs.put("thread", "-thread:" + tempString);
      }
    }

    // "-indent"
    tempString = (String) Console.getProperty("TRACE_INDENT");
    if (null != tempString) {
      if (tempString.toUpperCase().equals("TRUE")) {
        fArgs.put("indent", "-indent");
      }
    }

    // "-symbolic"
    tempString = (String) Console.getProperty("TRACE_SYMBOLIC");
    if (null != tempString) {
      if (tempString.toUpperCase().equals("TRUE")) {
        fArgs.put("symbolic", "-symbolic");
      }
    }

    // "-entries"
    tempString = (String) Console.getProperty("TRACE_ENTRIES");
    if (null != tempString) {
      // traceEntries stores the value in upper case, so "ALL" is dropped here and any other list
      // is passed as -entries:<LIST>.
      if (!tempString.equals("ALL") && !tempString.equals("NULL")) {
        fArgs.put("entries", "-entries:" + tempString);
      }
    }

    // The array is sized by how many options were set. The fill order below fixes the positions:
    // input file first, output file second, then the optional flags. traceFormat depends on
    // indexes 0 and 1.
    String fargs[] = new String[fArgs.size()];
    int j = 0;
    if (fArgs.get("infilename") != null) {
      fargs[j++] = (String) fArgs.get("infilename");
    }
    if (fArgs.get("outfilename") != null) {
      fargs[j++] = (String) fArgs.get("outfilename");
    }
    if (fArgs.get("thread") != null) {
      fargs[j++] = (String) fArgs.get("thread");
    }
    if (fArgs.get("indent") != null) {
      fargs[j++] = (String) fArgs.get("indent");
    }
    if (fArgs.get("symbolic") != null) {
      fargs[j++] = (String) fArgs.get("symbolic");
    }
    if (fArgs.get("entries") != null) {
      fargs[j++] = (String) fArgs.get("entries");
    }

    return fargs;
  }

  /**
   * Invokes the Trace Formatter
   * 
   * @param fargs
   *          a String array of arguments to be supplied to the Trace Formatter
   *          when invoked.
   * @return file for a successful run, otherwise FAIL_STRING
   */
  private String doTraceFormat(String[] fargs) {

    String retString = FAIL_STRING;
    PrintStream myPS = null;
    PipedInputStream in = null;

    try {
      in = new PipedInputStream();
      myPS = new PrintStream(new PipedOutputStream(in));
    } catch (IOException e) {
      caller.notifyObservers("ERROR: Unexpected exception creating output pipe.");
      return retString;
    }

    // Handshake with the listener thread: 0 = not yet listening; the listener raises it to at
    // least 1 once it reads the pipe. Later this method sets 2 to ask it to stop and waits for it
    // to reach 3. The flag must be reset here, or a value left by an earlier run would skip both
    // waits.
    waitFlag = 0;
    // Start listening in a new thread...
    (new J9TraceFormatterListener(in, null, caller)).start();

    // Wait until the J9TraceFormatterListener signals that it is listening
    // on the PipedInputStream created above before continuing.
    while (waitFlag < 1) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        caller.notifyObservers("ERROR: Unexpected exception during sleep.");
        return retString;
      }
    }

    // Back up system properties.
    Properties saveProperties = new Properties();
    // The TRACE_DATADIR override is applied through the JVM-wide ibm.dg.trc.format property, so a
    // copy of every system property is taken first and restored after the formatter returns.
    saveProperties.putAll(System.getProperties());

    String s;
    if (null != (s = (String) Console.getProperty("TRACE_DATADIR"))
        && !s.toUpperCase().equals("NULL")) {
      System.setProperty("ibm.dg.trc.format", s);
    }

    // ok, so where is the TraceFormat.dat hiding?
    String temp;
    {
      // The lookup order is the TRACE_DATADIR override (copied into ibm.dg.trc.format above), then
      // any existing ibm.dg.trc.format value, then java.home/lib.
      temp = System.getProperty("ibm.dg.trc.format", System
          .getProperty("java.home").concat(File.separator).concat("lib"));
    }

    // Test TraceFormat.dat
    temp = temp.concat(System.getProperty("file.separator"))
        .concat("TraceFormat.dat");

    caller.notifyObservers("Looking for Trace Format data in file: \n   " + temp
        + "\n");

    if ((new File(temp)).exists()) {
      // The formatter writes through myPS into the pipe, and the listener thread turns that output
      // into observer messages.
      new TraceFormat(myPS, fargs);

      // Signal J9TraceFormatterListener to stop listening then pause to let
      // listener finish up any work it's doing.
      waitFlag = 2;

      // Waits in 50 ms steps for the listener to acknowledge with 3. The streams are closed only
      // after that, so the listener never reads from a closed pipe.
      while (waitFlag < 3) {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          caller.notifyObservers("ERROR: Unexpected exception during sleep.");
          return retString;
        }
      }
      try {
        myPS.close();
        in.close();
      } catch (IOException e) {
        caller.notifyObservers("ERROR: unexpected exception closing print stream.");
        return retString;
      }

      // Restore property settings.
      System.setProperties(saveProperties);

      // Remember the formatted output file name the first time round.
      if (snapTraceOutputFileName == null) {
        if (null != (temp = (String) Console.getProperty("TRACE_OUTFILENAME"))) {
          // Uses the raw property, not the %T-expanded name that buildFormatArgs saved in
          // savedFileName.
          snapTraceOutputFileName = (String) Console
          .getProperty("TRACE_OUTFILENAME");
          retString = snapTraceOutputFileName;
        } else {
          snapTraceOutputFileName = new String(snapTraceFileName + ".fmt");
          retString = snapTraceOutputFileName;
        }
      } else {
        // later runs (after a TRACE SUMMARY or an earlier FORMAT) return the remembered name
        retString = snapTraceOutputFileName;
      }
    } else {
      caller.notifyObservers("ERROR: Unable to format Trace file - TraceFormat.dat does not exist.");
    }
    return retString;
  }

  /**
   * Writes a number of bytes to a file.
   * Uses FileOutputStream to write the bytes, loading the bytes first
   * to an array.
   * 
   * @param address
   *          the dump memory address to read from
   * @param length
   *          the number of bytes to copy
   * @param flag
   *          "NEW" creates the file afresh; any other string appends to it
   */
  private static void writeDataToFile(long address, int length, String flag) {
    boolean result = true;
    byte[] theBytes = null;
    FileOutputStream fos;

    boolean appendFlag = true;

    // Any flag except "NEW" (case- and space-insensitive) opens the file in append mode.
    if (flag.toUpperCase().trim().equals("NEW")) {
      appendFlag = false;
    }

    caller.notifyObservers("writing 0x" + Long.toHexString(length)
        + " bytes from address 0x" + Long.toHexString(address) + " to file "
        + "\"" + snapTraceFileName + "\"");

    // First try making a new FileOutputStream
    try {
      fos = new FileOutputStream(snapTraceFileName, appendFlag);
    } catch (IOException e) {
      caller.notifyObservers("Exception opening FileOutputStream for "
          + snapTraceFileName);
      return;
    }

    // Fill the byte array with bytes from the dump...
    try {
      // The whole region is read into one array, so memory use equals the length of the header or
      // buffer being copied.
      theBytes = new byte[length];

      theDump.seekToMemoryAddress(address);

      theDump.readEx(theBytes);

    } catch (Exception e) {
      caller.notifyObservers("Exception trying to put bytes into array");
      result = false;
    }

    // Now write them to the file, if that went ok.
    if (result) {
      try {
        fos.write(theBytes);
      } catch (IOException e) {
        caller.notifyObservers("Exception writing bytes to " + snapTraceFileName);
      }
    }

    // Done with it, close it down.
    try {
      fos.close();
    } catch (IOException e) {
      caller.notifyObservers("Exception closing FileOutputStream");
    }
  }

  /**
   * Updates the <i>waitFlag</i> class variable for the TraceFormatter listener
   * thread.
   *
   */
  public static void setWaitFlag(int n) {
    waitFlag = n;
  }

  /**
   * Retrieves the <i>waitFlag</i> class variable for the TraceFormatter
   * listener thread.
   * 
   * @return waitFlag - a TraceFormatter State flag.
   */
  public static int getWaitFlag() {
    return waitFlag;
  }

  /**
   * Displays a file
   * 
   * @param fName
   *          a String containing path and filename to be displayed
   * @param startLine
   *          absolute reference to the start line in a file
   * @param endLine
   *          absolute reference to the last line in a file
   * @return true if at least one line was displayed, otherwise false.
   */
  private boolean displayFile(String fName, int startLine, int endLine) {
    File tFile;
    FileReader fr;
    BufferedReader br;

    tFile = new File(fName);
    String tString = null;
    boolean returnVal = false;

    if (!tFile.exists()) {
      caller.notifyObservers("ERROR: the file " + tFile.getName() + " doesn't exist");
      return false;
    }

    if (!tFile.canRead()) {
      caller.notifyObservers("ERROR: Unable to read the file " + tFile.getName());
      return false;
    }

    int ln = 1;

    boolean stop = false;
    try {
      fr = new FileReader(tFile);
      br = new BufferedReader(fr);
      // ready() ends the loop when no more input is buffered, and reading stops once the line
      // after endLine has been read. Line numbers start at 1.
      while (br.ready() && !stop) {
        tString = br.readLine();

        if ((ln >= startLine)) {
          if (ln <= endLine) {
            caller.notifyObservers("[" + ln + "] " + tString);
            returnVal = true;
          } else {
            stop = true;
          }
        }
        ln++;
      }
      // Closing the BufferedReader after fr is closed is harmless. Both are skipped if reading
      // throws.
      fr.close();
      br.close();

    } catch (Exception e) {
      caller.notifyObservers("ERROR: Unexpected exception reading \""
          + snapTraceOutputFileName + "\"" + " (" + e + ", "
          + e.getMessage() + ")");
      e.printStackTrace();
    }

    return returnVal;
  }

  /**
   * Defines the complete set of current acceptable String tokens supported by
   * the <b>-entries</b> attribute of the Trace Formatter.
   */
  private static StringTokenizer getValidTraceEntries() {
    // Tokens are separated by commas only. Comparison in traceEntries ignores case.
    StringTokenizer st = new StringTokenizer("dg,st,lk,xe,xm,ci,cl,dc"
        + ",hpi,xhpi,java,awt,awt_dnd_datatransfer,Audio"
        + ",jit,jdwp,mt,fontmanager,net,awt_java2d,awt_print", ",");

    return st;
  }

  /**
   * Run TraceFormatter to produce the .info file for later use by <b>TRACE
   * THREADS</b>
   * 
   */
  private void cacheSummaryInfo() {
    // The .info file caches the formatter's -summary output, which holds the thread list. It is
    // built at most once, and snapTraceInfoFileName marks that it exists.
    PrintStream myPS = null;

    if (snapTraceFileName != null) {
      if (snapTraceInfoFileName == null) {
        String args[] = new String[] {
            snapTraceFileName, snapTraceFileName + ".tmp", "-summary"
          };
        try {
          myPS = new PrintStream(new FileOutputStream(snapTraceFileName
              + ".info"));
        } catch (IOException e) {
          caller.notifyObservers("ERROR: Unexpected exception creating printStream.");
          return;
        }
        // The formatter runs synchronously into the file. Its summary is not sent to observers,
        // unlike traceSummary.
        new TraceFormat(myPS, args);
        myPS.close();
        snapTraceInfoFileName = new String(snapTraceFileName + ".info");
      }
    } else {
      caller.notifyObservers("\nThe trace file must already exist before the TRACE CACHE command is run."
          + "\n" + "(Use TRACE EXTRACT before running TRACE CACHE).");
    }
  }

}
