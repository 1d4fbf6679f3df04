package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides support for logging activity relating to {@link FloatingLicenseService floating license}
 * management.
 */
public class FloatingLicenseLogFile {
    private static final String HEADING_DESCRIPTION = "Description"; //$NON-NLS-1$
    private static final String HEADING_OPERATION_ID = "Operation Id"; //$NON-NLS-1$
    private static final String HEADING_USER_ID = "User Id"; //$NON-NLS-1$
    private static final String HEADING_LEASE_ID = "Lease Id"; //$NON-NLS-1$
    private static final String HEADING_POLICY_ID = "Policy Id"; //$NON-NLS-1$
    private static final String HEADING_EXPIRATION_DATE = "Expiration Date"; //$NON-NLS-1$
    private static final String HEADING_START_TIME = "Start Time"; //$NON-NLS-1$
    private static final String HEADING_SERVER = "Server"; //$NON-NLS-1$
    /**
     * Values are only comma-joined and not quoted, so a value that contains a comma or line break
     * shifts the CSV columns.
     */
    private static final String ROW_PATTERN = "{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}"; //$NON-NLS-1$
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8"); //$NON-NLS-1$
    private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
    private static final Log LOGGER = LogFactory.getLog(FloatingLicenseLogFile.class);

    private String filename;

    private File logFile;

    /**
     * Creates a logger that maintains a log file at a specified location
     * 
     * @param filename
     *            used to get information about the log file
     */
    public FloatingLicenseLogFile(String filename) {
        setFilename(filename);
    }

    /**
     * Formats a {@link Date} for inclusion in the log message.
     * 
     * @param date
     *            the date to be formatted
     * @return the formatted date
     */
    private String formatDate(Date date) {
        // ISO 8601 format
        return DateUtils.formatTimeISO8601(date);
    }

    /**
     * Formats a message for use in the log in a specific format
     * 
     * @param user
     *            details of a user to be recorded in the log file
     * @param description
     *            additional detail description of the recorded event
     * @return the formatted log message
     */
    private String formatMessage(FloatingLicenseService.LicenseUser user, String description) {
        // The order here must match the order of the header array in logHeader.
        String server = user.getServer();

        Date startTime = user.getStartTime();
        String formattedStartTime = formatDate(startTime);

        Date expiration = user.getExpiration();
        String formattedExpiration = formatDate(expiration);

        String policyId = user.getPolicyId();

        String leaseId = user.getUseId();

        String userId = user.getUserId();

        String operationId = user.getOperationId();

        String formattedMessage = MessageFormat.format(
                ROW_PATTERN, server, formattedStartTime, formattedExpiration, policyId, leaseId, userId, operationId,
                description);
        return formattedMessage;
    }

    /**
     * Answers the content type of the log
     * 
     * @return the content type of the log
     */
    public String getContentType() {
        return "text/csv"; //$NON-NLS-1$
    }

    /**
     * Answers the name of the log file
     * 
     * @return the name of the log file.
     */
    private String getFilename() {
        return this.filename;
    }

    /**
     * Answers the {@link File} that is used to store the log
     * 
     * @return the {@link File} that is used to store the log
     */
    private File getLogFile() {
        // The File is created lazily on first use; creating it also writes the header if the file
        // does not yet exist.
        synchronized (this) {
            if (this.logFile == null) {
                initializeLogFile();
            }
            return this.logFile;
        }
    }

    /**
     * Used to handle when an exception occurs in some method that needs to log it, or otherwise indicate
     * a problem recording the message.
     * 
     * @param errorMessage
     *            the message for use in logging the problem
     * @param exception
     *            the exception that indicates a problem
     */
    private void handleIOException(String errorMessage, IOException exception) {
        LOGGER.error(errorMessage, exception);
    }

    /**
     * Creates the log file and populates it with a header to identify each column
     */
    private void initializeLogFile() {
        // setLogFile must run before logHeader. logHeader calls getLogFile, which would otherwise
        // re-enter initialization; the lock is reentrant, so it would recurse.
        String filename = getFilename();
        File file = new File(filename);
        setLogFile(file);

        logHeader();
    }

