/*
 * Loads the page at ServerConfig.H5_AD_URL into a WebView and keeps it hidden behind a progress
 * dialog and a horizontal bar until loading reaches HIDE_PERCENT. onCreateView must run before
 * onActivityCreated, because initViews reads its views from mRootView. MyWebChromeClient gets
 * progress reports and posts each to mHandler, where a runnable updates the bar and switches
 * between the hidden and shown states. onDestroy tears down the WebView, the pending runnables and
 * the dialog in that order.
 */
package com.galmeto.children.navigation.c;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galmeto.children.R;
import com.galmeto.children.internet.http.ServerConfig;
import com.galmeto.children.util.Log;

/**
 * 一个界面
 */

public class CFragment extends Fragment {

    /**
     * Inflated once and returned again on later onCreateView calls, so the WebView and its loaded
     * page survive view recreation.
     */
    private View mRootView;

    private static final String TAG = CFragment.class.getSimpleName();

    //加载进度达到该值后显示WebView
    private static final int HIDE_PERCENT = 74;

    private ProgressDialog mProgressDialog;
    private WebView mAdWebView;
    private ProgressBar mHTopProgressBar;

    /**
     * Held only in onProgressChanged, around posting the runnable and calling super.
     */
    private Object lock = new Object();
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that
     * constructed it.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first: loadUrl uses mAdWebView, and the chrome client has to be
        // attached before loading starts so that the first progress values are reported.
        initViews();
        loadUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is released first, so a page still loading posts no more progress, and
        // pending progress runnables are dropped before the dialog is set to null, because they
        // call mProgressDialog without a null check.
        if (mAdWebView != null) {
            mAdWebView.setWebChromeClient(null);
            mAdWebView.destroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    private void loadUrl() {
        mAdWebView.loadUrl(ServerConfig.H5_AD_URL.value());
    }

    private void initViews() {
        mHTopProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar_h);
        mProgressDialog = new ProgressDialog(getContext());
        mAdWebView = (WebView) mRootView.findViewById(R.id.ad_webview);
        mAdWebView.setWebChromeClient(new MyWebChromeClient());
        // All settings are applied before loadUrl runs, so the first page load already uses them.
        mAdWebView.getSettings().setJavaScriptEnabled(true);//支持Js
        mAdWebView.setClickable(true);//点击事件
        mAdWebView.getSettings().setUseWideViewPort(true);//调整屏幕大小
        mAdWebView.getSettings().setLoadWithOverviewMode(true);//让WebView内容自适应webview大小
        mAdWebView.getSettings().setBuiltInZoomControls(false);//关闭内置缩放控件
        mAdWebView.getSettings().setSupportZoom(true);//支持缩放
        mAdWebView.getSettings().setDomStorageEnabled(true);//开启DomStorage缓存
        mAdWebView.getSettings().setAllowFileAccess(true); //文件访问
        mAdWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式

        //屏蔽长按
        mAdWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows none of its default
                // long-press behaviour.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_c, container, false);
        }
        return mRootView;
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            synchronized (lock){
                    // The view updates are posted rather than made here, so they run on the
                    // handler's thread in the order the progress values arrive.
                    mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onProgressChanged->" + newProgress);
                        if (mAdWebView != null) {
                            if (mHTopProgressBar != null) {
                                mHTopProgressBar.setProgress(newProgress);
                                mHTopProgressBar.invalidate();
                            }
                            // For example, 50 calls hideWebView and keeps the dialog up; 74 or 100
                            // calls showWebView. A later load that drops below 74 hides the page
                            // again.
                            if (newProgress >= HIDE_PERCENT) {
                                showWebView();
                            } else {
                                hideWebView();
                            }
                        }
                    }
                });
                super.onProgressChanged(view, newProgress);
            }
        }

        private void hideWebView() {
            // Each step checks the current state first, so repeated calls at successive progress
            // values neither show the dialog again nor keep setting visibility.
            if (mAdWebView.getVisibility() == View.VISIBLE) {
                mAdWebView.setVisibility(View.INVISIBLE);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(getString(R.string.kk_loading));
                mProgressDialog.show();
            }
            if (mHTopProgressBar.getVisibility() != View.VISIBLE) {
                mHTopProgressBar.setVisibility(View.VISIBLE);
            }
        }

        private void showWebView() {
            if (mProgressDialog.isShowing()) {
                // hide() keeps the dialog so it can be shown again if a later progress value falls
                // below the threshold.
                mProgressDialog.hide();
            }
            if (mAdWebView.getVisibility() == View.INVISIBLE) {
                mAdWebView.setVisibility(View.VISIBLE);
            }
            if (mHTopProgressBar.getVisibility() == View.VISIBLE) {
                // GONE rather than INVISIBLE, so the bar stops taking up layout space once the
                // page is shown.
                mHTopProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
