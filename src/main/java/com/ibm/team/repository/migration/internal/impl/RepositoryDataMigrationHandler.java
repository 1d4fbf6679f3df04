/*
 * Moves the repository's context-member rows and context-URL-mapping rows between the database and
 * a migration stream. Export writes a series of writeUTF records in this order: a version record,
 * a begin marker, one record per member row, an end marker, the same three parts for URL mappings,
 * and finally a lone "#". Import reads the records back. Each begin marker hands off to a section
 * reader, which inserts one row per record until it meets its own end marker, and reading stops at
 * "#". When the exported repository model version is below 14, import reads an older layout
 * instead: bare member records followed by "#".
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractDataMigrationHandler;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextMembersInserter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextURLMappingInserter;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class RepositoryDataMigrationHandler extends AbstractDataMigrationHandler{

    /**
     * Namespace URI of the repository model, used to ask the migration info service which model
     * version was exported.
     */
    private static final String REPOSITORY_NS_URI = RepositoryPackage.eINSTANCE.getNsURI();

    /**
     * An exported repository model version below this value selects the older import layout, which
     * has no version record and no section markers.
     */
    private static final int SCHEMA_VER_RC0 = 14;

    private static final String COMMA = ","; //$NON-NLS-1$
  
    private static final String NEWLINE = "\n"; //$NON-NLS-1$

    /**
     * Written alone as the end-of-file record; every section marker also starts with this
     * character, which is why import tests it with equals.
     */
    private static final String HASH = "#"; //$NON-NLS-1$

    /**
     * Together with VERSION_ONE and a newline this forms the first record, "VERSION:1\n"; import
     * recognises the prefix and ignores the value.
     */
    private static final String VERSION = "VERSION:"; //$NON-NLS-1$
    
    private static final String VERSION_ONE = "1"; //$NON-NLS-1$

    private static final String BEGIN_CONTEXT_MEMBERS = "#BEGIN_CONTEXT_MEMBERS#"; //$NON-NLS-1$
    
    private static final String END_CONTEXT_MEMBERS = "#END_CONTEXT_MEMBERS#"; //$NON-NLS-1$
    
    private static final String BEGIN_CONTEXT_URL_MAPPING = "#BEGIN_CONTEXT_URL_MAPPING#"; //$NON-NLS-1$
    
    private static final String END_CONTEXT_URL_MAPPING = "#END_CONTEXT_URL_MAPPING#"; //$NON-NLS-1$
    
    /**
     * The braced names go through the query rewriter before the statement is prepared; column 1 is
     * read as the context UUID and column 2 as the member UUID.
     */
    private static final String ALL_CONTEXTS_MEMBERS_QUERY =
            "select {CONTEXT_UUID}, {MEMBER_UUID} from {REPOSITORY.CONTEXT_MEMBERS}"; //$NON-NLS-1$

    /**
     * Column 1 is read as the URL and column 2 as the context UUID, and each row is written in
     * that order as "URL,contextUUID".
     */
    private static final String ALL_CONTEXT_URL_MAPPING_QUERY =
            "select {CONTEXT_URL}, {CONTEXT_UUID} from {REPOSITORY.CONTEXT_URL_MAPPING}"; //$NON-NLS-1$
    
    /**
     * String form of the public context's UUID, compared against column values so that the public
     * context's own entries are left out of the export.
     */
    private static final String PUBLIC_CONTEXT = IContext.PUBLIC.getUuidValue();
    
    @Override
    public void exportData(OutputStream outputStream) throws TeamRepositoryException {

        // importData relies on the fixed order of the records written below; the underlying stream
        // is left open for the caller.
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        // Stores version information.
        storeVersionInfo(dataOutputStream);

        // Write the context member information
        exportContextMembers(dataOutputStream);
        
        // Write the context url mapping information
        exportContextURLMapping(dataOutputStream);
        
        // Stores the end of file marker
        storeEndOfFileMarker(dataOutputStream);

    }

    private void storeVersionInfo(DataOutputStream outputStream) throws TeamRepositoryException{

        StringBuffer str = new StringBuffer(VERSION);
        str.append(VERSION_ONE);
        str.append(NEWLINE);
        storeStringToOutputStream(outputStream, str.toString());

    }

    // Exporting context member information
    private void exportContextMembers(DataOutputStream outputStream) throws TeamRepositoryException {
        
        // Begin context member information
        storeBeginExportContextMembers(outputStream);

        // Rows sit between the two markers because importContextMembers reads until the end
        // marker; an empty table still yields both markers.
        doExportContextMembers(outputStream);
        
        // End context member information
        storeEndExportContextMembers(outputStream);
        
    }

    private void storeBeginExportContextMembers(DataOutputStream outputStream) throws TeamRepositoryException {

        StringBuffer str = new StringBuffer(BEGIN_CONTEXT_MEMBERS);
        str.append(NEWLINE);
        storeStringToOutputStream(outputStream, str.toString());

    }

    private void storeEndExportContextMembers(DataOutputStream outputStream) throws TeamRepositoryException {

        StringBuffer str = new StringBuffer(END_CONTEXT_MEMBERS);
        str.append(NEWLINE);
        storeStringToOutputStream(outputStream, str.toString());
    }

    /**
     * Runs the query through the transaction service, passing true, whereas the import writers
     * pass false; the connection goes to the overload below.
     */
    private void doExportContextMembers(final DataOutputStream outputStream) throws TeamRepositoryException {

        IInternalTransactionService internalTransactionService = getInternalTransactionService();
        internalTransactionService.runInTransaction(true, new ConnectionRunnable() {          
            public void run(Connection conn) throws TeamRepositoryException {
                doExportContextMembers(conn, outputStream);
            }
        });
    }

    private void doExportContextMembers(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
        String query = getQueryRewriter().rewriteQuery(ALL_CONTEXTS_MEMBERS_QUERY);
        Object[] parameters = new Object[0];
        PreparedStatement ps = prepareQuery(connection, query, parameters);
        ResultSet rs = null;
        // Any failure, including a write error on the stream, is wrapped in an
        // InternalRepositoryException whose message names the query; the result set and the
        // statement are closed in either case.
        try {
            rs = ps.executeQuery();
            if(rs != null){
                while (rs.next()) {
                    String contextId = rs.getString(1);
                    String memberUUID = rs.getString(2);
                    addContextMemberInfoToStream(outputStream, contextId, memberUUID);
                }
            }
        } catch (Exception e) {
            String exceptionMessage = handleException(e, query, parameters);
            throw new InternalRepositoryException(exceptionMessage, e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }
 
    /**
     * Each row becomes one writeUTF record, "contextUUID,memberUUID\n"; the row whose context and
     * member both equal the public context UUID is not written.
     */
    private void addContextMemberInfoToStream(DataOutputStream outputStream, String userContext, String memberUUID) throws IOException {
        if(userContext.equals(PUBLIC_CONTEXT) && memberUUID.equals(PUBLIC_CONTEXT))
            return;
        // 55 is only the buffer's starting capacity; it grows for longer values.
        StringBuffer contextMember = new StringBuffer(55);        
        contextMember.append(userContext);
        contextMember.append(COMMA);
        contextMember.append(memberUUID);
        contextMember.append(NEWLINE);
        
        outputStream.writeUTF(contextMember.toString());
    }
    
    // Exporting context url mapping information
    private void exportContextURLMapping(DataOutputStream outputStream) throws TeamRepositoryException {
        
        // Begin context url mapping information
        storeBeginExportContextURLMapping(outputStream);

        // URL mapping rows get their own pair of markers, so importContextURLMapping knows where
        // its section ends.
        doExportContextURLMapping(outputStream);
        
        // End context url mapping information
        storeEndExportContextURLMapping(outputStream);
        
    }

    private void storeBeginExportContextURLMapping(DataOutputStream outputStream) throws TeamRepositoryException {

        StringBuffer str = new StringBuffer(BEGIN_CONTEXT_URL_MAPPING);
        str.append(NEWLINE);
        storeStringToOutputStream(outputStream, str.toString());

    }

    private void storeEndExportContextURLMapping(DataOutputStream outputStream) throws TeamRepositoryException {

        StringBuffer str = new StringBuffer(END_CONTEXT_URL_MAPPING);
        str.append(NEWLINE);
        storeStringToOutputStream(outputStream, str.toString());
    }

    private void doExportContextURLMapping(final DataOutputStream outputStream) throws TeamRepositoryException {

        IInternalTransactionService internalTransactionService = getInternalTransactionService();
        internalTransactionService.runInTransaction(true, new ConnectionRunnable() {          
            public void run(Connection conn) throws TeamRepositoryException {
                doExportContextURLMapping(conn, outputStream);
            }
        });
    }

    private void doExportContextURLMapping(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
        String query = getQueryRewriter().rewriteQuery(ALL_CONTEXT_URL_MAPPING_QUERY);
        Object[] parameters = new Object[0];
        PreparedStatement ps = prepareQuery(connection, query, parameters);
        ResultSet rs = null;
        // Same error handling as the member export: errors become an InternalRepositoryException
        // and both JDBC objects are closed in finally.
        try {
            rs = ps.executeQuery();
            if(rs != null){
                
                while (rs.next()) {
                    String contextURL = rs.getString(1);
                    String contextId = rs.getString(2);
                    addContextURLMappingInfoToStream(outputStream, contextURL, contextId);
                }
            }
        } catch (Exception e) {
            String exceptionMessage = handleException(e, query, parameters);
            throw new InternalRepositoryException(exceptionMessage, e);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }

    /**
     * Writes "URL,contextUUID\n"; the mapping from the URL _PUBLIC_CONTEXT to the public context
     * UUID is skipped, mirroring the member export.
     */
    private void addContextURLMappingInfoToStream(DataOutputStream outputStream, String contextURL, String contextId) throws IOException {
        if(contextURL.equals("_PUBLIC_CONTEXT") && contextId.equals(PUBLIC_CONTEXT)) //$NON-NLS-1$
            return;
        StringBuffer str = new StringBuffer(55);        
        str.append(contextURL);
        str.append(COMMA);
        str.append(contextId);
        str.append(NEWLINE);
        
        outputStream.writeUTF(str.toString());
    }
    
    @Override
    public void importData(InputStream inputStream) throws TeamRepositoryException {
        // A null stream is rejected before any service is looked up.
        if (inputStream == null)
            throw new IllegalArgumentException("Stream is null"); //$NON-NLS-1$

        // Fetched once here and passed to every reader and writer below.
        RepositoryQueryRewriter queryRewriter = getQueryRewriter();
        
        // The exported model version selects the layout; older exports have no markers, so they go
        // to a separate reader.
        if(isPreRC0Migration()) {
            doImportDataFromPreRC0(inputStream, queryRewriter);
            return;
        }
        
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            // Records that match no known marker are read and dropped. The loop ends only on the
            // "#" record; if the stream ends first, readUTF throws EOFException, an IOException,
            // which is reported as a TeamRepositoryException.
            while(true){
                String data = dataInputStream.readUTF();
                if(data.startsWith(VERSION)) {
                    // skip version information - currently no use
                    continue;    
                }
                else if (data.startsWith(BEGIN_CONTEXT_MEMBERS) ) {
                    importContextMembers(dataInputStream, queryRewriter);
                }
                else if (data.startsWith(BEGIN_CONTEXT_URL_MAPPING)) {
                    importContextURLMapping(dataInputStream, queryRewriter);
                }
                else if (data.equals(HASH)) { // End of file - stop reading
                    return;
                }
            }   
        } catch (IOException e) {
            throw new TeamRepositoryException("Error read context member information from tar"); //$NON-NLS-1$
        }
    }

    // Checks if this is a migration from a pre-RC0 repository (schema version < 14) to RC0 or later version.
    private boolean isPreRC0Migration() {
        IMigrationInfoService infoService = getService(IMigrationInfoService.class);
        // A missing version for the repository model ends the import with
        // IllegalArgumentException; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        String versionAsString = infoService.getExportedModelVersion(REPOSITORY_NS_URI);
        if(versionAsString == null)
            throw new IllegalArgumentException("Repository model not exported"); //$NON-NLS-1$
            
        int version = Integer.parseInt(versionAsString);
        // For example, an exported version of "13" gives 13 < 14, so the old layout is used; "14"
        // or higher uses the marker layout.
        if(version < SCHEMA_VER_RC0)
            return true;
        return false;
    }
  
    //Context members information in pre-RC0 streams do not contain version information.
    private void doImportDataFromPreRC0(InputStream inputStream, RepositoryQueryRewriter queryRewriter) throws TeamRepositoryException {

        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            // Every record before "#" is taken as a context-member record, since this layout has
            // no markers to skip.
            while(true){
                String data = dataInputStream.readUTF();
                if(data.equals(HASH)) // End of file - stop reading
                    return;
                // Drops the trailing newline, so "ctx,mem\n" becomes "ctx,mem", which the
                // tokenizer splits into context id and member id; records are expected to carry
                // the newline that export adds.
                String contextAndMemberId = data.substring(0, data.indexOf(NEWLINE));
                StringTokenizer tokenizer = new StringTokenizer(contextAndMemberId, COMMA);
                String contextId = tokenizer.nextToken();
                String memberId = tokenizer.nextToken();
                writeContextMember(queryRewriter, contextId, memberId);
            }
                   
        } catch (IOException e) {
            throw new TeamRepositoryException("Error reading context member information from tar"); //$NON-NLS-1$
        }
    }
       
    /**
     * Makes one runInTransaction call per pair, passing false.
     */
    private void writeContextMember(final RepositoryQueryRewriter queryRewriter, final String contextId, final String memberId) throws TeamRepositoryException {
        IInternalTransactionService internalTransactionService = getInternalTransactionService();
        internalTransactionService.runInTransaction(false, new ConnectionRunnable() {
            public void run(Connection conn) throws TeamRepositoryException {
                doWriteContextMembers(conn, queryRewriter, contextId, memberId);            
            }
        });
    }
    
    private void doWriteContextMembers(Connection connection, RepositoryQueryRewriter queryRewriter, String contextIdAsString, String memberIdAsString) throws TeamRepositoryException {
        // Both ids are parsed with UUID.valueOf, and the row is then passed as an insert to the
        // row receiver located for this connection and rewriter.
        UUID contextId = UUID.valueOf(contextIdAsString);
        UUID memberId = UUID.valueOf(memberIdAsString);
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, queryRewriter);
        IRow row = new ContextMembersInserter(contextId, memberId);
        rowReceiver.receiveInsert(row);
    }
    
    private void importContextMembers(DataInputStream inputStream, RepositoryQueryRewriter queryRewriter)
            throws TeamRepositoryException {

        try {
            // importData has already consumed the begin marker; this loop reads member records up
            // to the end marker and returns control to importData's loop.
            while (true) {
                String data = inputStream.readUTF();
                if (data.startsWith(END_CONTEXT_MEMBERS)) { // stop importing here
                    return;
                }
                // Same parsing as the pre-RC0 reader: take the text before the newline, split it
                // on commas, and use the first token as the context and the second as the member.
                String contextAndMemberId = data.substring(0, data.indexOf(NEWLINE));
                StringTokenizer tokenizer = new StringTokenizer(contextAndMemberId, COMMA);
                String contextId = tokenizer.nextToken();
                String memberId = tokenizer.nextToken();
                writeContextMember(queryRewriter, contextId, memberId);
            }

        }
        catch (IOException e) {
            throw new TeamRepositoryException("Error reading context member information from tar"); //$NON-NLS-1$
        }
    }
 
    private void importContextURLMapping(DataInputStream inputStream, RepositoryQueryRewriter queryRewriter)
            throws TeamRepositoryException {

        try {
            // Same loop for URL mappings, ending at its own end marker; the first token is the URL
            // and the second is the context UUID.
            while (true) {
                String data = inputStream.readUTF();
                if (data.startsWith(END_CONTEXT_URL_MAPPING)) {
                    return; // stop importing here
                }
                String contextURLAndId = data.substring(0, data.indexOf(NEWLINE));
                StringTokenizer tokenizer = new StringTokenizer(contextURLAndId, COMMA);
                String contextURL = tokenizer.nextToken();
                String contextId = tokenizer.nextToken();
                writeContextURLMapping(queryRewriter, contextURL, contextId);
            }

        }
        catch (IOException e) {
            throw new TeamRepositoryException("Error reading context URL mapping information from tar"); //$NON-NLS-1$
        }
    }
 
    private void writeContextURLMapping(final RepositoryQueryRewriter queryRewriter, final String contextURL, final String contextId) throws TeamRepositoryException {
        IInternalTransactionService internalTransactionService = getInternalTransactionService();
        internalTransactionService.runInTransaction(false, new ConnectionRunnable() {
            public void run(Connection conn) throws TeamRepositoryException {
                doWriteContextURLMapping(conn, queryRewriter, contextURL, contextId);            
            }
        });
    }
    /**
     * Only the context id is parsed into a UUID; the URL is stored as the string read from the
     * stream.
     */
    private void doWriteContextURLMapping(Connection connection, RepositoryQueryRewriter queryRewriter, String contextURL, String contextIdAsString) throws TeamRepositoryException {
        UUID contextId = UUID.valueOf(contextIdAsString);
        IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, queryRewriter);
        IRow row = new ContextURLMappingInserter(contextURL, contextId);
        rowReceiver.receiveInsert(row);
    }
  
    /**
     * The end record is "#" with no newline, which is the exact value importData's equals test
     * looks for.
     */
    private void storeEndOfFileMarker(DataOutputStream outputStream) throws TeamRepositoryException{
        storeStringToOutputStream(outputStream, HASH);
    }
    
    /**
     * Used for version records, markers and the end record; data rows are written directly inside
     * the query loops, where errors take the query-error path.
     */
    private void storeStringToOutputStream(DataOutputStream dataOutputStream, String str) throws TeamRepositoryException {
        try {
            dataOutputStream.writeUTF(str);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Binds parameters at JDBC's 1-based positions. With the empty arrays passed here the loop
     * body never runs, and the statement comes back with nothing bound.
     */
    private PreparedStatement prepareQuery(Connection conn, String sqlQuery, Object[] nonNullParameters) throws InternalRepositoryException {
        PreparedStatement ps;
        try {
            ps = conn.prepareStatement(sqlQuery);
        } catch (SQLException e1) {
            String message = NLS.bind("Error preparing query {0}", sqlQuery, new Object[0]); //$NON-NLS-1$
            throw new InternalRepositoryException(message, e1);
        }
        int i = 0;
        if (nonNullParameters != null) {
            try {
                for (i = 1; i <= nonNullParameters.length; ++i) {
                    Object parameter = nonNullParameters[i-1];
                    ps.setObject(i, parameter);
                }
            }
            catch (SQLException e) {
                // The caller never receives the statement on this path, so it is closed here; i
                // still holds the position that failed, which the message reports.
                closePreparedStatement(ps);
                String message = NLS.bind("Error setting parameter {0} in query {1}", i, new Object[]{sqlQuery}); //$NON-NLS-1$
                throw new InternalRepositoryException(message, e);
            }
        }
        return ps;
    }

    /**
     * Builds the message as a header from Messages.getServerString, the SQL text, then one line
     * per parameter such as "  parameter[0] = x"; with an empty array only the header and the SQL
     * appear.
     */
    private String handleException(Exception e, String query, Object[] parameters) {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getServerString("Error fetching context members")); //$NON-NLS-1$
        sb.append(NEWLINE); 
        sb.append("SQL Statement = "); //$NON-NLS-1$
        sb.append(query);
        for (int i = 0; i < parameters.length; i++) {
            Object object = parameters[i];
            sb.append(NEWLINE);  
            sb.append("  parameter["); //$NON-NLS-1$
            sb.append(i);
            sb.append("] = "); //$NON-NLS-1$
            sb.append(object);
        }
        return sb.toString();
    }
    
    /**
     * An SQLException on close is swallowed, so cleanup in a finally block cannot replace the
     * exception already being thrown.
     */
    private void closeResultSet(ResultSet rs) {
        if (rs != null)
            try {
                rs.close();
            }
            catch (SQLException e) {
                rs = null;
            }
    }
    
    /**
     * Same as closeResultSet: a close failure is swallowed.
     */
    private void closePreparedStatement(PreparedStatement ps) {
        if (ps != null)
            try {
                ps.close();
            }
            catch (SQLException e) {
                ps = null;
            }
    }

    /**
     * Looked up again on every call; export fetches it once per query, while import fetches it
     * once and passes it along.
     */
    private RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException {
        IComponentMetadataProviderManagerService componentMetadataProvider = 
                getService(IComponentMetadataProviderManagerService.class);
        return componentMetadataProvider.getQueryRewriter();
    }
    
    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }

}
