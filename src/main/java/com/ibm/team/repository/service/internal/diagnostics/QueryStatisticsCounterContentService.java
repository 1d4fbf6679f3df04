/*
 * Serves an admin-only HTML console for query statistics collection. perform_GET checks the
 * JazzAdmins permission and builds a base URL for the service, then generateContent picks a page
 * from the path. Start, stop and reset change the collector's state and then show the menu, view
 * prints the collected summary, and any other path shows the menu alone.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.internal.counters.contentservice.CounterContentService;
import com.ibm.team.repository.service.internal.db.util.IQueryStatistics;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QueryStatisticsCounterContentService extends CounterContentService implements IQueryStatisticsCounterContentService
{

  public QueryStatisticsCounterContentService()
  {
    super();
  }


  public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
  {
	IPermissionService permissionService = getService(IPermissionService.class);
	// The permission check runs before the output stream is opened, so a denied request receives
	// only the 403 error.
	try
	{
		// Only Jazz Admin should see this page.
		permissionService.assertPermissionWithMessage("JazzAdmins", Messages.getClientString("QueryStatisticsCounterContentService.ViewQueryStatistics")); //$NON-NLS-1$
	} catch (PermissionDeniedException e)
	{
		ServerHttpUtil.sendError(response, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		return;
	}

	OutputStream oStream = response.getOutputStream();
    PrintWriter pWriter = new PrintWriter(new OutputStreamWriter(oStream, "UTF-8"));

    String hostname = request.getHeader("Host");
    String context = request.getContextPath();
    String scheme = request.getScheme();
    String base = scheme + "://" + hostname + context + "/service/" +
        IQueryStatisticsCounterContentService.class.getName() + '/';

    response.setContentType("text/html;charset=utf-8");

    generateContent(base, uri, pWriter);

    pWriter.close();

  }

    
  protected void generateContent(String base, String uri, PrintWriter pWriter)
  {
    pWriter.println("<html>");
    pWriter.println("<head>");
    pWriter.println("<title>" + getClass().getName() + "</title>");
    // The base element makes the menu's relative ./start, ./stop, ./reset and ./view links resolve
    // under that service path, whatever URI was requested.
    pWriter.println("<base href=\"" + base + "\">");
    pWriter.println("<style type='text/css'>");
    pWriter.println(CounterContentService.cssContent);
    pWriter.println("</style>");
    pWriter.println("</head>");
    pWriter.println("<body>\n");

    // Each action matches with or without a trailing slash; an empty or unknown path falls through
    // to the menu.
    if ("start".equals(uri) || "start/".equals(uri))
    {
      generateStartPage(pWriter);
    }
    else if ("stop".equals(uri) || "stop/".equals(uri))
    {
      generateStopPage(pWriter);
    }
    else if ("reset".equals(uri) || "reset/".equals(uri))
    {
      generateResetPage(pWriter);
    }
    else if ("view".equals(uri) || "view/".equals(uri))
    {
      generateViewPage(pWriter);
    }
    else
    {
      generateMenuPage(pWriter);
    }

    pWriter.println("</body>\n");
    pWriter.println("</html>\n");
  }



  protected void generateStartPage(PrintWriter pWriter)
  {
    // The flag is set through a static call, so the change is not tied to this request.
    QueryStatisticsCollector.setCollectTo(true);
    pWriter.println("<p>Collection Started</p>");
    generateMenuPage(pWriter);
  }



  protected void generateStopPage(PrintWriter pWriter)
  {
    QueryStatisticsCollector.setCollectTo(false);
    pWriter.println("<p>Collection Stopped</p>");
    generateMenuPage(pWriter);
  }



  protected void generateResetPage(PrintWriter pWriter)
  {
    QueryStatisticsCollector.reset();
    pWriter.println("<p>Collection Reset</p>");
    generateMenuPage(pWriter);
  }



  protected void generateMenuPage(PrintWriter pWriter)
  {
    pWriter.println("<p>Menu Page</p>");
    pWriter.println("<a href=\"./start\">Start Collecting Query Stats</a>\n");
    pWriter.println("<br>\n");
    pWriter.println("<a href=\"./stop\">Stop Collecting Query Stats</a>\n");
    pWriter.println("<br>\n");
    pWriter.println("<a href=\"./reset\">Reset Query Stats</a>\n");
    pWriter.println("<br>\n");
    pWriter.println("<a href=\"./view\">Query Stats View</a>\n");
  }



  protected void generateViewPage(PrintWriter pWriter)
  {
    pWriter.println("<p>Query Statistics</p>\n" +
                    "<hr>\n");
    // The summary is written as tab-separated text into an in-memory buffer, then placed in a pre
    // block so its layout survives in the HTML.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
    PrintStream stream = new PrintStream(baos);
    IQueryStatistics aStat = QueryStatisticsCollector.singleton().toStatistics();
    aStat.printSummaryTSV(stream);
    if (stream != null)
    {
      pWriter.println("<pre>\n");
      pWriter.println(baos.toString());
      pWriter.println("</pre><hr>\n");
    }
    // Every action page ends with the menu so the next action can be chosen from it.
    generateMenuPage(pWriter);
  }
}
