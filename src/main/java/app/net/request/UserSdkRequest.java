/*
 * Builds and sends one signed HTTP call to the user SDK server through a single Volley queue
 * shared by every instance. A subclass sets its API path in the constructor, may change the method
 * or URL, then calls send. send merges common app and signing parameters with the subclass's own
 * non-transient fields, each named by its ParamName annotation. Volley then calls onResponse or
 * onErrorResponse, which forward the result to the ResponseCallback.
 */
package app.net.request;

import android.content.Context;

import app.util.ChannelUtils;
import app.util.Logger;
import app.util.SignUtils;
import app.util.ToastUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class UserSdkRequest implements Response.ErrorListener, Response.Listener<String> {

    private static final String TAG = "SdkRequest";
    private static final String USER_SDK_URL = "https://api.usersdk.example/usersdk";
    private static final String BACKUP_SDK_URL = "http://203.0.113.10:8081/usersdk"; //备用服务器
    private static final String URL_FORMAT = "%s/%s";
    private static final int API_VERSION = 1;
    private static final int TIMEOUT_MS = 7000;
    /**
     * Created lazily on the first send and reused by all requests; volatile so that the
     * double-checked lock in getRequestQueue publishes it fully.
     */
    private static volatile RequestQueue requestQueue;

    /**
     * Every instance field declared here is transient so that addAnnotatedFields skips it; a
     * non-transient field added here would need a ParamName annotation or send would throw.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private transient String className;

    private transient ResponseCallback listener;
    private transient Context context;
    private transient String url;
    private transient String apiPath;
    private transient int method = Request.Method.POST;
    private transient boolean useBackupHost; //是否使用备用地址

    public UserSdkRequest(Context context, String apiPath, ResponseCallback listener) {
        // Only the application context is kept, so the shared queue and pending requests never
        // hold an activity.
        this.context = context.getApplicationContext();
        this.apiPath = apiPath;
        this.listener = listener;
        this.url = buildUrl();
        this.className = getClass().getSimpleName();
    }

    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            synchronized (Volley.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }

    /**
     * The same time value goes into "t" and, salted and passed to SignUtils.encrypt, into "sk", so
     * the server can recompute the signature from the pair.
     */
    protected static String sign(long time) {
        return SignUtils.encrypt(time + "YOUR_SIGN_SALT");
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", String.valueOf(ToastUtils.getAppId()));
        params.put("app_key", ToastUtils.getAppKey());
        params.put("sdk_version_name", ToastUtils.getSdkVersionName());
        params.put("apiVer", String.valueOf(API_VERSION));
        params.put("channel", ChannelUtils.getChannel(context));

        long time = System.currentTimeMillis();
        params.put("t", String.valueOf(time));
        params.put("sk", sign(time));

        return params;
    }

    private void addAnnotatedFields(Map<String, String> params) {
        // Walks from the runtime subclass upward and stops after UserSdkRequest itself. A field
        // without ParamName, or with a blank name, throws IllegalArgumentException; null values
        // are left out, and a name already in params, such as "t", is overwritten by the field's
        // value.
        for ( Class<?> clazz = getClass(); clazz != null; clazz = (clazz != UserSdkRequest.class ? clazz.getSuperclass() : null)) {
            Field[] fields = clazz.getDeclaredFields();
            if (fields.length > 0) {
                for (Field field : fields) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers)) continue;
                    if (Modifier.isTransient(modifiers)) continue;

                    if (!field.isAnnotationPresent(ParamName.class)) {
                        throw new IllegalArgumentException("The field " + field.getName()
                                + " must be configured ParamName annotation");
                    }
                    String name = field.getAnnotation(ParamName.class).value().trim();
                    if ("".equals(name)) {
                        throw new IllegalArgumentException("The field " + field.getName()
                                + " cannot be empty");
                    }
                    field.setAccessible(true);
                    Object value;
                    try {
                        value = field.get(this);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (value == null) continue;
                    params.put(name, value.toString());
                }
            }
        }
    }

    private String buildUrl() {
        // Uses the backup host when useBackupHost is set, otherwise the usersdk.url system
        // property or USER_SDK_URL; apiPath "login" yields USER_SDK_URL + "/login".
        return String.format(URL_FORMAT, useBackupHost ? BACKUP_SDK_URL : System.getProperty("usersdk.url", USER_SDK_URL), apiPath);
    }

    protected void setMethod(int method) {
        this.method = method;
    }

    /**
     * Rebuilds from the base URL each time, so a second call replaces the earlier suffix rather
     * than stacking it. Like setUrl and setMethod, it only matters if it runs before send reads
     * url.
     */
    protected void setPath(String path) {
        this.url = buildUrl() + path;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    public void send() {
        if (context == null) return;

        // Common parameters go in first so that annotated fields can override any of them.
        Map<String, String> params = buildParams();
        addAnnotatedFields(params);

        SdkStringRequest request = new SdkStringRequest(method, url, this, this);
        request.setParams(params);
        Logger.info(TAG, className + " - " + url + " - " + params.toString());
        // Allows one retry after the first attempt; with a backoff multiplier of 1.0, Volley
        // doubles the timeout, so the retry waits up to 14000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0F));

        getRequestQueue(context).add(request);
    }

    @Override
    public void onResponse(String response) {
        // With no listener, the response is dropped without being logged.
        if (listener != null) {
            Logger.info(TAG, className + " - " + response);
            listener.onSuccess(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            Logger.error(TAG, className + " - " + error.getMessage());
            listener.onError(error);
        }
    }
}
