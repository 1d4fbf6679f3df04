/*
 * Serves member photos over HTTP and accepts photo uploads. GET finds the photo content in one of
 * two ways: through a contributor's details item, or from a location URI given as a request
 * parameter. It then streams that content back. POST parses a multipart form body by hand. It
 * locates the first boundary, reads that part's header, and takes the file name and content type
 * of the photoFileLocation field. uploadPart then copies the rest of the body through
 * SeamlessStream into a temporary file until the closing boundary shows up. It stores the file
 * through the content service and reports the result in a small HTML page built by writeResult.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MemberPhotoService extends TeamRawService implements IMemberPhotoService {

    /**
     * Blank line that separates a part header from its body. The header ends 4 bytes after the
     * index where this is found.
     */
    private static final String                EOL_CHARS                      = "\r\n\r\n";
    /**
     * Each read takes up to 8192 bytes. SeamlessStream in uploadPart is sized at three times this.
     */
    private static final int                   BUFFER_LENGTH                  = 0x2000;
    /**
     * Cap of 16384 bytes on everything read while looking for the boundary and the end of the part
     * header. Going past it makes POST reply with an error message.
     */
    private static final int                   MAXIMUM_HEADER_LENGTH          = 0x4000;
    private static final String                CONTENT_TYPE                   = "Content-Type";
    private static final String                BOUNDARY_EQUAL                 = "boundary=";
    private static final String                CONTENT_DISPOSITION_FORM_DATA  = "Content-Disposition: form-data";
    private static final String                CONTENT_TYPE_COLON             = "Content-Type: ";
    private static final String                CONTRIB_ITEM_ID                = "contributorItemId";
    private static final String                DASH_DASH                      = "--";
    private static final String                EBODY_EHTML                    = "</body></html>";
    private static final String                EMPTY_STRING                   = "";
    private static final String                END_LINE                       = "\n";
    private static final String                FILE_UPLOAD_RESPONSE_PREFIX    = "File Upload Response:";
    private static final String                FILENAME_EQUALS                = "filename=\"";
    private static final String                HTML_BODY                      = "<html><body>";
    private static final String                IMAGE_JPEG                     = "image/jpeg";
    private static final String                PHOTO_FILE_LOCATION            = "photoFileLocation";
    private static final String                PHOTO_LOC                      = "photoLocation";
    private static final String                TEMP_UPLOAD                    = "temp-upload-";
    private static final String                TEXT_HTML                      = "text/html";
    /**
     * Matches decimal numeric character references of one to five digits. These are decoded in the
     * uploaded file name.
     */
    private static final Pattern               HTML_ENTITY_PATTERN            = Pattern.compile("&#[0-9]{1,5};");

    @Override
	@SuppressWarnings("unused")
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Either parameter is enough. When both are given, contributorItemId wins and
        // photoLocation is ignored.
        String contribItemId = request.getParameter(CONTRIB_ITEM_ID);
        String photoLoc = request.getParameter(PHOTO_LOC);

        // With neither parameter the reply is a bare 400 with no body.
        if (contribItemId == null && photoLoc == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        IContent photoContent = null;

        if (contribItemId != null) {
            try {
                IContributorHandle handle = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(
                        UUID.valueOf(contribItemId), null);

                // A null handle is answered with 500 and a client message, not with 400.
                if (handle == null) {
                    ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                            Messages.getClientString("MemberPhotoService.InvalidContribItemId"));
                    return;
                }
                
                // The contributor and then its details item are both fetched in full, because the
                // photo content is held on the details item.
                IContributor member = (IContributor)getRepoItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
                IContributorDetailsHandle detailsHandle = member.getDetails();
                // A contributor without a details item is reported as having no photo.
                if (detailsHandle == null) {
                    ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                            Messages.getClientString("MemberPhotoService.NoPhoto"));
                    return;
                }
                IContributorDetails details = (IContributorDetails) getRepoItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);
                photoContent = details.getPhoto();
            } catch (TeamRepositoryException e) {
                ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, e.toString());
                return;
            }

        } else if (photoLoc != null) {
            try {
                // The parameter must parse as a URI. A malformed one gives 400 before any lookup.
                Location loc = Location.location(new URI(photoLoc));
                photoContent = loc.getContent();
            } catch (URISyntaxException e) {
                ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, e.toString());
                return;
            } catch (TeamRepositoryException e) {
                ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, e.toString());
                return;
            }
        }

        // The content type is set before streaming and is always JPEG, whatever type the stored
        // content has.
        response.setContentType(IMAGE_JPEG);

        try {
            // Streams the content straight into the response output, so the photo is never
            // buffered whole in memory.
            getContentService().retrieveContent(photoContent, response.getOutputStream());
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, e.toString());
            return;
        }
    }

    @Override
	@SuppressWarnings("unused")
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

        try {
            IContentService contentService = getService(IContentService.class);

            // The boundary comes from the last "boundary=" in the header and gets a "--" prefix so
            // it matches the delimiter lines in the body. For example, "multipart/form-data;
            // boundary=abc" gives "--abc".
            String contentType = request.getHeader(CONTENT_TYPE);

            int headerIndexOfBoundary = contentType.lastIndexOf(BOUNDARY_EQUAL);
            String boundary = EMPTY_STRING;
            if (contentType.length() > headerIndexOfBoundary + BOUNDARY_EQUAL.length())
                boundary = new StringBuilder().append(DASH_DASH).append(contentType.substring(headerIndexOfBoundary + BOUNDARY_EQUAL.length(), contentType.length())).toString();

            // ISO-8859-1 maps each character to one byte, so boundary.length() also equals the
            // byte length used in the offsets below.
            byte[] boundaryBytes = boundary.getBytes(HttpUtil.CharsetEncoding.ISO8859.toString());

            int bufferLengthOfBytesRead = 0;
            byte[] buffer = new byte[BUFFER_LENGTH];
            // Holds every byte read so far, up to the header cap. Offsets such as
            // totalIndexOfHeaderEnd index into this array.
            byte[] totalBytesRead = new byte[0];

            int totalLengthOfBytesRead = 0;
            int totalIndexOfBoundary = 0;
            int totalIndexOfPartStart = 0;
            int totalIndexOfHeaderEnd = 0;

            BufferedInputStream iStream = new BufferedInputStream(request.getInputStream());

            boolean partFound = false;
			// The outer loop ends once a part has been handed to uploadPart, or when the stream
			// runs out.
			while (!partFound && (bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
                // accumulate buffers into a single array for parsing of the
                // boundary.
                totalLengthOfBytesRead += bufferLengthOfBytesRead;
                // we have searched to the maximum header length without finding a boundary
                // there this is not a valid form post.
                if (totalLengthOfBytesRead > MAXIMUM_HEADER_LENGTH) {
                    writeResult(response, Messages.getClientString("MemberPhotoService.MissingBoundaryFormHeaderEnd"));
                    return;
                }

                // Rebuilds the array as the previous bytes plus the new chunk, so it always holds
                // the whole prefix read so far.
                byte[] prevBytesRead = totalBytesRead;
                totalBytesRead = new byte[totalLengthOfBytesRead];
                System.arraycopy(prevBytesRead, 0, totalBytesRead, 0, prevBytesRead.length);
                System.arraycopy(buffer, 0, totalBytesRead, prevBytesRead.length, bufferLengthOfBytesRead);

                // Searches the whole accumulated prefix each time, so a boundary split across two
                // reads is still found.
                totalIndexOfBoundary = searchBytesForString(totalBytesRead, totalLengthOfBytesRead, boundaryBytes);

                if (totalIndexOfBoundary != -1) {

                    // The part starts after the boundary plus 2 bytes for the CRLF that ends the
                    // delimiter line. A boundary "--abc" at index 0 gives a part start of 7.
                    totalIndexOfPartStart = totalIndexOfBoundary + boundary.length() + 2;
                    totalIndexOfHeaderEnd = totalIndexOfPartStart;
                    // Copy of the bytes from the part start onward. The header-end search runs on
                    // this copy.
                    byte[] remainingBytes = new byte[totalLengthOfBytesRead - totalIndexOfPartStart];
                    System.arraycopy(totalBytesRead, totalIndexOfPartStart, remainingBytes, 0, remainingBytes.length);

                    boolean found = false;
                    boolean missingEndOfHeader = false;
                    int remainingIndexOfHeaderEnd = -1;
                    // parse the part to ensure we have a field that matches
                    // photoFileLocation
                    // search the front of this part until first two line
                    // breaks are found or read in more bytes either from this
                    // part or for the boundary of the next part.
                    while (!found && !missingEndOfHeader) {
                        // found needs an index above 0, so a blank line right at the part start
                        // does not count as the end of the header.
                        remainingIndexOfHeaderEnd = searchBytesForString(remainingBytes, remainingBytes.length, EOL_CHARS.getBytes(HttpUtil.CharsetEncoding.ISO8859.toString()));
                        found = remainingIndexOfHeaderEnd > 0;

                        if (!found) {
                            // read in more bytes
                            bufferLengthOfBytesRead = iStream.read(buffer);
                            if (bufferLengthOfBytesRead != -1) {
                                // New bytes are appended to both remainingBytes and
                                // totalBytesRead. This keeps them in step, so offsets found in one
                                // stay valid in the other.
                                byte[] newRemainingBytes = new byte[remainingBytes.length + bufferLengthOfBytesRead];
                                System.arraycopy(remainingBytes, 0, newRemainingBytes, 0, remainingBytes.length);
                                System.arraycopy(buffer, 0, newRemainingBytes, remainingBytes.length, bufferLengthOfBytesRead);
                                remainingBytes = newRemainingBytes;

                                // also add to total bytes read
                                totalLengthOfBytesRead += bufferLengthOfBytesRead;

                                // we've gone as far as we are prepared to go
                                // without finding an end of the header.
                                if (totalLengthOfBytesRead > MAXIMUM_HEADER_LENGTH) {
                                    writeResult(response, Messages.getClientString("MemberPhotoService.MissingBoundaryFormHeaderEnd"));
                                    return;
                                }

                                prevBytesRead = totalBytesRead;
                                totalBytesRead = new byte[totalLengthOfBytesRead];
                                System.arraycopy(prevBytesRead, 0, totalBytesRead, 0, prevBytesRead.length);
                                System.arraycopy(buffer, 0, totalBytesRead, prevBytesRead.length, bufferLengthOfBytesRead);

                            } else {
                                // we are missing an end of header, this is not
                                // a valid form post.
                                missingEndOfHeader = true;
                            }

                        } else {
                            // use total for the header end.
                            totalIndexOfHeaderEnd = totalIndexOfPartStart + remainingIndexOfHeaderEnd + 4;
                        }

                    }

                    if (!missingEndOfHeader) {

                        String partFileName = EMPTY_STRING;
                        String partContentType = EMPTY_STRING;
                        // search part header for ones that match what we are
                        // looking for
                        byte[] headerBytes = new byte[totalIndexOfHeaderEnd - totalIndexOfPartStart];
                        System.arraycopy(totalBytesRead, totalIndexOfPartStart, headerBytes, 0, headerBytes.length);
                        String headerString = HttpUtil.CharsetEncoding.ISO8859.toCharset().decode(ByteBuffer.wrap(headerBytes)).toString();
                        BufferedReader partHeaderReader = new BufferedReader(new StringReader(headerString));
                        found = false;
                        String line = partHeaderReader.readLine();

                        while (line != null && !found) {
                            // Only a form-data disposition line naming photoFileLocation yields a
                            // file name. The name is the text between filename=" and the next
                            // quote.
                            if (line.indexOf(CONTENT_DISPOSITION_FORM_DATA) != -1 && line.indexOf(PHOTO_FILE_LOCATION) != -1) {
                                int index = line.indexOf(FILENAME_EQUALS);
                                if (index != -1) {
                                    String restOfLine = line.substring(index + FILENAME_EQUALS.length(), line.length());
                                    index = restOfLine.indexOf('\"');
                                    if (index != -1) {
                                        partFileName = restOfLine.substring(0, index);
                                    }
                                    // the file name is encoded. "&#120;&#126;&#021;.gif
                                    //  Need to convert the value to a string.
                                    if(partFileName.indexOf("&#") != -1) {
                                        // Each reference is replaced by the character with that
                                        // decimal code. For example, "&#65;&#66;.gif" becomes
                                        // "AB.gif". Text outside references is copied by
                                        // appendTail.
                                        StringBuffer newName = new StringBuffer();
                                        Matcher matcher = HTML_ENTITY_PATTERN.matcher(partFileName);
                                        while (matcher.find()) {
                                            String htmlEntity = matcher.group();
                                            String intString = htmlEntity.substring(2, htmlEntity.length() - 1);
                                            Integer charValue = new Integer(intString);
                                            char c = (char) charValue.intValue();
                                            matcher.appendReplacement(newName, new StringBuilder().append(c).toString());
                                        }
                                        matcher.appendTail(newName);
                                        partFileName = newName.toString();
                                    }
                                    // An empty quoted name, or one that decodes to nothing,
                                    // rejects the upload.
                                    if (partFileName.length() == 0) {
                                        // not a valid file name
                                        writeResult(response, Messages.getClientString("MemberPhotoService.InvalidFileName"));
                                        return;
                                    }
                                    //  If the name contains a windows path remove it.
                                    if (partFileName.indexOf(':') != -1) {
                                        index = partFileName.lastIndexOf('\\');
                                        if (index != -1) {
                                            partFileName = partFileName.substring(index + 1, partFileName.length());
                                        }
                                    }
                                }
                            }

                            if (line.indexOf(CONTENT_TYPE_COLON) != -1) {
                                // Takes the text after "Content-Type: " as the part's content
                                // type. It is later passed unchanged to storeContent3.
                                partContentType = line.substring(CONTENT_TYPE_COLON.length(), line.length());
                            }
                            if (line.length() == 0) {
                                found = true;
                            }
                            line = partHeaderReader.readLine();

                        }
                        // Only the first part after the boundary is examined. If it carries no
                        // photoFileLocation file name, the whole upload is rejected.
                        if (partFileName.length() > 0) {
                        	// Hands over the bytes already read past the header along with the
                        	// still-open stream. Setting partFound then ends the outer loop.
                        	uploadPart(contentService, response, iStream, totalBytesRead, totalIndexOfHeaderEnd, boundary, partFileName, partContentType);
                        	partFound = true;
                        } else if (partFileName.length() == 0) {
                            // write out a result that says this isn't a valid photo file upload
                            writeResult(response, Messages.getClientString("MemberPhotoService.InvalidFileName"));
                            return;
                        }
                    } else {
                        // we are missing an end of header, this is not
                        // a valid form post.
                        writeResult(response, Messages.getClientString("MemberPhotoService.MissingFormHeaderEnd"));
                        return;
                    }
                }

                totalIndexOfPartStart += bufferLengthOfBytesRead;
            }
        } catch (EOFException e) {
            // If the client sends a bad content length there may be an End of File Exception.
        }
    }

    private void writeResult(HttpServletResponse aResponse, String messageOrUuid) throws IOException {
        writeResult(aResponse, messageOrUuid, -1);
    }

    /**
     * The page reads "File Upload Response:" followed by the escaped message, plus ",length" when
     * length is not negative. Clients split the success message on commas.
     */
    private void writeResult(HttpServletResponse aResponse, String messageOrUuid, long length) throws IOException {
        aResponse.setContentType(TEXT_HTML);
        aResponse.getWriter().write(HTML_BODY);
        aResponse.getWriter().write(FILE_UPLOAD_RESPONSE_PREFIX);
        if (length > -1) {
            aResponse.getWriter().write(new StringBuilder().append(escapeHtml(messageOrUuid)).append(",").append(length).toString());
        } else {
            aResponse.getWriter().write(escapeHtml(messageOrUuid));
        }
        aResponse.getWriter().write(EBODY_EHTML);
    }

    /**
     * Replaces the five HTML-special characters with entities so messages cannot inject markup. A
     * null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the index of the first byte of the first match within the first length bytes, or -1.
     * For example, searching "--ab" in "x--ab" gives 1. On a mismatch the match restarts at 1 if
     * the byte equals the first search byte, and at 0 otherwise.
     */
    public int searchBytesForString(byte[] buffer, int length, byte[] searchBytes) {
        int matchCursor = 0;
        int indexOfString = -1;
        for (int i = 0; i < length; ++i) {
            if (buffer[i] == searchBytes[matchCursor]) {
                ++matchCursor;
                if (indexOfString == -1)
                    indexOfString = i;
            } else if (buffer[i] == searchBytes[0]) {
                matchCursor = 1;
                indexOfString = i;
            } else {
                matchCursor = 0;
                indexOfString = -1;
            }
            if (matchCursor == searchBytes.length)
                return indexOfString;
        }

        return -1;
    }

    /**
     * Copies a part body to a file through a fixed buffer while watching for the boundary. When
     * the buffer drains to the file it keeps a tail of recent bytes, so a boundary split across
     * reads is still seen.
     */
    private class SeamlessStream {
        private byte[]               fSeamlessBuffer;
        /**
         * A value of -1 means no size limit. fFileSize counts only the bytes actually written to
         * the file.
         */
        long                         fMaxSize                   = -1;
        long                         fFileSize                  = 0;

        int                          fIndexOfNextWrite          = 0;
        FileOutputStream             fOutStream;
        byte[]                       fSearchBytes;
        int                          fIndexOfSearchString;
        int                          fSeamlessSearchLength;

        public SeamlessStream(int size, FileOutputStream outStream, String searchString, long maxSize) throws Exception {

            fMaxSize = maxSize;
            fSeamlessBuffer = new byte[size];
            fOutStream = outStream;
            fSearchBytes = searchString.getBytes(HttpUtil.CharsetEncoding.ISO8859.toString());
            // The tail kept on each drain is twice the search string length plus 10, and it must
            // fit the buffer. With the 24576-byte buffer from uploadPart, boundaries of up to
            // 12283 characters are accepted.
            fSeamlessSearchLength = searchString.length() * 2 + 10;
            if (fSeamlessSearchLength > fSeamlessBuffer.length)
                throw new Exception(Messages.getClientString("MemberPhotoService.SearchStringExceedsBufferLength"));
        }

        /**
         * Same matching rule as searchBytesForString, applied to the bytes buffered so far.
         */
        public int indexOfSearchString(int length) {
            int matchCursor = 0;
            int indexOfString = -1;
            for (int i = 0; i < length; ++i) {
                if (fSeamlessBuffer[i] == fSearchBytes[matchCursor]) {
                    ++matchCursor;
                    if (indexOfString == -1)
                        indexOfString = i;
                } else if (fSeamlessBuffer[i] == fSearchBytes[0]) {
                    matchCursor = 1;
                    indexOfString = i;
                } else {
                    matchCursor = 0;
                    indexOfString = -1;
                }
                if (matchCursor == fSearchBytes.length)
                    return indexOfString;
            }

            return -1;
        }

        /**
         * Returns the boundary index within the current buffer, or -1. The index is rescanned over
         * the whole buffered region after every write.
         */
        public int write(byte[] inbuffer, int length) throws IOException {
            // if this is the first read or we are not near the end of the buffer just add the buffer
            // and search.
            if (fIndexOfNextWrite + length < fSeamlessBuffer.length) {
                System.arraycopy(inbuffer, 0, fSeamlessBuffer, fIndexOfNextWrite, length);
                fIndexOfNextWrite += length;
            } else {
                // Drains everything except the last min(used, tail) bytes. For example, with 20000
                // bytes used, a 20-byte tail and 8192 new bytes, 19980 bytes go to the file and
                // the new data lands at offset 20.
                int lengthToKeep = Math.min(fIndexOfNextWrite, fSeamlessSearchLength);
                int lengthToWrite = fIndexOfNextWrite - lengthToKeep;
                // write up to the last valid part of the buffer
                writeToStream(lengthToWrite);
                // move the end back to the beginning
                System.arraycopy(fSeamlessBuffer, lengthToWrite, fSeamlessBuffer, 0, lengthToKeep);
                fIndexOfNextWrite -= lengthToWrite;
                // append the data
                System.arraycopy(inbuffer, 0, fSeamlessBuffer, fIndexOfNextWrite, length);
                fIndexOfNextWrite += length;
            }
            fIndexOfSearchString = indexOfSearchString(fIndexOfNextWrite);
            return fIndexOfSearchString;
        }

        /**
         * The size is checked before writing. Going over the limit throws an IOException, and
         * uploadPart sends its message to the client.
         */
        private void writeToStream(int lengthToWrite) throws IOException {
            fFileSize += lengthToWrite;
            if (fMaxSize > -1 && fFileSize > fMaxSize) {
                throw new IOException(NLS.bind(Messages.getClientString("MemberPhotoService.FileExceedsMaxSize"), fMaxSize, new Object[0]));
            }
            fOutStream.write(fSeamlessBuffer, 0, lengthToWrite);
        }

        /**
         * If a boundary was seen, only the bytes before it are written, minus the 2 bytes of the
         * CRLF that precedes the delimiter. Otherwise the whole buffer is written.
         */
        public void flush() throws IOException {

            if (fIndexOfSearchString == -1) {
                writeToStream(fIndexOfNextWrite);

            } else {
                // strip out the EOL_CHAR
                writeToStream(fIndexOfSearchString - 2);
            }

        }

    };

    private void uploadPart(IContentService contentService, HttpServletResponse aResponse, BufferedInputStream iStream, byte[] totalBytesRead, int totalIndexOfHeaderEnd, String boundary, String partFileName, String partContentType)
        throws IOException {
        // write out the content part

        long maxSize = -1;

        String dir = contentService.getTemporaryDirectoryPath();
        File tempDir = new File(dir);

        try {
            File tempFile = null;
            try {
                // The file goes in the content service's temporary directory. If that fails, it
                // goes in the default temporary directory with the directory path folded into the
                // prefix.
                tempFile = File.createTempFile(TEMP_UPLOAD, "", tempDir);
            } catch (IOException e) {
                try {
                    // add the tempDir as a directory prefix
                    tempFile = File.createTempFile(new StringBuilder().append(TEMP_UPLOAD).append(tempDir).toString(), "");
                } catch (IOException e2) {
                    writeResult(aResponse, new StringBuilder().append(Messages.getClientString("MemberPhotoService.CouldNotCreateTempFile")).append(END_LINE).append(TEMP_UPLOAD).append(tempDir).append(END_LINE).toString());
                    throw new IOException(e.getMessage());
                }
            }
            // mark for deletion in the event we cannot
            // delete after reading.
            tempFile.deleteOnExit();

            FileOutputStream tempFileStream = new FileOutputStream(tempFile);
            int boundaryIndex;
            try {
                // now start reading the stream until we've consumed the whole
                // photo.
                SeamlessStream seamlessStream = new SeamlessStream(BUFFER_LENGTH * 3, tempFileStream, boundary, maxSize);
                boundaryIndex = -1;

                // Body bytes that were read together with the header are fed in first, so no data
                // is lost between the two readers.
                if (totalBytesRead.length - totalIndexOfHeaderEnd > 0) {
                    byte[] partBuffer = new byte[totalBytesRead.length - totalIndexOfHeaderEnd];
                    System.arraycopy(totalBytesRead, totalIndexOfHeaderEnd, partBuffer, 0, partBuffer.length);
                    boundaryIndex = seamlessStream.write(partBuffer, partBuffer.length);
                }

                int bufferLengthOfBytesRead = 0;
                byte[] partBuffer = new byte[BUFFER_LENGTH];
                // Reads until the boundary is seen or the stream ends. The rest of the request
                // after the boundary is left unread.
                while (boundaryIndex == -1 && (bufferLengthOfBytesRead = iStream.read(partBuffer)) != -1) {
                    boundaryIndex = seamlessStream.write(partBuffer, bufferLengthOfBytesRead);
                }
                seamlessStream.flush();
                tempFileStream.flush();

            } finally {
                tempFileStream.close();
            }
            
            // Content is stored only when the closing boundary was found. Otherwise the temp file
            // is deleted and no result is written.
            if (boundaryIndex != -1) {
            	Content content = null;
            	InputStream tempInputStream = new FileInputStream(tempFile);
            	try {
            		// A second stream reads the file once to compute its hash, because
            		// storeContent3 takes the hash along with the first stream.
            		InputStream hashStream = new FileInputStream(tempFile);
            		try {
            			HashCode contentHashCode = HashCode.createHashCode(hashStream);
            			
            			content = (Content) contentService
            					.storeContent3(
            							partContentType,
            							"UTF-8",
            							LineDelimiter.LINE_DELIMITER_NONE,
            							tempInputStream, tempFile.length(), null, contentHashCode);
            			tempFile.delete();

            		} finally {
            			hashStream.close();
            		}
            	} catch (IOException e) {
            		// Read failures while storing are wrapped, so the catch below reports them as
            		// a repository error.
            		throw new TeamRepositoryException(e);
            	} finally {
            		tempInputStream.close();
                	tempFile.delete();
            	}
                
                Location photoLocation = Location.contentLocation(content, null);
                // The success reply lists the relative content URI, raw length, content type and
                // checksum, separated by commas.
                writeResult(aResponse, new StringBuilder().append(photoLocation.toRelativeUri().toString()).append(",").append(content.getRawLength()).append(",").append(content.getContentType()).append(",").append(content.getChecksum()).toString());
            } else {
                tempFile.delete();
            }
        } catch (IOException e) {
            // Uses the exception's own message when it has one, such as the size-limit message.
            // Failures are also rethrown, so the caller sees them.
            try {
                if (e.getMessage() != null && e.getMessage().length() > 0) {
                    writeResult(aResponse, e.getMessage());
                } else {
                    writeResult(aResponse, Messages.getClientString("MemberPhotoService.UnknownIOError"));
                }
            } catch (IOException e2) {
                // Ignored because if this is already an exception
                // other than the case where e's message is null
                // this will prevent us from notifying the client.
            }
            throw new IOException(e.getMessage());
        } catch (TeamRepositoryException e) {
            try {
                writeResult(aResponse, Messages.getClientString("MemberPhotoService.UnknownRepositoryError"));
            } catch (IOException e2) {
                // Ignored because if this is already an exception
                // other than the case where e's message is null
                // this will prevent us from notifying the client.
            }
            throw new IOException(e.getMessage());
        } catch (Exception e) {
            try {
                writeResult(aResponse, Messages.getClientString("MemberPhotoService.UnknownRepositoryError"));
            } catch (IOException e2) {
                // Ignored because if this is already an exception
                // other than the case where e's message is null
                // this will prevent us from notifying the client.
            }
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The service is looked up on each call, not cached in a field.
     */
    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IContentService getContentService() {
        return getService(IContentService.class);
    }
}