    /**
     * Adds a log entry for a user
     * 
     * @param user
     *            details of a user to be recorded in the log file
     * @param description
     *            additional detail description of the recorded event
     */
    public void log(FloatingLicenseService.LicenseUser user, String description) {
        if (user == null) {
            throw new IllegalArgumentException("user must not be null"); //$NON-NLS-1$
        }

        String message = formatMessage(user, description);
        log(message);
    }

    /**
     * Adds a log entry for a specified message
     * 
     * @param message
     *            message to be logged
     */
    private void log(String message) {
        // Each entry opens, appends and closes the file, so entries from other instances or
        // processes are not lost. The lock on the File object only serializes writers that share
        // this instance's File.
        File file = getLogFile();
        boolean append = true;
        try {
            synchronized (file) {
                OutputStream stream = new FileOutputStream(file, append);
                try {
                    Writer writer = new OutputStreamWriter(stream, UTF8_CHARSET);
                    try {
                        log(writer, message);
                    } finally {
                        writer.close();
                    }
                } finally {
                    stream.close();
                }
            }
        } catch (IOException exception) {
            String pattern = Messages.getServerString("FloatingLicenseLogFile.FailedToWriteFile"); //$NON-NLS-1$
            String errorMessage = NLS.bind(pattern, file);
            handleIOException(errorMessage, exception);
        }
    }

    /**
     * Writes a message to a {@link Writer}
     * 
     * @param writer
     *            the {@link Writer} to which the message will be written
     * @param message
     *            the message to add to the file
     * @throws IOException
     *             when the message cannot be added to the file.
     */
    private void log(Writer writer, String message) throws IOException {
        writer.write(message);
        writer.write(LINE_SEPARATOR);
    }

    /**
     * Writes a header row to the log file
     */
    private void logHeader() {
        // The header is written only when the file is absent, so a log left by an earlier run
        // keeps its single header.
        File file = getLogFile();
        boolean exists = file.exists();
        if (exists) {
            return;
        }

        Object[] headings = new Object[] {
                HEADING_SERVER,
                HEADING_START_TIME,
                HEADING_EXPIRATION_DATE,
                HEADING_POLICY_ID,
                HEADING_LEASE_ID,
                HEADING_USER_ID,
                HEADING_OPERATION_ID,
                HEADING_DESCRIPTION
        };
        String message = MessageFormat.format(ROW_PATTERN, headings);
        log(message);
    }

    /**
     * Sets the name of the log file
     * 
     * @param filename
     *            the name of the log file
     */
    private void setFilename(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("filename must not be null"); //$NON-NLS-1$
        }

        this.filename = filename;
    }

    /**
     * Sets the {@link File} used to store the log
     * 
     * @param logFile
     *            the {@link File} used to store the log
     */
    private void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    /**
     * Writes the log file to a specified {@link OutputStream stream} using the specified
     * {@link Charset character set}.
     * 
     * @param stream
     *            the stream to which the log will be written
     * @param charset
     *            the character set used to encode the file
     * @throws IOException
     *             when the log file cannot be written to the stream.
     */
    public void writeLogToStream(OutputStream stream, Charset charset)
            throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("outputStream must not be null"); //$NON-NLS-1$
        }
        if (charset == null) {
            throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
        }

        File file = getLogFile();
        synchronized (file) {
            Writer outputStreamWriter = new OutputStreamWriter(stream, charset);
            BufferedWriter writer = new BufferedWriter(outputStreamWriter);
            try {
                // The file is decoded with the caller's charset even though entries are always
                // written as UTF-8. A charset other than UTF-8 can garble non-ASCII text.
                InputStream fileInputStream = new FileInputStream(file);
                Reader inputStreamReader = new InputStreamReader(fileInputStream, charset);
                BufferedReader reader = new BufferedReader(inputStreamReader, 8192);

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                        writer.write(LINE_SEPARATOR);
                    }
                } finally {
                    reader.close();
                }
            } finally {
                // The caller's stream is flushed but not closed; the caller keeps ownership of it.
                writer.flush();
            }
        }
    }
}
