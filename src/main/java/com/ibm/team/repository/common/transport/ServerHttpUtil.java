package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.ContentNotFound;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.PermissionNotGrantedException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerHttpUtil extends HttpUtil
{
    /* Returns true if caching is enabled on the server by default. */
    public static boolean proxyCachingEnabled()
    {
        return _proxyCachingEnabled;
    }

    /*
    * Returns cache timeout enabled on the server by default.
    * -1 means timeout is disabled.
    */
    public static int maxAgeDefault()
    {
        return _maxageDefault;
    }

    /*
    * If an item is modifiable then the default behavior is for any
    * proxy caches to have to resubmit a get to check if the item is
    * stale. If this behavior is not conducive to performance then add a
    * cache control property such as:
    *
    * "com.ibm.team.repository.service.internal.cache-control._com.ibm.team.rtc.agent"
    *
    * The items default is "proxy-revalidate"
    *
    * Set the header value to "" (an empty String) in order to turn proxy caching
    * off for a given item.
    */
    public static void setCacheResponseHeaders(HttpServletResponse response,
            IItem item)
    {
        setCacheResponseHeaders(response, item, false);
    }

    public static void setCacheResponseHeaders(HttpServletResponse response,
            IItem item, boolean neverExpires)
    {
        if(response == null)
            throw new IllegalArgumentException("response must not be null");
        if(item == null)
            throw new IllegalArgumentException("item must not be null");
        // Both validators, ETag and Last-Modified, are set before Cache-Control, so conditional
        // requests work even when Cache-Control is suppressed.
        setETagHeader(response, TransportUtil.eTagFor(item));
        setLastModified(response, item);
        String cacheValue = null;
        if(neverExpires) {
            cacheValue = neverExpiresCacheControlValue();
        }
        else
            cacheValue = cacheControlValue(item.getItemType());

        // Setting the matching property to an empty string suppresses Cache-Control for that type.
        // ETag and Last-Modified are still set above.
        if(cacheValue != null && cacheValue.length() != 0)
            response.setHeader("Cache-Control", cacheValue);
        }


    public static void setCacheResponseHeaders(HttpServletResponse response,
                                               IVirtual item) {
        if(response == null)
            throw new IllegalArgumentException("response must not be null");
        if(item == null)
            throw new IllegalArgumentException("item must not be null");
        // Virtual items have no modification time, so no Last-Modified header is set for them.
        setETagHeader(response, item.getEtag());

        String cacheValue = cacheControlValue(item.getVirtualType());
        if(cacheValue != null && cacheValue.length() != 0)
            response.setHeader("Cache-Control", cacheValue);
    }

    public static void setLastModified(HttpServletResponse response,
                                       IItem item)
    {
        if(response == null)
            throw new IllegalArgumentException("response must not be null");
        if(item == null)
            throw new IllegalArgumentException("item must not be null");
        response.setHeader("Last-Modified",
                           DateUtils.formatTimeRFC822(item.modified()));
    }

    public static void setETagHeader(HttpServletResponse response,
                                     String eTag)
    {
        if(response == null)
            throw new IllegalArgumentException("response must not be null");
        // A null tag leaves the ETag header unset rather than sending an empty one.
        if(eTag == null)
            return;
        /*
          * Strip any surrounding quotes, then put the double quotes around the tag.
          */
        eTag = stripQuotes(eTag);
        // An input of "\"\"" comes back from stripQuotes as null. It is turned into an empty tag
        // here so the header is still sent, as a bare pair of quotes. "abc" and "\"abc\"" both
        // produce "\"abc\"".
        if(eTag == null)
            eTag = new String();
        response.setHeader("ETag", String.format("\"%s\"", eTag));
    }

    public static void cacheNeverExpires(HttpServletResponse response)
    {
        if(response == null)
            throw new IllegalArgumentException("response must not be null");
        cacheNeverExpires(response, false);
    }

    public static void cacheNeverExpires(HttpServletResponse response, boolean cachePrivate)
    {
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        response.setHeader("Cache-Control", neverExpiresCacheControlValue(cachePrivate));
    }

    public static void noCache(HttpServletResponse response)
    {
        // The value replaces any Cache-Control header that was set earlier on this response.
        response.setHeader("Cache-Control", "no-cache");
    }

    public static void privateCache(HttpServletResponse response)
    {
        response.setHeader("Cache-Control", "private");
    }

    /**
     * The static property values are read once, when the class loads. Later property changes need
     * a restart to take effect.
     */
    private static final int _maxageDefault =
    RepositoryServiceProperties.INSTANCE.getIntegerProperty("com.ibm.team.repository.service.internal.proxyCaching.maxage.default", -1);

    private static final String _CacheControlPropPrefix =
            "com.ibm.team.repository.service.internal.cache-control.";

    private static final String _CacheControl_default =
            _CacheControlPropPrefix + "default";

    private static String cacheControlValue(IType type)
    {
        if(type == null)
            throw new IllegalArgumentException("item must not be null");
        /* Look for an explicit value for this item type. */
        String headerValue = cacheControlProperty(type);
        // Any value found in the properties is used as is, even an empty one. The built-in string
        // below applies only when no property matches at all.
        if(headerValue != null)
            return headerValue;
        /*
         * Otherwise use: public, proxy-revalidate, s-maxage=<default maxage>
        */
        String value =  String.format("%s, %s, %s=%d",
                              "public", "proxy-revalidate", "s-maxage",
                              _maxageDefault);
        return value;
    }

    public static String neverExpiresCacheControlValue() {
        return neverExpiresCacheControlValue(false);
    }

    public static String neverExpiresCacheControlValue(boolean cachePrivate) {
        // 3600 * 24 * 30 * 12 = 31,104,000 seconds, which is twelve 30-day months (360 days). It
        // fits easily in an int.
        String value =  String.format("%s, %s, %s=%d",
                                   cachePrivate ? "private" : "public", "proxy-revalidate", "s-maxage",
                                   3600 * 24 * 30 * 12);
        return value;
    }

    private static String cacheControlProperty(IType type)
    {
        if(type == null)
            throw new IllegalArgumentException("type must not be null");
        String prop = null;
        String propValue = null;
          /* Look for the property using the "friendly" type name. */
        prop =
            new StringBuilder(_CacheControlPropPrefix).
            append(ItemUtil.typeToName(type)).toString();
        propValue = RepositoryServiceProperties.INSTANCE.getProperty(prop);
        if(propValue != null)
            return propValue;
       /*
        * Look for the property using the internal type name.
       */
        prop =
            new StringBuilder(_CacheControlPropPrefix).
            append(type.getName()).toString();
        propValue = RepositoryServiceProperties.INSTANCE.getProperty(prop);
        if(propValue != null)
            return propValue;
        /*
          * Look for the default cache control property.
          */
          prop = _CacheControl_default;
          propValue = RepositoryServiceProperties.INSTANCE.getProperty(prop);
          if(propValue != null)
              return propValue;

        return null;
    }

    /*
    * Return a Cache-Control header value using the passed in maxage or null if none.
    */
    public static String cacheControlHeaderValue(int maxage) {
        // Only -1 means no header. Any other value, including 0 or a negative, is formatted into
        // s-maxage.
        if(maxage == -1)
            return null;
        String defaultValue = String.format("%s, %s, %s=%d",
            "public", "proxy-revalidate", "s-maxage",
            maxage);
        // If the shared default property is set, it overrides the maxage passed in.
        String value =  RepositoryServiceProperties.INSTANCE.getProperty(_CacheControl_default, defaultValue);
        return value;
    }

    /*
     * ETag methods
     */
    public static boolean eTagsMatch(IItemHandle handle, String etag)
    {
        if((handle == null) || (etag == null))
            return false;
        /* Remove any quotes around the eTag string. */
        return eTagsMatch(stripQuotes(TransportUtil.eTagFor(handle)), stripQuotes(etag));
    }

    public static boolean eTagsMatch(String lhs, String rhs)
    {
        if((lhs == null) || (rhs == null))
            return false;
        // Comparison is exact and case-sensitive. A missing tag on either side never matches.
        return lhs.equals(rhs);
    }

    public static boolean eTagsMatch(HttpServletRequest request, String header, String etag)
    {
        return eTagsMatch(getETag(request, header), stripQuotes(etag));
    }

    /* Get the eTag string form the given header sans the quotes. */
    public static String getETag(HttpServletRequest request, String header)
    {
        // A missing header gives null, so eTagsMatch with it is false.
        String etag = request.getHeader(header);
        return stripQuotes(etag);
    }

    private static String stripQuotes(String value)
    {
        if(value == null)
            return null;
        // A value that is only a pair of quotes becomes null, not an empty string. Unquoted values
        // are returned unchanged, and only one surrounding pair is removed.
        if((value.startsWith("\"")) && (value.endsWith("\""))) {
            if(value.length() == 2)
                return null;
            value = value.substring(1, value.length()-1);
        }
        return value;
    }

    /*
     * Mapping between repository exception types and Http status codes.
     */
    public static int toHttpStatusCode(TeamRepositoryException e)
    {
        // Repository exceptions that are not listed below map to 400. ContentNotFound and
        // ItemNotFoundException both give 404.
        int statCode = HttpServletResponse.SC_BAD_REQUEST;
        if(e instanceof ContentNotFound)
            statCode = HttpServletResponse.SC_NOT_FOUND;
        else if(e instanceof InternalRepositoryException)
            statCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        else if(e instanceof ItemNotFoundException)
            statCode = HttpServletResponse.SC_NOT_FOUND;
        else if(e instanceof LoginFailureException)
            statCode = HttpServletResponse.SC_UNAUTHORIZED;
        else if(e instanceof NotLoggedInException)
            statCode = HttpServletResponse.SC_UNAUTHORIZED;
        else if(e instanceof PermissionDeniedException)
            statCode = HttpServletResponse.SC_FORBIDDEN;
        else if(e instanceof PermissionNotGrantedException)
            statCode = HttpServletResponse.SC_UNAUTHORIZED;
        else if(e instanceof QueryExpiredException)
            statCode = HttpServletResponse.SC_GONE;
        else if(e instanceof StaleDataException)
            statCode = HttpServletResponse.SC_CONFLICT;

        return statCode;
    }

    /*
     * Mapping between runtime exception types and Http status codes.
     */
    public static int toHttpStatusCode(Throwable e){
        if(e instanceof TeamRepositoryException)
            return toHttpStatusCode((TeamRepositoryException)e);
        /*
         * Use the cause, if any, in place of the outer exception.
         */
        Throwable cause = e.getCause();
        // Only one level is unwrapped. The cause replaces the outer exception for the checks
        // below, but it is not tested against TeamRepositoryException.
        if(cause != null)
            e = cause;

        // Any exception not listed below maps to 500.
        int statCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        if(e instanceof UnsupportedOperationException)
            statCode = HttpServletResponse.SC_NOT_IMPLEMENTED;
        else if(e instanceof IllegalArgumentException)
            statCode = HttpServletResponse.SC_BAD_REQUEST;
        else if(e instanceof URISyntaxException)
            statCode = HttpServletResponse.SC_BAD_REQUEST;
        else if(e instanceof UnacceptableMediaException)
            statCode = HttpServletResponse.SC_NOT_ACCEPTABLE;
        else if(e instanceof BadRequestException)
            statCode = HttpServletResponse.SC_BAD_REQUEST;

        return statCode;
    }

    /*
     * Make a new exception of the same type as the passed in exception,
     * by passing msg to the constructor along with the cause.
     * If there isn't a constructor that takes the string and a throwable as
     * parameters, then try to find one that just takes the string as a single
     * parameter.  If neither exists, or the new exception cannot be created,
     * then just return the original exception.
     */
    public static Exception cloneException(Exception exception, String msg)
    {
        if(exception == null)
            throw new IllegalArgumentException("exception must not be null");
        // A null message is replaced with an empty one, so the reflective constructors always
        // receive a String.
        if(msg == null)
            msg = new String();
        Class<? extends Exception> exceptionClass = exception.getClass();
        Constructor<? extends Exception> exceptionConstructor = null;
        Object[] exceptionArgs = (Object[])null;
        /* Look for a constructor that takes a string and a throwable as arguments. */
       try
       {
          exceptionConstructor = exceptionClass.getConstructor(String.class, Throwable.class);
          // The new exception gets the original's cause, not the original itself, so the original
          // is not part of the new chain.
          exceptionArgs = new Object[] {msg, exception.getCause() };
       }
       catch (NoSuchMethodException nsme) { }

       /* Else look for a constructor that takes a string as its only argument. */
       if(exceptionConstructor == null)
       {
           try
           {
               exceptionConstructor = exceptionClass.getConstructor(String.class);
               exceptionArgs = new Object[] {msg};
           }
           catch (NoSuchMethodException nsme) { }
       }

       if(exceptionConstructor == null)
           return exception;

       Exception throwable = null;
       try
       {
           /* Create an instance with the message. */
           throwable = (Exception) exceptionConstructor.newInstance(exceptionArgs);
           /* Try to make the stack trace match of the original execption. */
           throwable.setStackTrace(exception.getStackTrace());
           return throwable;
       }
       catch (IllegalArgumentException iae) { }
       catch (InstantiationException ie) { }
       catch (IllegalAccessException iae) { }
       catch (InvocationTargetException ite) { }

       // Any failure in reflection or construction falls back to returning the original exception
       // unchanged. The caller's message is then lost.
       return exception;
    }

    /*
     * MediaType methods
     */

    /*
     * Get the media type that the client has requested.  The value of the query parameter
     * "_mediaType" takes precedence over any "Accept" headers.
     * @return - the best match among the "Accept" headers.
     *           or MediaType.UNKNOWN if none of the requested types was recognized.
     *           or MediaType.ANY if there is no "Accept" header in the request.
     */
    public static HttpUtil.MediaType getRequestedRepresentation(HttpServletRequest request)
    {
        if(request == null)
            throw new IllegalArgumentException("request must not be null");
        /* Check the query string first */
        HttpUtil.MediaType mType = getMediaTypeFromQuery(request);
        // A "_mediaType" value is only used if it parses to a known type. Otherwise the Accept
        // headers decide.
        if(mType != null)
            return mType;
        Enumeration headers = request.getHeaders("Accept");
        /* if there isn't any Accept header then anything goes */
        if(!headers.hasMoreElements())
            return HttpUtil.MediaType.ANY;
        return getMediaType(headers);
    }

    @SuppressWarnings("unchecked")
    private static HttpUtil.MediaType getMediaTypeFromQuery(HttpServletRequest request) {
        Map<String, String[]> queryParms = request.getParameterMap();
        if(queryParms != null)
        {
              String[] headers =
                  queryParms.get("_mediaType");
              // Only the first "_mediaType" value is considered.
              if((headers != null) && (headers.length != 0))
              {
                  HttpUtil.MediaType mType = HttpUtil.MediaType.fromString(headers[0]);
                  if(mType != null)
                      return mType;
              }
        }
        return null;
    }

    /*
     * Is the passed in mediaType one of the requested representations?
     */
    public static boolean isRequestedRepresentation(HttpServletRequest request,
                                                    HttpUtil.MediaType mType)
    {
        /* Ask if the type was unspecified, but that doesn't make any sense. */
        if(mType == null)
            return true;
        HttpUtil.MediaType requestedType = getMediaTypeFromQuery(request);
        if(requestedType != null && requestedType.equals(mType))
            return true;
        Enumeration headers = request.getHeaders("Accept");
        while (headers.hasMoreElements()) {
            /* Parse each header into its values. */
            Collection<String> values = HttpUtil.splitHashRuleHeader((String)headers.nextElement());
            Iterator<String> vals = values.iterator();
            while (vals.hasNext()) {
                requestedType =
                    HttpUtil.MediaType.fromString((String)vals.next());
                if(requestedType == null)
                    continue;
                // A true result comes from an Accept token that parses to mType itself or to
                // the ANY wildcard. Tokens that do not parse are skipped.
                switch(requestedType){
                    case ANY:
                    case HTML:
                    case JSON:
                    case APP:
                    case RSS:
                    case XHTML:
                    case XML:
                    case TEXT:
                    case TEXT_PLAIN:
                    case FORM_URLENCODED:
                        if(requestedType == HttpUtil.MediaType.ANY || requestedType.equals(mType))
                            return true;
                }
            }
        }
        return false;
    }

  /*
     * Get the media type (json, xml, etc.) of the entity that the client provided in the
     * request.
     * @return - the best match among the Content-Type headers.
     *           or MediaType.UNKNOWN if none of them was recognized.
     *           or MediaType.ANY if there is no Content-Type header in the request.
     */
    public static HttpUtil.MediaType getEntityContentType(HttpServletRequest request)
    {
        if(request == null)
            throw new IllegalArgumentException("request must not be null");
        Enumeration headers = request.getHeaders("Content-Type");
        // With no Content-Type header the entity type is treated as ANY, not UNKNOWN.
        if(!headers.hasMoreElements())
            return HttpUtil.MediaType.ANY;
        return getMediaType(headers);
      }

     /**
      * Request a particular type and charset for the response data.
      * @param mimeType - the content type for the response.
      * @param charset - the encoding requested.
      * @param response - the underlying response for the client.
      * @throws IOException
      */
     public static void setContentType(HttpUtil.MediaType mimeType,
                                       HttpUtil.CharsetEncoding charset,
                                       HttpServletResponse response)
                   throws IOException
     {
         if(mimeType == null)
             throw new IllegalArgumentException("mType must not be null");
         if(charset == null)
             throw new IllegalArgumentException("charSet must not be null");
         if(response == null)
             throw new IllegalArgumentException("response must not be null");
         // UNKNOWN cannot become a content type, so it is rejected as unacceptable.
         if(mimeType == HttpUtil.MediaType.UNKNOWN)
           throw new UnacceptableMediaException(Messages.getServerString("ServerHttpUtil.UnsupportedMediaTypeSpecifiedInRequest"));
         String contentType;

            contentType = HttpUtil.contentTypeHeader(mimeType.toString(),
                                                     charset.toString());

         response.setContentType(contentType);
    }

     /* Use the "_asText" query parameter if present.  Otherwise look for the
      * "_mediaType" query parameter, and if not found try the "Accept" headers.
      * The charset is set using the return value from getCharset(request).
      * @throws IOException
      */
     public static void setContentType(HttpServletRequest request,
                                       HttpServletResponse response)
                   throws IOException
     {
         setContentType(request, response, null);
     }
     public static void setContentType(HttpServletRequest request,
                                       HttpServletResponse response,
                                       HttpUtil.MediaType defaultMediaType)
                   throws IOException
     {
         HttpUtil.MediaType mimeType = null;

         @SuppressWarnings("unchecked")
         Map<String, String[]> queryParms = request.getParameterMap();
         if(queryParms != null)
         {
               String[] headers = queryParms.get("_asText");
               // Any "_asText" value, even an empty one, forces text/plain and overrides both
               // "_mediaType" and Accept.
               if((headers != null) && (headers.length != 0))
                   mimeType = HttpUtil.MediaType.TEXT_PLAIN;
         }

         if(mimeType == null)
         {
            /* Use the requested representation, falling back to the default type */
            mimeType = getRequestedRepresentation(request);
            // ANY is replaced by the default only when a default is given. With no default, ANY
            // itself is passed on as the content type.
            if(mimeType == HttpUtil.MediaType.ANY && defaultMediaType != null) {
                if (defaultMediaType == HttpUtil.MediaType.UNKNOWN)
                    throw new UnacceptableMediaException(Messages.getServerString("ServerHttpUtil.UnsupportedMediaTypeSpecifiedInRequest"));
                mimeType = defaultMediaType;
            } else if (mimeType == HttpUtil.MediaType.UNKNOWN) {
                // An unrecognised request is an error unless there is a usable default to fall
                // back to.
                if (defaultMediaType == null || defaultMediaType == HttpUtil.MediaType.UNKNOWN)
                    throw new UnacceptableMediaException(Messages.getServerString("ServerHttpUtil.UnsupportedMediaTypeSpecifiedInRequest"));
                mimeType = defaultMediaType;
            }
         }

         HttpUtil.CharsetEncoding charset = getCharset(request);

         setContentType(mimeType, charset, response);
     }

     public static HttpUtil.MediaType getMediaType(Enumeration headers)
     {
         if(headers == null)
             throw new IllegalArgumentException("headers must not be null");
         // An empty enumeration is rejected here, so callers check hasMoreElements first and
         // return ANY themselves.
         if(!headers.hasMoreElements())
             throw new IllegalArgumentException("headers must not be empty");
         boolean isJson = false;
         boolean isApp = false;
         boolean isXml = false;
         boolean isText = false;
         boolean isTextPlain = false;
         boolean isAny = false;
         while (headers.hasMoreElements())
         {
             /* Parse each accept header, for each token listed in it's value. */
             String header = (String)headers.nextElement();
             Collection<String> values = HttpUtil.splitHashRuleHeader(header);
             Iterator<String> vals = values.iterator();
             while (vals.hasNext()) {
                 String value = (String)vals.next();
                 // For each token the first matching prefix wins, so the order of these checks
                 // matters whenever one type's string is a prefix of another's. Quality values are
                 // ignored because startsWith only looks at the leading text.
                 if(value.startsWith(HttpUtil.MediaType.JSON.toString()))
                     isJson = true;
                 else if(value.startsWith(HttpUtil.MediaType.APP.toString()))
                     isApp = true;
                 else if(value.startsWith(HttpUtil.MediaType.XML.toString()))
                     isXml = true;
                 else if(value.startsWith(HttpUtil.MediaType.TEXT.toString()))
                     isText = true;
                 else if(value.startsWith(HttpUtil.MediaType.TEXT_PLAIN.toString()))
                     isTextPlain = true;
                 else if(value.startsWith(HttpUtil.MediaType.ANY.toString()))
                     isAny = true;
             }
         }
         // The result depends only on which kinds were seen, not on their order or q-values. The
         // precedence is JSON, APP, XML, TEXT, TEXT_PLAIN, then ANY. If nothing is recognised the
         // result is UNKNOWN.
         if(isJson)
             return HttpUtil.MediaType.JSON;
         if(isApp)
             return HttpUtil.MediaType.APP;
         if(isXml)
             return HttpUtil.MediaType.XML;
         if(isText)
             return HttpUtil.MediaType.TEXT;
         if(isTextPlain)
             return HttpUtil.MediaType.TEXT_PLAIN;
         if(isAny)
             return HttpUtil.MediaType.ANY;

         return HttpUtil.MediaType.UNKNOWN;
     }

     /* Return the charset encoding parsed out of the request.
      * The "_charEncoding" query parameter takes precedence over the Accept-Charset
      * headers; utf8 is used when neither is set or when any charset is accepted.
      */
     @SuppressWarnings("unchecked")
    public static HttpUtil.CharsetEncoding getCharset(HttpServletRequest request)
     {
         if(request == null)
             throw new IllegalArgumentException("request must not be null");

         /* Check the query string first. */
         Map<String, String[]> queryParms = request.getParameterMap();
         if(queryParms != null)
         {
               String[] headers =
                   queryParms.get("_charEncoding");
               if((headers != null) && (headers.length != 0))
               {
                   // StringTokenizer is an Enumeration<Object>, so the parameter value is split on
                   // whitespace and each piece goes through the same header parsing as an
                   // Accept-Charset header. Only the first "_charEncoding" value is used.
                   StringTokenizer st = new StringTokenizer(headers[0]);
                   HttpUtil.CharsetEncoding encoding = getBestEncoding(st);
                   // A wildcard is never passed on, because the response needs one concrete
                   // charset. The same mapping is done for the header path below.
                   if(encoding == HttpUtil.CharsetEncoding.ANY)
                        encoding = HttpUtil.CharsetEncoding.UTF8;
                   return encoding;
               }
         }
         Enumeration headers = request.getHeaders("Accept-Charset");
         // With no "_charEncoding" parameter and no Accept-Charset header, the charset is utf8.
         if(!headers.hasMoreElements())
             return HttpUtil.CharsetEncoding.UTF8;
         /* Parse each header, for each value listed in it's value. */
         HttpUtil.CharsetEncoding encoding = getBestEncoding(headers);
         if(encoding == HttpUtil.CharsetEncoding.ANY)
             encoding = HttpUtil.CharsetEncoding.UTF8;
         return encoding;
     }

     /*
      * Return the contentencoding parsed out of the request.
      */
     public static String getContentEncoding(HttpServletRequest request){
         if(request == null)
             throw new IllegalArgumentException("request must not be null");
         String header =
             request.getHeader("Content-Type");
         return getContentEncoding(header);
     }
     /*
      * Return the contentencoding parsed out of the string.
      */
     public static String getContentEncoding(String contentTypeHeader){
         if(contentTypeHeader == null)
             return null;
         /* The encoding is in "<MediaType>; charset=<encoding>" */
         int ndx = contentTypeHeader.indexOf("charset=");
         if(ndx == -1)
             return null;
         // This skips past "charset=" (8 characters). For "text/html; charset=utf-8" it returns
         // "utf-8". Everything after the '=' is returned unchanged, including any later
         // parameters. A header that ends right after "charset=" gives null.
         int encodingNdx = ndx + "charset".length() + 1;
         if(encodingNdx == contentTypeHeader.length())
             return null;
         return contentTypeHeader.substring(encodingNdx);
     }

     /*
     * Serialize the exception as json, and set the response code using the passed in
     * status, or using the exception if no status is given.
     */
     public static void serializeError(HttpServletRequest request,
                                          HttpServletResponse response,
                                          String repoUri,
                                          Throwable ex)
         throws IOException
     {
         serializeError(request, response, repoUri, ex, null);
     }

    public static void serializeError(HttpServletRequest request,
                                         HttpServletResponse response,
                                         String repoUri,
                                         int status,
                                         String msg)
        throws IOException
    {
         serializeError(request, response, repoUri, new Exception(msg), Integer.valueOf(status));
     }

     public static void serializeError(HttpServletRequest request,
                                          HttpServletResponse response,
                                          String repoUri,
                                          Throwable ex,
                                          Integer status)
         throws IOException
     {
         if(request == null)
             throw new IllegalArgumentException("request must not be null");
         if(response == null)
             throw new IllegalArgumentException("response must not be null");
         if(repoUri == null)
             throw new IllegalArgumentException("repoUri must not be null");
         if(ex == null)
             throw new IllegalArgumentException("ex must not be null");

         // The first content type is chosen with TEXT_PLAIN as the fallback, so a request whose
         // Accept header is wildcard-only or unrecognised does not throw here, before the status
         // has been set.
         setContentType(request, response, HttpUtil.MediaType.TEXT_PLAIN);

         HttpUtil.MediaType mimeType = getRequestedRepresentation(request);
         HttpUtil.CharsetEncoding charset = getCharset(request);

        // An explicit status wins. Otherwise it is derived from the exception using the same
        // mapping that callers use.
        Integer errorCode = (status != null) ? status : new Integer(toHttpStatusCode(ex));
        response.setStatus(errorCode.intValue());

         OutputStream oStream = new BufferedOutputStream(response.getOutputStream());
         try{

         /* Try to reset the content type to one that can handle exceptions - json */
         if(mimeType == HttpUtil.MediaType.JSON)
             setContentType(HttpUtil.MediaType.JSON, charset, response);
         else
             setContentType(HttpUtil.MediaType.TEXT_PLAIN, charset, response);
             ISerializer2 serializer =
                       ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, repoUri, prettyPrintRequested(request), null);
             Writer writer = HttpUtil.createWriter(oStream, charset);
            serializer.serializeException(ex, errorCode.intValue(), writer);
            writer.close();
         }
         catch (Throwable e)
         {
             /* If there is a socket problem then the client is already gone
              * so there's nowhere to report the error.
              */
             Throwable e1 = e;
             boolean wasCausedBySocketException = false;
             Throwable top = e1;  // save the top exception so we can report it in a log
             // The whole cause chain is walked. A SocketException anywhere in it means the client
             // has gone, so nothing is logged and no error response is attempted.
             while (e1 != null)
             {
                 if (e1 instanceof SocketException)
                 {
                     wasCausedBySocketException = true;
                 	break;
                 }
                 e1 = e1.getCause();
             }
             if (!wasCausedBySocketException)
             {
                 /* Log this error since there may be an error in how the
                  * errors are repoted over HTTP.
                  */
            	 if (!(top instanceof UnsupportedOperationException)) {
            		 /* Unsupported operation exceptions are not logged */
            		 logger.warn(Messages.getServerString("ServerHttpUtil.ExceptionMarshallingError"), top);
            	 }
                 // sendError cannot be used once headers have been written, so it is skipped when
                 // part of the response is already out.
                 if(!response.isCommitted())
                     sendError(response, errorCode.intValue(), ex.getMessage());
             }
            /* Fall through to end method. */
         }
         // These run after both success and a failed serialization, so the buffer is pushed out in
         // either case.
         oStream.flush();
        oStream.close();
         response.flushBuffer();
     }

     public static void sendError(HttpServletResponse response,
                                 int code)
         throws IOException
    {
        sendError(response, code, null);
    }

    public static void sendError(HttpServletResponse response,
            int code,
            String message)
    {
        // A committed or null response makes this a no-op, so it is safe to call at the end of
        // error handling.
        if((response == null) || response.isCommitted())
            return;
        try {
        	// MimeUtility encodes a message containing non-ASCII characters as a UTF-8
        	// encoded-word, so it can travel in the status line. Plain ASCII passes through
        	// unchanged.
        	final String encodedMessage = (message == null) ? null : MimeUtility.encodeText(message, "utf-8", null);
        	response.sendError(code, encodedMessage);
        	response.flushBuffer();
        } catch(IOException e){
			logger.warn(String
					.format("Error setting response code and message: \"%s\"",
							e.getMessage()));
        }
    }

     @SuppressWarnings("unchecked")
    public static boolean prettyPrintRequested(HttpServletRequest request)
     {
         if(request == null)
             throw new IllegalArgumentException("request must not be null");
         boolean prettyPrint = false;
         Map<String, String[]> queryParms = request.getParameterMap();
         // Only the presence of "_prettyPrint" matters. Any value, including "false" or an empty
         // string, turns it on.
         if(queryParms != null && !queryParms.isEmpty())
         {
             String[] values = queryParms.get("_prettyPrint");
             if(values != null)
                 prettyPrint = true;
         }
         return prettyPrint;
     }

     private static HttpUtil.CharsetEncoding getBestEncoding(Enumeration<Object> headers)
     {
         boolean isUtf8 = false;
         boolean isAny = false;
         String utf8 = HttpUtil.CharsetEncoding.UTF8.toString();
         String any = HttpUtil.CharsetEncoding.ANY.toString();
         
         while (headers.hasMoreElements())
         {
             // Each token is matched as a case-insensitive prefix, so a token that starts with the
             // UTF8 or ANY name is counted even when a quality value follows it.
             String header = (String)headers.nextElement();
             Collection<String> values = HttpUtil.splitHashRuleHeader(header);
             Iterator<String> vals = values.iterator();
             while (vals.hasNext()) {
                 String value = (String)vals.next();
                 if(value.regionMatches(true,
                                        0,
                                        utf8,
                                        0,
                                        utf8.length())) {
                     isUtf8 = true;
                 }
                 /* Treat as utf8. */
                 else if(value.regionMatches(true,
                                        0,
                                        any,
                                        0,
                                        any.length()))
                     isAny = true;
             }
         }
         // ANY outranks UTF8 whatever order or quality values the tokens had. Callers turn ANY
         // into UTF8, so either way the result is UTF8.
         if(isAny)
             return HttpUtil.CharsetEncoding.ANY;
         if(isUtf8)
             return HttpUtil.CharsetEncoding.UTF8;

         /* If none of the encodings match the requested utf8 then return the default one:
          * ISO8859
          */
         return HttpUtil.CharsetEncoding.ISO8859;
     }

     private static final Log logger = LogFactory.getLog(ServerHttpUtil.class);

     private static final boolean _proxyCachingEnabled =
            RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.enableProxyCaching");

}
