/*
 * Builds and sends one HTTP request over HttpURLConnection and turns the reply into a Response. A
 * Builder collects the URL, path, query parameters, headers, body and timeouts. Its build()
 * appends the parameters to the URL, can add a signature header and a User-Agent, then hands
 * itself to the private constructor. The constructor fills unset timeouts and retry count from the
 * static globals and logs the request. execute() runs a per-method routine that opens, configures
 * and connects the connection, retrying on status 500 or above, and then response() reads status,
 * headers and body and disconnects.
 */
package com.tortetix.http.request;

import android.net.Uri;
import android.text.TextUtils;

import com.tortetix.http.HttpLogger;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.sign.RequestSigner;
import com.tortetix.http.response.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Request {
    private final static String TAG = "Http";

    /**
     * Joined with one space, so when the system http.agent property is empty the value ends in a
     * trailing space.
     */
    public final static String DEFAULT_USER_AGENT = "http/1.0.9"
            + " " + (TextUtils.isEmpty(System.getProperty("http.agent")) ? "" : System.getProperty("http.agent"));
    /**
     * Read only when a Request is constructed, so changing these affects requests built later, not
     * ones already built.
     */
    public static int sGLOBAL_CONNECT_TIME_OUT_MILLISECOND = 10000;
    public static int sGLOBAL_READ_TIME_OUT_MILLISECOND = 20000;
    /**
     * Counts retries after the first attempt, not total attempts: 2 allows up to three
     * connections.
     */
    public static int sGlobalRetryNum = 2;

    // http地址
    private String mUrl;
    // get或者post
    private HttpMethod method;
    // post内容或者get内容
    private String mContent;
    // get带入参数地址
    private Map<String,String> mParams;
    // 添加的header信息
    private Map<String,String> mHeaders;
    //连接超时时长
    private int mConnectTimeoutMilliSecond;
    // 读取超时时长
    private int mReadTimeoutMilliSecond;

    /**
     * Resolved count of extra attempts; the loops run i from 0 to this value inclusive.
     */
    private int mRetryNum;
    // 网络连接器
    private HttpURLConnection mConnection;

    /**
     * Set once an attempt gets a status below 500 and never cleared, so a second execute() on the
     * same Request opens no new connection.
     */
    private boolean mConnected = false;

    /**
     * Takes the builder's header and parameter maps by reference, so addHeader on either object
     * changes the same map.
     */
    private Request(Builder builder) {
        this.mUrl=builder.mUrl;
        this.method=builder.method;
        this.mContent=builder.mContent;
        this.mParams=builder.mParams;
        this.mHeaders=builder.mHeaders;

        // 0 means: use the global default
        if (builder.mConnectTimeoutMilliSecond==0){
			this.mConnectTimeoutMilliSecond=sGLOBAL_CONNECT_TIME_OUT_MILLISECOND;
		} else {
			this.mConnectTimeoutMilliSecond=builder.mConnectTimeoutMilliSecond;
		}

		if (builder.mReadTimeoutMilliSecond==0) {
			this.mReadTimeoutMilliSecond=sGLOBAL_READ_TIME_OUT_MILLISECOND;
		} else {
			this.mReadTimeoutMilliSecond=builder.mReadTimeoutMilliSecond;
		}

		if (builder.mRetryNum==0) {
			this.mRetryNum=sGlobalRetryNum;
		} else {
			this.mRetryNum=builder.mRetryNum;
		}
		// Called last so the logged retry count and timeouts are the resolved values rather than
		// the builder's zeros.
		logForRequest(builder);
    }

	/**
	 * Wrapped in a catch-all so a logging failure cannot stop construction; content is logged only
	 * for POST.
	 */
	private void logForRequest(Builder builder) {
    	try {
			Map<String,String>headers=builder.mHeaders;
			HttpLogger.log(TAG, "========request'log=======");
			HttpLogger.log(TAG, "method : " + builder.method);
			HttpLogger.log(TAG, "url : " + builder.mUrl);
			if (headers!=null&&headers.size()>0) {
				HttpLogger.log(TAG, "mHeaders : " + headers.toString());
			}
			if (builder.method== HttpMethod.POST){
				HttpLogger.log(TAG, "content : " + mContent);
			}
			HttpLogger.log(TAG,"retryNum : "+mRetryNum);
			HttpLogger.log(TAG,"connectTime : "+mConnectTimeoutMilliSecond);
			HttpLogger.log(TAG,"readTime : "+mReadTimeoutMilliSecond);
			HttpLogger.log(TAG, "========request'log=======end");
		} catch (Exception e) {
    		e.printStackTrace();
		}

	}

	/**
	 * Only these four methods open a connection. Any other method is refused with an IOException.
	 */
	public Response execute() throws IOException {
        if (method==HttpMethod.POST) {
            post();
        }else if (method==HttpMethod.GET) {
            get();
        }else if(method==HttpMethod.HEAD){
            head();
        }else if (method==HttpMethod.PUT) {
            put();
        }else {
            throw new IOException("unsupported method: " + method);
        }
        // Reads whatever connection the loop left, so if every attempt returned 500 or more the
        // caller still gets that last error response rather than an exception.
        return response(mConnection);
    }

    /**
     * Each attempt builds a fresh connection, since an HttpURLConnection cannot be reconfigured
     * after connect(); the previous one is disconnected first. With mRetryNum 2 and replies 503,
     * 502, 200, mConnected is set at i=2 and the loop ends. An exception such as a timeout is not
     * retried: it leaves the loop at once through sneakyThrow.
     */
    private void put() {
        try {
            URL url = new URL(mUrl);
            for (int i = 0; i <= mRetryNum; i++) {
                if (mConnected) {
                    break;
                } else if (i > 0) {
                    HttpLogger.warn("retry", "retry:" + i + "/" + sGlobalRetryNum);
                    mConnection.disconnect();
                }
                mConnection = (HttpURLConnection) url.openConnection();
                mConnection.setConnectTimeout(mConnectTimeoutMilliSecond);
                mConnection.setReadTimeout(mReadTimeoutMilliSecond);
                // Output must be enabled before body() asks for the output stream.
                mConnection.setDoOutput(true);
                mConnection.setDoInput(true);
                mConnection.setRequestMethod(String.valueOf(method));
                mConnection.setUseCaches(false);

                // Headers go on before body(), because getOutputStream there opens the connection
                // and setRequestProperty then fails.
                addHeaders();
                body();
                mConnection.connect();
                // getResponseCode() finishes sending the request and reads the status line, so
                // server failures surface here.
                if (mConnection.getResponseCode() >= 500) {
                    HttpLogger.warn("status", "status:" + mConnection.getResponseCode());
                } else {
                    mConnected = true;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

	/**
	 * Same retry scheme as put() but with no output enabled, so content set on the builder is not
	 * sent.
	 */
	private void get() {
		try {
			URL url = new URL(mUrl);
            for (int i = 0; i <= mRetryNum; i++) {
                if (mConnected) {
                    break;
                } else if (i > 0) {
                    HttpLogger.warn("retry", "retry:" + i + "/" + sGlobalRetryNum);
                    mConnection.disconnect();
                }

                mConnection = (HttpURLConnection) url.openConnection();
                mConnection.setRequestMethod(String.valueOf(method));
                mConnection.setConnectTimeout(mConnectTimeoutMilliSecond);
                mConnection.setReadTimeout(mReadTimeoutMilliSecond);
                mConnection.setDoInput(true);
                mConnection.setUseCaches(false);
                addHeaders();
                mConnection.connect();
                if (mConnection.getResponseCode() >= 500) {
                    HttpLogger.warn("status", "status:" + mConnection.getResponseCode());
                } else {
                    mConnected = true;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

	/**
	 * Same steps as put(); only the method string taken from the field differs.
	 */
	private void post() {
        try {
            URL url = new URL(mUrl);
            for (int i = 0; i <= mRetryNum; i++) {
                if (mConnected) {
                    break;
                } else if (i > 0) {
                    HttpLogger.warn("retry", "retry:" + i + "/" + sGlobalRetryNum);
                    mConnection.disconnect();
                }
                mConnection = (HttpURLConnection) url.openConnection();
                mConnection.setConnectTimeout(mConnectTimeoutMilliSecond);
                mConnection.setReadTimeout(mReadTimeoutMilliSecond);
                mConnection.setDoOutput(true);
                mConnection.setDoInput(true);
                mConnection.setRequestMethod(String.valueOf(method));
                mConnection.setUseCaches(false);

                addHeaders();
                body();
                mConnection.connect();
                if (mConnection.getResponseCode() >= 500) {
                    HttpLogger.warn("status", "status:" + mConnection.getResponseCode());
                } else {
                    mConnected = true;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Same steps as get(): no output is enabled and no body is written.
     */
    private void head(){
        try {
            URL url = new URL(mUrl);
            for (int i = 0; i <= mRetryNum; i++) {
                if (mConnected) {
                    break;
                } else if (i > 0) {
                    HttpLogger.warn("retry", "retry:" + i + "/" + sGlobalRetryNum);
                    mConnection.disconnect();
                }
                mConnection = (HttpURLConnection) url.openConnection();
                mConnection.setConnectTimeout(mConnectTimeoutMilliSecond);
                mConnection.setReadTimeout(mReadTimeoutMilliSecond);
                mConnection.setDoInput(true);
                mConnection.setRequestMethod(String.valueOf(method));
                mConnection.setUseCaches(false);

                addHeaders();
                mConnection.connect();
                if (mConnection.getResponseCode() >= 500) {
                    HttpLogger.warn("status", "status:" + mConnection.getResponseCode());
                } else {
                    mConnected = true;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Delegates to postString and drops its byte count.
     */
    private void body() {
        postString();
    }

	/**
	 * Affects only headers applied by later attempts, so it has an effect only when called before
	 * execute().
	 */
	public void addHeader(String key,String value){
        mHeaders.put(key,value);
    }

    /**
     * Encodes content as UTF-8 and writes it in one call, e.g. "héllo" writes and returns 6 bytes;
     * null or empty content writes nothing and returns 0. The stream is left open here, and
     * getResponseCode() later completes the request.
     */
    private int postString(){
    	int size=0;
    	try {
    		String body=mContent;
    		if (body!=null&&!body.isEmpty()){
				final byte[] outputBytes = body.getBytes("UTF-8");
				mConnection.getOutputStream().write(outputBytes);
				size=outputBytes.length;
				}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return size;
	}

    /**
     * Copies every header onto the current connection; it runs on each attempt because every retry
     * uses a new connection.
     */
    private void addHeaders() {
        if (mHeaders != null && mHeaders.size() > 0) {
            for (String key : mHeaders.keySet()) {
                mConnection.setRequestProperty(key, mHeaders.get(key));
            }
        }
    }

    /**
     * Fills the Response from status, message, method, content type, the X-Auth-Server header and
     * content length, then picks the body stream by the builder's success test: the input stream
     * on success, the error stream otherwise. The error stream can be null, which yields an empty
     * body string.
     */
    private Response response(HttpURLConnection c) {
        Response response;
        try {
           Response.Builder builder =new Response.Builder()
                    .code(c.getResponseCode()).message(c.getResponseMessage()).method(c.getRequestMethod()).contentType(c.getContentType())
                    .server(c.getHeaderField("X-Auth-Server")).contentLength(c.getContentLength());

            if (builder.isSuccessful()){
                    builder.body(getResponseBody(c.getInputStream()));
            }else{
                    builder.body(getResponseBody(c.getErrorStream()));
            }
            response = builder.build();
            c.disconnect();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return response;
    }

    /**
     * Decodes with the platform default charset, not the charset the response declares.
     */
    private String getResponseBody(InputStream stream) {
        if(stream==null) {
            return "";
        }else {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // Line endings are rewritten to CRLF, and a CRLF is added after the last line:
                    // "a\nb" becomes "a\r\nb\r\n". If a read fails, the error reaches the caller.
                    sb.append(line).append("\r\n");
                }
                reader.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return sb.toString();
        }
    }

	/**
	 * Zero in the timeout and retry fields means unset and is replaced by the globals in the
	 * constructor. Defaults are GET, empty content and empty parameter and header maps.
	 */
	public static class Builder{
		private String mUrl;
        private String mPath;

		private Map<String,String> mParams=new HashMap<>();
		private Map<String,String> mHeaders=new HashMap<>();

		private HttpMethod method=HttpMethod.GET;
		private String mContent="";

		private int mConnectTimeoutMilliSecond;
		private int mReadTimeoutMilliSecond;
		private int mRetryNum;

		private Object mTag;
		private boolean mSign;

		private String mUserSign;
		private String mAgent = "";
		private String mAppSecret;
	

		public Builder() {
		}

		/**
		 * Null or empty is rejected here, before build() uses the URL.
		 */
		public Builder url(String url) {
			if (url == null || url.isEmpty()) {
				throw new IllegalArgumentException("url can not be null or empty");
			}
			this.mUrl=url;
			return this;
		}

        /**
         * Concatenated straight after the URL in build() with no separator added, e.g. url "h" and
         * path "/a" give "h/a". The same path is passed to the signer.
         */
        public Builder path(String path){
            this.mPath=path;
            return this;
        }

        public Builder agent(String agent){
            this.mAgent=agent;
            return this;
        }

		public Builder tag(String tag) {
			this.mTag = tag;
			return this;
		}

		/**
		 * userSign becomes the header name for the signature, not its value; appSecret is only
		 * passed to the signer.
		 */
		public Builder sign(boolean sign, String userSign, String appSecret) {
			this.mSign = sign;
			this.mUserSign = userSign;
			this.mAppSecret = appSecret;
			return this;
		}

		public Builder method(HttpMethod method){
			this.method=method;
			return this;
		}

		public Builder addParams(String key,String value) {
			mParams.put(key, value);
			return this;
		}

        public Builder addHeader(String key,String value) {
            mHeaders.put(key, value);
            return this;
        }

		public Builder content(String content) {
			this.mContent=content;
			return this;
		}

		public Builder connecttime(int connectTimeOut){
			this.mConnectTimeoutMilliSecond=connectTimeOut;
	    	return this;
		}

		public Builder readtime(int readTimeOut){
			this.mReadTimeoutMilliSecond=readTimeOut;
	    	return this;
		}

		public Builder retrynum(int retryNum){
			this.mRetryNum=retryNum;
	    	return this;
		}

		/**
		 * The rewrite runs only when a URL was set, since mParams is created non-null and never
		 * replaced. Without a URL, no User-Agent or signature header is added.
		 */
		public Request build() {
            //拼接参数到url上，跟已有的参数组成新的query
            if(mUrl!=null & mParams!=null) {
                StringBuffer buffer = null;
                if (mSign) buffer = new StringBuffer();
                //把已有的参数表也加到新的 参数表中
                Uri.Builder builder = Uri.parse(mUrl + (TextUtils.isEmpty(mPath) ? "" : mPath)).buildUpon();
                // One loop feeds both the query and the signing string, so both list parameters in
                // the same HashMap iteration order. With a=1 and b=2 the buffer becomes
                // "&a=1&b=2".
                for (String key : mParams.keySet()) {

                    builder.appendQueryParameter(key, mParams.get(key));
                    if (mSign)
                        buffer.append("&" + key + "=" + mParams.get(key));
                }
                if (mSign) {
                    // replaceFirst drops the leading ampersand, giving "a=1&b=2"; with no
                    // parameters it stays empty. Values enter this string unencoded, while
                    // appendQueryParameter encodes them in the URL.
                    String param = buffer.toString().replaceFirst("&", "");
                    this.addHeader(mUserSign, RequestSigner.sign(String.valueOf(method), mPath, mAppSecret, param, mContent));
                }
                // An empty agent, the default, falls back to DEFAULT_USER_AGENT; the put below
                // overwrites any User-Agent set earlier through addHeader.
                if (TextUtils.isEmpty(mAgent))
                    mAgent = Request.DEFAULT_USER_AGENT;
                this.addHeader("User-Agent", mAgent);
                mUrl = builder.build().toString();
            }
            return new Request(this);
		}

	}

    /**
     * Sets the default for Requests constructed later; a 0 reaches HttpURLConnection, where it
     * means no timeout.
     */
    public static void setConnectTimeOut(int connectTimeOut){
    	sGLOBAL_CONNECT_TIME_OUT_MILLISECOND=connectTimeOut;
    }
    public static void setReadTimeOut(int readTimeOut) {
    	sGLOBAL_READ_TIME_OUT_MILLISECOND=readTimeOut;
	}

    /**
     * A value of 0 gives a single attempt with no retry.
     */
    public static void setRetryTime(int retryNum){
    	sGlobalRetryNum=retryNum;
    }

    // rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
