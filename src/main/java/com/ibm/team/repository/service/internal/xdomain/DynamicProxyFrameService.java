/*
 * Builds an HTML page on each GET request from a template resource in the
 * com.ibm.team.repository.service bundle and writes it as the response. perform_GET reads the
 * template through createStringFromFile, finds each ${name} placeholder and swaps in text from
 * getReplacement. getReplacement draws on two configuration properties: a comma-separated host
 * list rendered as JavaScript regular expressions, and an enable flag, read through isXIPEnabled,
 * that decides whether a marked section of the page is commented out. A missing template yields a
 * 500 error instead of a page.
 */
package com.ibm.team.repository.service.internal.xdomain;

import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.service.TeamRawService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Path;

public class DynamicProxyFrameService extends TeamRawService implements IDynamicProxyFrameService {
    
    /**
     * Group 1 captures the placeholder name, made of word characters only, so ${xipAllowedHosts}
     * yields xipAllowedHosts while ${a-b} is left untouched.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{(\\w+)\\}");
    
    /**
     * Placeholder names recognised by getReplacement; any other name inside ${...} is replaced
     * with an unknown-identifier marker.
     */
    private static final String FRAGMENTID_WHITELIST           = "xipAllowedHosts";        // $NON-NLS-1$
    private static final String FRAGMENTID_ENABLEMENT_BEGIN    = "xipEnablementBegin";     // $NON-NLS-1$
    private static final String FRAGMENTID_ENABLEMENT_END      = "xipEnablementEnd";       // $NON-NLS-1$

    /**
     * Configuration property keys; the whitelist is read as a string and the enable flag as a
     * Boolean.
     */
    private static final String CONFIG_ENABLE_XDOMAIN          = "service.xdomain.enabled"; //$NON-NLS-1$
    private static final String CONFIG_ALLOWED_XDOMAIN_HOST    = "service.xdomain.whitelist"; //$NON-NLS-1$
    
    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        final URL url = FileLocator.find("com.ibm.team.repository.service", new Path("resources/xip_server.html"), null); //$NON-NLS-1$ //$NON-NLS-2$
        if (url != null) {
            final String template = createStringFromFile(url);
            StringBuilder builder = new StringBuilder(template);
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(template);
            // The matcher walks the unchanged template while edits go into the builder, so delta
            // tracks how far earlier replacements have shifted later offsets.
            int delta = 0;
            while (matcher.find()) {
                if (matcher.groupCount()==1) {
                    String replacement = getReplacement(matcher.group(1));
                    builder.replace(matcher.start()+delta, matcher.end()+delta, replacement.toString());
                    // For example, replacing ${xipEnablementBegin} (21 characters) with <!-- (4
                    // characters) lowers delta by 17.
                    delta += replacement.length() - (matcher.end()-matcher.start());
                }
            }
            response.setContentType("text/html"); //$NON-NLS-1$
            response.setContentLength(builder.length());
            OutputStream outputStream = response.getOutputStream();
            new OutputStreamWriter(outputStream).append(builder).close();
        } else {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can't find the template."); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns the text for one placeholder name; the empty default is what comes back when the
     * whitelist property is unset, or for the section markers when the feature is enabled.
     */
    private String getReplacement(String identifier) {
        String replacement = ""; //$NON-NLS-1$
        if (FRAGMENTID_WHITELIST.equals(identifier)) {
            final String sWhitelist = getStringConfigProperty(CONFIG_ALLOWED_XDOMAIN_HOST);
            if (sWhitelist != null) {
                final StringBuilder sbWhitelist = new StringBuilder();
                // Comma-separated host patterns become JavaScript regex literals joined by ", ".
                // For example, "*.a.b, c" gives "/^(.*\.a\.b)$/, /^(c)$/", matching whole host names.
                for (String host: sWhitelist.split(",")) { //$NON-NLS-1$
                    host = host.trim();
                    if (host.length() > 0) {
                        if (sbWhitelist.length()>0) sbWhitelist.append(", "); //$NON-NLS-1$
                        sbWhitelist.append("/^("); //$NON-NLS-1$
                        for (int i=0;i<host.length();i++) {
                            char ch = host.charAt(i);
                            // Dots and slashes are escaped so a dot matches only itself and a
                            // slash cannot end the regex literal early; for instance a.b becomes
                            // a\.b.
                            if ('.'==ch || '/'==ch) {
                                sbWhitelist.append('\\');
                                sbWhitelist.append(ch);
                            } else if ('*'==ch) {
                                // Glob * becomes .* so it matches any run of characters, including
                                // none.
                                sbWhitelist.append('.').append('*');
                            } else if ('?'==ch) {
                                // Glob ? becomes . so it matches any single character.
                                sbWhitelist.append('.');
                            } else {
                                sbWhitelist.append(ch);
                            }
                        }
                        sbWhitelist.append(")$/"); //$NON-NLS-1$
                    }
                }
                replacement = sbWhitelist.toString();
            }
        } else if (FRAGMENTID_ENABLEMENT_BEGIN.equals(identifier)) {
            // When disabled, the begin and end markers become <!-- and -->, turning everything
            // between them in the template into an HTML comment; when enabled both become empty.
            if (!isXIPEnabled()) replacement = "<!--"; //$NON-NLS-1$
        } else if (FRAGMENTID_ENABLEMENT_END.equals(identifier)) {
            if (!isXIPEnabled()) replacement = "-->"; //$NON-NLS-1$
        } else {
            replacement = "[UNKNOWN IDENTIFIER]"; //$NON-NLS-1$
        }
        return replacement;
    }

    /**
     * An unset property counts as disabled; only an explicit true enables.
     */
    private boolean isXIPEnabled() {
        final Boolean bEnabled = getBooleanConfigProperty(CONFIG_ENABLE_XDOMAIN);
        if (bEnabled!=null && bEnabled.booleanValue()) return true; 
        return false;
    }

    /**
     * Reads the whole resource into a string in 500-character chunks, decoding with the
     * connection's reported content encoding or UTF-8 when none is given, and closes the stream
     * even if reading throws.
     */
    private static String createStringFromFile(URL urlToFile) throws IOException {
        final URLConnection urlc = urlToFile.openConnection();
        final InputStream inputStream = urlc.getInputStream();
        try {
            String encoding = urlc.getContentEncoding();
            if (encoding==null) {
                encoding = "UTF-8"; //$NON-NLS-1$
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, encoding));
            StringBuilder sb = new StringBuilder();
            char[] sbuf = new char[500];
            int numRead;
            while ((numRead = br.read(sbuf)) != -1) {
                sb.append(sbuf, 0, numRead);
            }
            return sb.toString();
        } finally {
            inputStream.close();
        }
    }

}
