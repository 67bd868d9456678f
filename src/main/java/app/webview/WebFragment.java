/*
 * Shows a single URL in a WebView inside a support-library fragment. newInstance puts the URL into
 * the arguments, onCreate reads it back, and onViewCreated finds the WebView in the inflated
 * layout, configures it and loads the URL. Every later link loads in the same view. Page start and
 * finish are reported to the host activity when it implements WebFragmentListener, and the back
 * key steps through page history before the host sees it.
 */
package app.webview;

import app.util.ResourceUtil;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class WebFragment extends Fragment {
	
	private String url;

	private static final String URL_ARG_KEY = "EXTRA_WEB_FRAGMENT_URL";
	
	private WebView webView;
	
	/**
	 * Creating the fragment any other way leaves getArguments() null, so onCreate throws.
	 */
	public static WebFragment newInstance(String url) {
		Bundle arg = new Bundle();
		arg.putString(URL_ARG_KEY, url);
		WebFragment f = new WebFragment();
		f.setArguments(arg);
		return f;
	}
	
	public interface WebFragmentListener {
		void onPageStarted();
		
		void onPageFinished();
	}
	
	/**
	 * Returns null when the fragment is detached or the activity does not implement the listener,
	 * so callers check before use.
	 */
	private WebFragmentListener getHost() {
		FragmentActivity activity = getActivity();
		return (activity instanceof WebFragmentListener)
				? (WebFragmentListener) activity : null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments().getString(URL_ARG_KEY);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceUtil.getLayout(getActivity(), "yyh_fragment_webview"), container, false);
	}
	
	@Override
	public void onDestroyView() {
		if(webView != null) {
			// The view is detached from its parent and stopped before destroy, so the layout no
			// longer holds a destroyed WebView.
			ViewParent vp = webView.getParent();
			if(vp != null) {
				((ViewGroup) vp).removeView(webView);
			}
			webView.stopLoading();
			webView.removeAllViews();
			
			webView.destroy();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		webView = (WebView) view.findViewById(ResourceUtil.getId(getActivity(), "yyh_webview_fragment_content"));
		setupWebView();
		webView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Wide viewport together with overview mode lets the page lay out at its own width and
		// start zoomed out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts get the default WebChromeClient handling, unchanged.
				return super.onJsAlert(view, url, message, result);
			}
			
		};
		webView.setWebChromeClient(webChromeClient);
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only the key-down half of a back press is handled; returning false when there is
				// no history lets the activity handle back as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					return goBackIfPossible();
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The host is looked up on each callback, so the current activity is used every
				// time.
				WebFragmentListener host = getHost();
				if (host != null) {
					host.onPageFinished();
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				WebFragmentListener host = getHost();
				if (host != null) {
					host.onPageStarted();
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation, including links to other sites, loads in this WebView instead
				// of going to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	private boolean goBackIfPossible() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
