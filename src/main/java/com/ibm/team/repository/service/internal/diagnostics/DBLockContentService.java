/*
 * Serves an HTML page showing the database lock status. perform_GET wraps the response stream in a
 * UTF-8 writer, and generateContent asks the lock status service for its text and prints it inside
 * a pre block. If that call throws a TeamRepositoryException, the stack trace is printed there
 * instead.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterContentService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBLockContentService extends CounterContentService implements IDBLockContentService{

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		OutputStream oStream = response.getOutputStream();
		PrintWriter pWriter = new PrintWriter(new OutputStreamWriter(oStream, "UTF-8"));
		

		response.setContentType("text/html;charset=utf-8");

		generateContent(uri, pWriter);

		// Closing flushes the buffered writer; without it the page may never reach the response.
		pWriter.close();

	}
	    
	protected void generateContent(String uri, PrintWriter pWriter)
	{
		// Get the DBLockService.
		IFetchDBLockStatusService dbLockService = getService(IFetchDBLockStatusService.class);
		pWriter.println("<html>");
		pWriter.println("<head>");
		pWriter.println("<title>" + getClass().getName() + "</title>");
		pWriter.println("<style type='text/css'>");
		pWriter.println(CounterContentService.cssContent);
		pWriter.println("</style>");
		pWriter.println("</head>");
		pWriter.println("<body>\n");
		pWriter.println("<pre>\n");
		try
		{
			String lockStatus = dbLockService.fetchDBLockStatus();
			pWriter.println(lockStatus);
		} catch (TeamRepositoryException e)
		{
			e.printStackTrace(pWriter);
		} finally
		{
			// The finally block closes the pre element whether the status text or a stack trace
			// was written.
			pWriter.println("</pre>\n");
		}
		
		pWriter.println("</body>\n");
		pWriter.println("</html>\n");
	}
}
