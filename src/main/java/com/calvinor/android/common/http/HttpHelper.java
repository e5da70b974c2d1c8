package com.calvinor.android.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.StreamUtils;
import com.calvinor.android.httpclient.HttpHost;
import com.calvinor.android.httpclient.HttpVersion;
import com.calvinor.android.httpclient.ParseException;
import com.calvinor.android.httpclient.conn.b.e;
import com.calvinor.android.httpclient.conn.c.g;
import com.calvinor.android.httpclient.d_2;
import com.calvinor.android.httpclient.impl.client.f;
import com.calvinor.android.httpclient.impl.client.h;
import com.calvinor.android.httpclient.impl.client.k;
import com.calvinor.android.httpclient.j;
import com.calvinor.android.httpclient.n;
import com.calvinor.android.httpclient.p;
import com.calvinor.android.httpclient.params.BasicHttpParams;
import com.calvinor.android.httpclient.params.b;
import com.calvinor.android.httpclient.params.c;
import com.calvinor.android.httpclient.params.d;
import com.calvinor.android.httpclient.s;
import com.calvinor.android.httpclient.util.CharArrayBuffer;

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

/**
 * Process-wide HTTP helper sharing one client, one connection manager and one set of default
 * headers across all callers.
 */
public class HttpHelper {
	
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built helper to
	 * other threads.
	 */
	private static volatile HttpHelper instance = null;
	
	private h client;
	private boolean debug;
	private Context context;
	private Map<String, String> defaultHeaders;
	
	private HttpHelper(){
		c params = new BasicHttpParams();
        // Stale-connection checking is turned off, so a pooled connection the server already
        // closed only shows up as a failed request.
        params.b("http.connection.stalecheck", false);
        // Both timeouts are 30000 ms (30 seconds).
        b.b(params, 30000);
        b.a(params, 30000);
        com.calvinor.android.httpclient.conn.a.a.c(params);
        // Ten is the limit handed to the connection manager for each route.
        com.calvinor.android.httpclient.conn.a.a.a(params, new com.calvinor.android.httpclient.conn.a.c(10));
        b.c(params);
        b.d(params);
        d.a(params, HttpVersion.c);
        e schemeRegistry = new e();
        schemeRegistry.a(new com.calvinor.android.httpclient.conn.b.d("http", 80, new com.calvinor.android.httpclient.conn.b.c()));
        com.calvinor.android.httpclient.conn.c.d sslSocketFactory = null;
		try {
			// If the SSL socket factory cannot be built, the exception is swallowed and https URLs
			// later fail for lack of a registered scheme.
			sslSocketFactory = new com.calvinor.android.httpclient.conn.c.d((g) null);
		}
		catch (Exception e) {
			;
		}
        // https is only registered when the SSL socket factory could be created
        if(sslSocketFactory != null){
        	schemeRegistry.a(new com.calvinor.android.httpclient.conn.b.d("https", 443, sslSocketFactory));
        }
        com.calvinor.android.httpclient.impl.conn.a.g connectionManager = new com.calvinor.android.httpclient.impl.conn.a.g(params, schemeRegistry);
        connectionManager.c();
        connectionManager.b();
        client = new f(connectionManager, params);
        
        // Also follow 301/302 responses that the default strategy declines
        client.a(new k(){
			@Override
			public final boolean a(n request, p httpResponse, com.calvinor.android.httpclient.d.d context) {
				// An exception from the default strategy counts as "no redirect" rather than
				// failing the request.
				boolean z = false;
				try{
					z = super.a(request, httpResponse, context);
				}catch(Exception e){
				}
				if(!z){
					int statusCode = httpResponse.a().b();
					if((statusCode == 301) || (statusCode == 302)){
						z = true;
					}
				}
				return z;
			}
        });
        // The cookie policy is set both on the client and on the shared params object.
        client.a().a("http.protocol.cookie-policy", "compatibility");
        params.a("http.protocol.cookie-policy", "compatibility");
	}
	
	private HttpHelper(Context context){
		this();
		this.context = context.getApplicationContext();
		this.defaultHeaders = new HashMap<String, String>();
		String v = android.os.Build.VERSION.SDK;
        String m = android.os.Build.MODEL;
        // Example value: a model "X" on SDK "8" gives "X(Android,8)".
        defaultHeaders.put("Device", m + "(Android," + v + ")");
        String packageName = this.context.getPackageName();
        int versionCode = AppInfo.getVersionCode(this.context);
        defaultHeaders.put("App", packageName + "(" + versionCode + ")");
        defaultHeaders.put("Lang", AppInfo.getLanguage(this.context));
	}
	
