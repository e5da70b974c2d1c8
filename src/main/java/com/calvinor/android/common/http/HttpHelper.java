/*
 * Wraps one shared, thread-safe HTTP client behind a lazily built singleton, configured with
 * 30-second connect and read timeouts, HTTP/1.1, at most 10 connections per route, and looser
 * redirect handling. getInstance builds it from a Context, adding default identification headers.
 * requestString and getBytes each call configureProxy first, then issue a GET with a fallback
 * User-Agent and return null on any non-200 status or failure. The proxy choice is stored in the
 * client-wide params, so each request overwrites it for every caller. readEntity decodes text
 * bodies, and two static helpers percent-encode strings.
 */
package com.calvinor.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.StreamUtils;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.TrustStrategy;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectStrategy;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpHelper {
	
	/**
	 * volatile is what lets the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile HttpHelper instance = null;
	
	/**
	 * One client serves every request; its params also carry the proxy route that configureProxy
	 * rewrites before each call.
	 */
	private AbstractHttpClient client;
	/**
	 * When true, requestString logs non-200 statuses and exceptions under the tag "vkit".
	 */
	private boolean debug;
	/**
	 * Holds the application context, so the singleton never keeps a shorter-lived context such as
	 * an Activity.
	 */
	private Context context;
	/**
	 * Sent only by requestString, and only when its ext flag is true.
	 */
	private Map<String, String> defaultHeaders;
	
	private HttpHelper(){
		HttpParams params = new BasicHttpParams();
        // Pooled connections are reused without first being checked for staleness.
        params.setBooleanParameter("http.connection.stalecheck", false);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        // Caps pooled connections to any single host route at 10 across all threads sharing the
        // client.
        cz.msebera.android.httpclient.conn.params.ConnManagerParams.setMaxConnectionsPerRoute(params, new cz.msebera.android.httpclient.conn.params.ConnPerRouteBean(10));
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new cz.msebera.android.httpclient.conn.scheme.Scheme("http", 80, new cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory()));
        cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory sslSocketFactory = null;
		try {
			sslSocketFactory = new cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory((TrustStrategy) null);
		}
		catch (Exception e) {
			;
		}
        // https is only registered when the SSL socket factory could be created
        if(sslSocketFactory != null){
        	schemeRegistry.register(new cz.msebera.android.httpclient.conn.scheme.Scheme("https", 443, sslSocketFactory));
        }
        // A thread-safe manager lets concurrent requests share this one client.
        cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager connectionManager = new cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager(params, schemeRegistry);
        client = new DefaultHttpClient(connectionManager, params);
        
        // Also follow 301/302 responses that the default strategy declines
        client.setRedirectStrategy(new DefaultRedirectStrategy(){
			@Override
			public final boolean isRedirected(HttpRequest request, HttpResponse httpResponse, cz.msebera.android.httpclient.protocol.HttpContext context) {
				// If the default check throws, the response is treated as not yet redirected, so
				// the status-code fallback below still runs.
				boolean redirected = false;
				try{
					redirected = super.isRedirected(request, httpResponse, context);
				}catch(Exception e){
				}
				if(!redirected){
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if((statusCode == 301) || (statusCode == 302)){
						redirected = true;
					}
				}
				return redirected;
			}
        });
        // The compatibility cookie policy is set both on the client's params and on the local
        // params object.
        client.getParams().setParameter("http.protocol.cookie-policy", "compatibility");
        params.setParameter("http.protocol.cookie-policy", "compatibility");
	}
	
	private HttpHelper(Context context){
		this();
		// The no-arg constructor has already built the client; this constructor adds
		// context-dependent state.
		this.context = context.getApplicationContext();
		this.defaultHeaders = new HashMap<String, String>();
		String v = android.os.Build.VERSION.SDK;
        String m = android.os.Build.MODEL;
        // For example, a model "X1" on SDK "30" gives the header value "X1(Android,30)".
        defaultHeaders.put("Device", m + "(Android," + v + ")");
        String packageName = this.context.getPackageName();
        int versionCode = AppInfo.getVersionCode(this.context);
        // For example, package "a.b" at version code 12 gives "a.b(12)".
        defaultHeaders.put("App", packageName + "(" + versionCode + ")");
        defaultHeaders.put("Lang", AppInfo.getLanguage(this.context));
	}
	
	/**
	 * The context is used only on first creation; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static HttpHelper getInstance(Context context){
		if(instance == null){
			synchronized(HttpHelper.class){
				if(instance == null)
					instance = new HttpHelper(context);
			}
		}
		return instance;
	}
	
    /**
     * Reads the whole body into a String, choosing the charset from the response's Content-Type,
     * then from charSet, then ISO-8859-1.
     */
    private static String readEntity(final HttpEntity entity, String charSet) throws IOException, ParseException {
    	if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        final InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        // Checked before the cast below so that the int conversion cannot overflow.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        // The length only sizes the initial buffer; an unknown length of -1 falls back to 4096
        // characters.
        int i = (int)entity.getContentLength();
        if (i < 0) {
            i = 4096;
        }
        String charset = null;
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        // Only the first header element's charset parameter counts; for example, "text/html;
        // charset=GBK" yields GBK.
        if (entity.getContentType() != null) {
            cz.msebera.android.httpclient.HeaderElement[] elements = entity.getContentType().getElements();
            if (elements.length > 0) {
            	NameValuePair param = elements[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        if (charset == null) {
            charset = charSet;
        }
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        Reader reader = new InputStreamReader(instream, charset);
        CharArrayBuffer buffer = new CharArrayBuffer(i);
        final long contentLength = entity.getContentLength();
        try {
            char[] tmp = new char[1024];
            int l;
            while((l = reader.read(tmp)) != -1) {
              buffer.append(tmp, 0, l);
            }
        } catch(EOFException e) {
            if (contentLength < 0) {
                Log.v("vkit", "http eof exception");
            } else {
                throw e;
            }
        } finally {
            // Closing the reader also closes the entity's content stream.
            reader.close();
        }
        return buffer.toString();
    }
    
    
    // Uses the system proxy unless the active network is Wi-Fi
	private void configureProxy() {
		boolean useWifi = false;
		if (this.context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
				useWifi = true;
			}
		}
		if (useWifi) {
			// A null default proxy makes the client connect directly.
			client.getParams().setParameter("http.route.default-proxy", null);
		} else {
			String host = Proxy.getHost(context);
			int port = Proxy.getPort(context);
			// No proxy host or a negative port means no system proxy, so the route stays direct.
			if ((host == null) || (port < 0)) {
				client.getParams().setParameter("http.route.default-proxy", null);
			} else {
				HttpHost proxy = new HttpHost(host, port);
				Log.v("vkit", "With proxy : " +  proxy.toHostString());
				client.getParams().setParameter("http.route.default-proxy", proxy);
			}
		}
	}
	
    /**
     * Consuming the entity reads its remainder so its connection can return to the pool; any
     * failure is ignored.
     */
    private static void releaseEntity(final HttpEntity entity) {
        if (entity != null) {
            try {
            	cz.msebera.android.httpclient.util.EntityUtils.consume(entity);
            } catch (Exception ex) {
    			;
            }
        }
    }
    
    /**
     * Form-style UTF-8 encoding, where a space becomes "+"; returns "" if encoding throws.
     */
    public static String urlEncode(String str){
		String result = "";
		try{
			result = URLEncoder.encode(str, "UTF-8");
		}catch(Exception e){
			result = "";
		}
		return result;
	}
    
	/**
	 * For example, "a b!" encodes to "a+b%21" and is rewritten to "a%20b!". The input is returned
	 * unchanged if UTF-8 is unsupported.
	 */
	public static String encodeUrlComponent(String content) {
		try {
			content = URLEncoder.encode(content, "UTF-8");
			content = content.replaceAll("\\+", "%20")
					.replaceAll("\\%21", "!").replaceAll("\\%27", "'")
					.replaceAll("\\%28", "(").replaceAll("\\%29", ")")
					.replaceAll("\\%7E", "~");
		} catch (UnsupportedEncodingException e) {
			;
		}
		return content;
	}
	
	/**
	 * No custom headers and no default headers; UTF-8 is used only when the response names no
	 * charset.
	 */
	public final String getString(String url){
		return requestString(url, null, "utf-8", false);
	}
	
	/**
	 * params are sent as request headers, not query parameters; enc is the fallback charset, and
	 * ext adds defaultHeaders.
	 */
	public final String requestString(String url, Map<String, String> params, String enc, boolean ext){
		configureProxy();
		HttpResponse resp = null;
		String result = null;
		cz.msebera.android.httpclient.client.methods.HttpGet method = new cz.msebera.android.httpclient.client.methods.HttpGet(url);
		
		// Default headers go in first with addHeader; the setHeader calls below then replace any
		// header of the same name, so the caller's values win.
		if((ext) && (defaultHeaders != null)){
			Iterator<String> it = defaultHeaders.keySet().iterator();
			String key;
			while(it.hasNext()){
				key = it.next();
				method.addHeader(key, defaultHeaders.get(key));
			}
		}
		
		if(params != null){
			Iterator<String> it = params.keySet().iterator();
			String key;
			while(it.hasNext()){
				key = it.next();
				method.setHeader(key, params.get(key));
			}
		}
		// The fallback User-Agent is set only when neither defaultHeaders nor params supplied a
		// non-empty one.
		Header httpfield = method.getFirstHeader("User-Agent");
		String agent;
		if ((httpfield == null) || (TextUtils.isEmpty(httpfield.getValue()))) {
			agent = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)";
			method.setHeader("User-Agent", agent);
		}
		try {
			resp = client.execute(method);
			// Only status 200 yields a body; a 200 without an entity still returns null.
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = null;
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					result = readEntity(entity, enc);
					releaseEntity(entity);
					return result;
				}
			} else {
				releaseEntity(resp.getEntity());
				if (debug) {
					Log.v("vkit", (new StringBuilder()).append( resp.getStatusLine().getStatusCode()).append(" get : ").append(url).toString());
				}
			}
		} catch (Exception e) {
			if (debug)
				Log.e("vkit", "get : " + url, e);
			method.abort();
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns the raw body of a 200 response, or null on any other status, a missing entity or
	 * content, or an error.
	 */
	public final byte[] getBytes(String url){
		configureProxy();
		HttpEntity entity = null;
		ByteArrayOutputStream bais = null;
		BufferedOutputStream stream = null;
		InputStream is = null;
		byte[] result = null;
		try{
			cz.msebera.android.httpclient.client.methods.HttpGet method = new cz.msebera.android.httpclient.client.methods.HttpGet(url);
			// The request is new and has no headers, so the fallback User-Agent is set every time.
			Header httpfield = method.getFirstHeader("User-Agent");
			String agent;
			if ((httpfield == null) || (TextUtils.isEmpty(httpfield.getValue()))) {
				agent = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)";
				method.setHeader("User-Agent", agent);
			}
			try {
				HttpResponse resp = client.execute(method);
				entity = resp.getEntity();
				// The early returns still pass through the finally block, which releases the
				// entity.
				if(resp.getStatusLine().getStatusCode() != 200)
					return result;
				if(entity == null)
					return result;
				is = entity.getContent();
			} catch (Exception e) {
				// a failed request or content read aborts the request
				method.abort();
				return result;
			}
			if(is == null)
				return result;
			
			bais = new ByteArrayOutputStream();
			// The whole body is held in memory.
			stream = new BufferedOutputStream(bais, 4096);
			StreamUtils.copy(is, stream);
			// Flushing pushes the last buffered bytes into bais before they are copied out.
			stream.flush();
			result = bais.toByteArray();
			return result;
			
		}catch(Exception e){
			return result;
		}finally{
			// Runs on every return path, closing both streams and consuming the entity.
			StreamUtils.closeQuietly(is);
			StreamUtils.closeQuietly(stream);
			if(entity != null){
				try{
					releaseEntity(entity);
				}catch(Exception e){
					;
				}
			}
		}
	}
	
}
