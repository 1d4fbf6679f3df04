/*
 * Takes a multipart form POST that uploads license keys, allowed only for holders of the
 * JazzAdmins permission. perform_POST wraps the request body in a DataSource, and parseAndProcess
 * picks a path from the part count. A single part is buffered and passed straight to the license
 * admin service. Two parts save the "fileInput" part to a temp file, detect whether it is a server
 * or CAL key (a .zip is unpacked into many .jar keys), check it against the "licenseType" part and
 * return the result as JSON. Every reply, serialized errors included, is escaped and wrapped in a
 * textarea as text/html.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.common.serialize.ISerializer;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.ISerializerFactory;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.dto.MultiLicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;

public class LicenseUploadService extends TeamRawService {

  /**
   * Used only for debug messages when a key fails one detection attempt or a zip entry is skipped.
   */
  private static final Log LOG = LogFactory.getLog(LicenseUploadService.class);

  /**
   * Form field names, matched against the name attribute of each part's content-disposition
   * header.
   */
  private static final String BODY_PART_FILE_INPUT = "fileInput";
  private static final String BODY_PART_LICENSE_TYPE = "licenseType";
  private static final String TEXT_HTML = "text/html";
  private static final String TEXTAREA = "<textarea>";
  private static final String ETEXTAREA = "</textarea>";
  private static final String CONTENT_TYPE = "Content-Type";
  

  /**
   * Detected-type strings. processLicenseFile compares them case-insensitively with the requested
   * type, and "unknown" turns that check off.
   */
  private static final String LICENSE_TYPE_SERVER = "server";
  private static final String LICENSE_TYPE_CAL = "CAL";
  private static final String LICENSE_TYPE_UNKNOWN = "unknown";

  @Override
  public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    // The anonymous DataSource below hands out this same request stream on every getInputStream
    // call, so the body can be consumed only once.
    final String contentType = request.getHeader(CONTENT_TYPE);
    final InputStream contentStream = request.getInputStream();
    
    DataSource multipartDatasource = new DataSource() {
      @Override
      public OutputStream getOutputStream() throws IOException {
        throw new UnsupportedOperationException("OuputStreams are not supported on this type of DataSource");
      }
      
      @Override
      public String getName() {
        return null;
      }
      
      @Override
      public InputStream getInputStream() throws IOException {
        return contentStream;
      }
      
      @Override
      public String getContentType() {
        return contentType;
      }
    };
    
    try {
      // only jazz admins can upload licenses
      IPermissionService permissionService = getService(IPermissionService.class);
      // Runs before the body is read. A refusal is a TeamRepositoryException and is reported
      // through the same catch as a processing error. An IllegalArgumentException from
      // findFormInput is not caught here.
      permissionService.assertPermission("JazzAdmins");
      String responseString = parseAndProcess(multipartDatasource);
      writeResult(response, responseString);
    } catch (TeamRepositoryException e) {
      // The error is serialized as JSON, but writeResult still wraps it in the textarea HTML
      // envelope.
      ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, uri, true, null);
      Writer writer = new StringWriter();
      try {
        serializer.serializeException(e, null, writer);
        writeResult(response, writer.toString());
      }catch (TeamRepositoryException exp) {
        // Reached only when serializing the exception itself fails, so the client gets a plain
        // message instead.
        writeResult(response, "Failed to serialize exception: " + exp.getMessage());
      } finally {
        writer.close();
      }
    }
  }

  /**
   * Writes the escaped message wrapped in a textarea, signaled as
   * "text/html".
   * 
   * @param response The response to write to.
   * @param message The message to be returned by the servlet.
   */
  private void writeResult(HttpServletResponse response, String message) throws IOException {
    // Escapes the message so markup in it cannot close the textarea early, then applies
    // decodeControlChars to the escaped text.
    String escapedMessage = XMLEscapeUtil.convert(message);
    escapedMessage = XMLEscapeUtil.decodeControlChars(escapedMessage);
    response.setContentType(TEXT_HTML);
    response.getWriter().write(TEXTAREA);
    response.getWriter().write(escapedMessage);
    response.getWriter().write(ETEXTAREA);
  }

  /**
   * Scan the multipart data source and return the <code>BodyPart</code> that
   * was the result of the specified form input name.
   * 
   * @param multiPart The mime multipart that contains all the form inputs and their data.
   * @param inputName The name of the form input to return.
   * @return The BodyPart of the specified form input.
   * @throws MessagingException If the BodyPart cannot be retrieved.
   */
  private BodyPart findFormInput(MimeMultipart multiPart, String inputName) throws MessagingException {
    // Parts are scanned in order and the first one whose name matches wins, so a later duplicate
    // field is ignored.
    for (int i = 0; i < multiPart.getCount(); i++) {
      BodyPart part = multiPart.getBodyPart(i);
      String value = getContentDispositionAttribute("name", part);
      if (inputName.equals(value)) {
        return part;
      }
    }
    // Unlike the other failures here, a missing field raises an unchecked exception rather than a
    // MessagingException.
    throw new IllegalArgumentException(NLS.bind("The form input ''{0}'' was not found", inputName));
  }
  
  private String getContentDispositionAttribute(String attributeName, BodyPart part) throws MessagingException {
    // Only the first content-disposition header is read. Its parameters are split on ';'.
    String[] contentDisposition = part.getHeader("content-disposition");
    if (contentDisposition != null && contentDisposition.length > 0) {
      StringTokenizer tokens = new StringTokenizer(contentDisposition[0], ";");
      while (tokens.hasMoreTokens()) {
        String token = tokens.nextToken();
        // The pattern is anchored to the whole token. For the header form-data;
        // name="licenseType"; filename="a.jar", asking for "name" matches only the second token
        // and yields licenseType, because the token filename="a.jar" does not start with "name".
        // attributeName is placed into the regex unescaped, and a quoted value containing ';' will
        // not match.
        Pattern pattern = Pattern.compile("^\\s*" + attributeName + "\\s*=\\s*\"([^\"]*)\"\\s*$");
        Matcher matcher = pattern.matcher(token);
        if (matcher.find()) {
          return matcher.group(1);
        }
      }
    }
    // Null when the header is absent or no token carries the attribute. Callers must handle this.
    return null;
  }

  /**
   * Parse the <code>data</code> for the elements of the license,
   * then process the uploaded license keys.
   *   @param data The data the user uploaded in the form of a multipart mime message.
   *   @return String to be returned as the servlet's response.
   */
  private String parseAndProcess(DataSource data) throws TeamRepositoryException {
    try {
      MimeMultipart multiPart = new MimeMultipart(data);  
      int count = multiPart.getCount();
      // The part count alone decides the format. Example: a form with fileInput and licenseType
      // has 2 parts and goes to the new path. Zero or three parts raise an error that reports the
      // count.
      if (count == 1) {
        return processOldFileUpload(multiPart);
      } else if (count == 2) {
        return processNewFileUpload(multiPart);
      } else {
        throw new TeamRepositoryException(NLS.bind(Messages.getServerString("LicenseUploadService.ErrorMultipartForm"), count)); //$NON-NLS-1$
      }
    } catch (MessagingException e) {
      // Any MIME parsing failure becomes a TeamRepositoryException carrying the parser's message.
      String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorInvalidMultipartForm"), e.getMessage()); //$NON-NLS-1$
      throw new TeamRepositoryException(msg);
    }
  }

  /**
   * Continue to support older server as much as possible.
   * In this type of upload only a single license is uploaded and without any license type hint  
   */
  private String processOldFileUpload(MimeMultipart multiPart) throws MessagingException, TeamRepositoryException {
    try {
      // The single part is taken as the license without reading its name or type.
      BodyPart bodyPart = multiPart.getBodyPart(0);
      InputStream licenseStream = bodyPart.getInputStream();
      try {
        // Reads the whole part into memory in 500-byte chunks, using the part's reported size as
        // the initial capacity.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bodyPart.getSize());
        byte[] buffer = new byte[500];
        int readCount;
        while (true) {
          readCount = licenseStream.read(buffer);
          if (readCount == -1){
            break;
          }
          outputStream.write(buffer, 0, readCount);
        }

        ILicenseAdminService adminService = getService(ILicenseAdminService.class);
        adminService.addLicense(outputStream.toByteArray());

        // The legacy path reports success with an empty body. Details of the key are not returned.
        return "";
      } finally {
        licenseStream.close();
      }
    } catch (IOException e) {
      String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$
      throw new TeamRepositoryException(msg, e);
    }
  }

  /**
   * Pairs the detected type string ("server" or "CAL") with the policy DTO built from the key.
   */
  class DetectResult {
    private LicenseTypeDTO typeDTO;
    private String type;

    DetectResult(String type, LicenseTypeDTO typeDTO) {
      this.type = type;
      this.typeDTO = typeDTO;
    }
    public LicenseTypeDTO getDTO() {
      return typeDTO;
    }
    public String getType() {
      return type;
    }
  }
  
  /**
   * Tries to read the file as a server policy first and then as a contributor policy. The file is
   * opened again for each attempt because a read consumes its stream.
   */
  private DetectResult detectLicenseKeyType(File tempFile) 
      throws IOException, 
             TeamRepositoryException {
    PolicyJarReader parser = new PolicyJarReader();
    FileInputStream input = new FileInputStream(tempFile);
    try {
      ServerLicensePolicy serverPolicy = parser.readServerPolicy(input);
      return new DetectResult(LICENSE_TYPE_SERVER, serverPolicy.convertToDTO());
    } catch (TeamRepositoryException e) {
      // A server-parse failure is only logged, and control falls through to the CAL attempt.
      LOG.debug("The uploaded license key was not a server key.", e);
    } finally {
      input.close();
    }

    ContributorLicensePolicy policy;
    try {
      policy = checkCalUpload(tempFile, parser);
    } catch (TeamRepositoryException e) {
      LOG.debug("The uploaded license key was not a CAL key.", e);
      // When neither format parses, the client sees a generic unknown-type error. The cause is
      // kept only in the debug log.
      throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.UnknownUploadedKeyType"));
    }
    // A floating CAL key is accepted only if the server holds the floating-licenses capability.
    // Any exception from that check becomes a not-supported error.
    if (policy.isFloating()) {
      // assert floating is supported
      ILicenseService licenseService = getService(ILicenseService.class);
      try {
        licenseService.assertLicense("com.ibm.team.repository.support.floatingLicenses");
      } catch (Exception e) {
        throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.FloatingLicensesNotSupported"), e);
      }
    }
    ContributorLicenseTypeDTO dto = policy.convertToDTO();
    if (policy.isFloating()) {
      // For floating keys the DTO id is replaced by the policy's purchase id.
      dto.setId(policy.getPurchaseId());
    }
    return new DetectResult(LICENSE_TYPE_CAL, dto);
  }

  private File saveFileToTempFile(MimeMultipart multiPart) throws MessagingException, IOException {
    // Always copies the "fileInput" part, whichever of the two parts comes first in the form.
    BodyPart bodyPart = getFileUploadPart(multiPart);
    InputStream licenseStream = bodyPart.getInputStream();
    try {
      boolean success = false;
      File tempFile = File.createTempFile("jazz-license", ".jar");
      try {
        FileOutputStream outputStream = new FileOutputStream(tempFile);
        try {
          
          byte[] buffer = new byte[500];
          int readCount;
          while (true) {
            readCount = licenseStream.read(buffer);
            if (readCount == -1){
              break;
            }
            outputStream.write(buffer, 0, readCount);
          }
          success = true;
          return tempFile;
        } finally {
          outputStream.close();
        }
      } finally {
        // The temp file is deleted only when the copy failed. On success the caller owns it and
        // must delete it.
        if (!success) {
          tempFile.delete();
        }
      }
    } finally {
      licenseStream.close();
    }
  }
  
  private BodyPart getFileUploadPart(MimeMultipart multiPart) throws MessagingException {
    BodyPart bodyPart = findFormInput(multiPart, BODY_PART_FILE_INPUT);
    return bodyPart;
  }

  private String processNewFileUpload(MimeMultipart multiPart) throws MessagingException, TeamRepositoryException {
    try {
      File tempFile  = saveFileToTempFile(multiPart);
      boolean success = false;
      try {
        BodyPart licenseType = findFormInput(multiPart, BODY_PART_LICENSE_TYPE);
        // The licenseType part's content is cast to String and lowercased, so "Server" and
        // "server" are treated alike.
        String expectedType = (String)licenseType.getContent();
        expectedType = expectedType.toLowerCase();
        // Looked up again here, since saveFileToTempFile does not return the part.
        BodyPart fileUploadPart = getFileUploadPart(multiPart);
        String uploadedFilename = getContentDispositionAttribute("filename", fileUploadPart);
        EObject resultDto;
        // The suffix test is case-sensitive. "keys.ZIP" or a missing filename takes the single-key
        // path.
        if (uploadedFilename != null && uploadedFilename.endsWith(".zip")) {
          resultDto = (EObject) processMultiLicenseUpload(tempFile);
        } else {
          resultDto = (EObject) processLicenseFile(tempFile, expectedType);
        }
        // Set before serialization, so the temp file is kept even if the serialize step below
        // throws.
        success = true;
        ISerializer serializer = ISerializerFactory.INSTANCE.getSerializer("json"); //$NON-NLS-1$
        StringWriter writer = new StringWriter();
        try {
          serializer.serialize(writer, resultDto);
        } catch (SerializeException e) {
          throw new TeamRepositoryException("The license upload result could not be serialized", e);
        } finally {
          writer.close();
        }
        // A StringWriter's contents stay readable after close.
        return writer.toString();
      } finally {
        if (!success) {
          tempFile.delete();
        }
      }
    } catch (IOException e) {
      String msg = NLS.bind(Messages.getServerString("LicenseUploadService.ErrorLicenseRead"), e.getMessage()); //$NON-NLS-1$
      throw new TeamRepositoryException(msg, e);
    }

  }
  
  private MultiLicenseUploadResultDTO processMultiLicenseUpload(File tempFile) throws IOException, TeamRepositoryException {
    // Opens the saved upload as a zip. A file named .zip that is not a valid archive fails here
    // with an IOException, which the caller reports as a read error.
    ZipFile zip = new ZipFile(tempFile);
    try {
      MultiLicenseUploadResultDTO result = DtoFactory.eINSTANCE.createMultiLicenseUploadResultDTO();
      for (Enumeration<? extends ZipEntry> allEntries = zip.entries(); allEntries.hasMoreElements();) {
        ZipEntry zipEntry = allEntries.nextElement();
        String zipEntryName = zipEntry.getName();
        // Entries whose names do not end in ".jar", directories included, are skipped without a
        // log entry.
        if (zipEntryName == null || ! zipEntryName.endsWith(".jar")) {
          // skip entries that aren't .jar files
          continue;
        }
        InputStream inputStream = zip.getInputStream(zipEntry);
        try {
          boolean keepTemp = false;
          // Each entry is copied to its own temp file because detection reads from a File, not a
          // stream.
          File tempEntryFile = File.createTempFile("multiLicenseEntry", ".jar");
          try {
            FileOutputStream output = new FileOutputStream(tempEntryFile);
            try {
              int count = 0;
              byte[] bytes = new byte[500];
              while ((count = inputStream.read(bytes)) != -1) {
                output.write(bytes, 0, count);
              }
            } finally {
              output.close();
            }
            try {
              // "unknown" disables the type check, so server and CAL keys can be mixed in one zip.
              // Any Throwable drops just this entry.
              LicenseUploadResultDTO licenseDTO = processLicenseFile(tempEntryFile, LICENSE_TYPE_UNKNOWN);
              result.getLicenses().add(licenseDTO);
              // The entry's temp file is kept, and its path is recorded in the result DTO.
              keepTemp = true;
            } catch (Throwable e) {
              String message = MessageFormat.format("The file \"{0}\" nested inside the multi-license upload .zip file " +
              		"did not appear to be a license key.  The rest of the entries in the .zip file will be processed and " +
              		"this entry will be ignored.",
                  zipEntryName);
              LOG.debug(message, e);
            }
          } finally {
            if (!keepTemp) {
              tempEntryFile.delete();
            }
          }
        } finally {
          inputStream.close();
        }
      }
      // Example: a zip holding only readme.txt, or only jars that fail detection, produces this
      // error instead of an empty result.
      if (result.getLicenses().size() == 0) {
        throw new TeamRepositoryException(Messages.getClientString("LicenseUploadService.MultLicenseUploadHadNoKeys"));
      }
      return result;
    } finally {
      zip.close();
    }
  }
  
  private LicenseUploadResultDTO processLicenseFile(File licenseFile, String expectedType) throws IOException, TeamRepositoryException {
    DetectResult detectedResult = detectLicenseKeyType(licenseFile);
    String detectedType = detectedResult.getType();
    // Example: expected "server" with a detected CAL key throws this mismatch error. Expected
    // "unknown", or "cal" against "CAL", passes.
    if (LICENSE_TYPE_UNKNOWN.equalsIgnoreCase(expectedType) 
        || expectedType.equalsIgnoreCase(detectedType)) {
      // we're good
    } else {
      throw new TeamRepositoryException(NLS.bind("The license key uploaded was not the expected type. " +
      		"''{0}'' was expected but the uploaded key was ''{1}''", expectedType, detectedType));
    }
    
    LicenseUploadResultDTO resultDto = DtoFactory.eINSTANCE.createLicenseUploadResultDTO();
    // Records the absolute path of the server-side temp file, not the uploader's original
    // filename.
    resultDto.setFileName(licenseFile.getAbsolutePath());
    resultDto.setKeyType(detectedType);
    resultDto.setPolicy(detectedResult.getDTO());
    return resultDto;
  }

  private ContributorLicensePolicy checkCalUpload(File tempFile, PolicyJarReader parser) throws TeamRepositoryException, IOException {
    // Opens a fresh stream each time so it does not depend on the earlier server-policy attempt.
    // The stream is always closed, even when parsing fails.
    FileInputStream input = new FileInputStream(tempFile);
    try {
      ContributorLicensePolicy policy = parser.readContributorPolicy(input);
      return policy;
    } finally {
      input.close();
    }
  }

}