	/**
	 * The first caller's context decides the headers; later contexts are ignored. Only its
	 * application context is kept, so an activity passed here is not retained.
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
     * Reads the whole entity into memory as text. The charset is taken from the first Content-Type
     * element, then from charSet, then ISO-8859-1 as a last resort. An entity without a stream
     * gives "".
     */
    private static String readEntity(final j entity, String charSet) throws IOException, ParseException {
    	if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        final InputStream instream = entity.f();
        if (instream == null) {
            return "";
        }
        if (entity.c() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        // An unknown length (negative) falls back to an initial buffer of 4096 chars; it only
        // sizes the buffer and does not limit what is read.
        int i = (int)entity.c();
        if (i < 0) {
            i = 4096;
        }
        String charset = null;
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        if (entity.d() != null) {
            com.calvinor.android.httpclient.e[] elements = entity.d().e();
            if (elements.length > 0) {
            	s param = elements[0].a("charset");
                if (param != null) {
                    charset = param.b();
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
        final long contentLength = entity.c();
        try {
            char[] tmp = new char[1024];
            int l;
            while((l = reader.read(tmp)) != -1) {
              buffer.a(tmp, 0, l);
            }
        } catch(EOFException e) {
            // An early end of stream is tolerated only when no length was declared. With a
            // declared length the partial body is an error.
            if (contentLength < 0) {
                Log.v("vkit", "http eof exception");
            } else {
                throw e;
            }
        } finally {
            reader.close();
        }
        String tmpContent = buffer.toString();
        return tmpContent;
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
			client.a().a("http.route.default-proxy", null);
		} else {
			String host = Proxy.getHost(context);
			int port = Proxy.getPort(context);
			if ((host == null) || (port < 0)) {
				client.a().a("http.route.default-proxy", null);
			} else {
				HttpHost proxy = new HttpHost(host, port);
				Log.v("vkit", "With proxy : " +  proxy.d());
				client.a().a("http.route.default-proxy", proxy);
			}
		}
	}
	
    private static void releaseEntity(final j entity) {
        if (entity != null) {
            try {
            	com.calvinor.android.httpclient.util.b.a(entity);
            } catch (Exception ex) {
    			;
            }
        }
    }
    
    public static String urlEncode(String str){
		String result = "";
		try{
			result = URLEncoder.encode(str, "UTF-8");
		}catch(Exception e){
			result = "";
		}
		return result;
	}
    
	public static String encodeUrlComponent(String content) {
		try {
			content = URLEncoder.encode(content, "UTF-8");
			// Encodes as in JavaScript encodeURIComponent: spaces become %20, and ! ' ( ) ~ stay
			// literal. For example, "a b(c)" becomes "a%20b(c)".
			content = content.replaceAll("\\+", "%20")
					.replaceAll("\\%21", "!").replaceAll("\\%27", "'")
					.replaceAll("\\%28", "(").replaceAll("\\%29", ")")
					.replaceAll("\\%7E", "~");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			;
		}
		return content;
	}
	
	public final String getString(String url){
		return requestString(url, null, "utf-8", false);
	}
	
	/**
	 * Returns the body only for status 200. Any other status, a missing entity, or an exception
	 * all give null. When ext is true the device, app and language headers are added; params are
	 * set as request headers, not as query parameters.
	 */
	public final String requestString(String url, Map<String, String> params, String enc, boolean ext){
		configureProxy();
		p resp = null;
		String result = null;
		com.calvinor.android.httpclient.client.b.b method = new com.calvinor.android.httpclient.client.b.b(url);
		
		if((ext) && (defaultHeaders != null)){
			Iterator<String> it = defaultHeaders.keySet().iterator();
			String key;
			while(it.hasNext()){
				key = it.next();
				method.a(key, defaultHeaders.get(key));
			}
		}
		
		if(params != null){
			Iterator<String> it = params.keySet().iterator();
			String key;
			while(it.hasNext()){
				key = it.next();
				method.b(key, params.get(key));
			}
		}
		// A browser User-Agent is added only when neither params nor the default headers supplied
		// a non-empty one.
		d_2 httpfield = method.c("User-Agent");
		String agent;
		if ((httpfield == null) || (TextUtils.isEmpty(httpfield.d()))) {
			agent = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)";
			method.b("User-Agent", agent);
		}
		try {
			resp = client.a(method);
			if (resp.a().b() == 200) {
				result = null;
				j entity = resp.b();
				if (entity != null) {
					result = readEntity(entity, enc);
					// Releasing the entity after reading lets the pooled connection be reused.
					releaseEntity(entity);
					return result;
				}
			} else {
				if (debug) {
					Log.v("vkit", (new StringBuilder()).append( resp.a().b()).append(" get : ").append(url).toString());
				}
			}
		} catch (Exception e) {
			if (debug)
				Log.e("vkit", "get : " + url, e);
			// Aborting the request after a failure keeps a broken connection from going back into
			// the pool.
			method.h();
			result = null;
		}
		return result;
	}
	
	/**
	 * Fetches the raw body, or null on a non-200 status, a missing entity or any error. No default
	 * headers are sent.
	 */
	public final byte[] getBytes(String url){
		configureProxy();
		j entity = null;
		ByteArrayOutputStream bais = null;
		BufferedOutputStream stream = null;
		InputStream is = null;
		byte[] result = null;
		try{
			com.calvinor.android.httpclient.client.b.b method = new com.calvinor.android.httpclient.client.b.b(url);
			d_2 httpfield = method.c("User-Agent");
			String agent;
			if ((httpfield == null) || (TextUtils.isEmpty(httpfield.d()))) {
				agent = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)";
				method.b("User-Agent", agent);
			}
			try {
				p resp = client.a(method);
				if(resp.a().b() != 200)
					return result;
				entity = resp.b();
				if(entity == null)
					return result;
				is = entity.f();
			} catch (Exception e) {
				// a failed request or content read aborts the request
				method.h();
				return result;
			}
			if(is == null)
				return result;
			
			bais = new ByteArrayOutputStream();
			stream = new BufferedOutputStream(bais, 4096);
			StreamUtils.copy(is, stream);
			stream.flush();
			result = bais.toByteArray();
			return result;
			
		}catch(Exception e){
			return result;
		}finally{
			// Streams are closed and the entity released on every path, including the early
			// returns.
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
