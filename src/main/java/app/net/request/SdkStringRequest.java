/*
 * Volley string request whose form body comes from a map set after construction. getParams hands
 * that map to Volley when Volley builds the body.
 */
package app.net.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 以表单参数提交的字符串请求
 */
public class SdkStringRequest extends StringRequest {

    private Map<String, String> params;

    public SdkStringRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns null until setParams has run, and Volley then sends no form body.
        return params;
    }
}
