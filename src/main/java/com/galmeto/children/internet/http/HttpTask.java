/*
 * Runnable base for one GET request whose body is parsed by a Parser that the subclass supplies.
 * run fetches getRequestUrl and records a result code in rc. It then parses the text and may show
 * a toast or dialog on the context's main looper. Next it hands itself to HttpMessageDump for
 * delivery and finally removes itself from HttpTaskManager. Tasks are equal when they share class
 * and getType, which is how HttpTaskManager spots duplicates, and choosing Retry in an error
 * dialog resubmits the same task.
 */
package com.galmeto.children.internet.http;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.children.internet.http.parser.Parser;
import com.galmeto.children.util.Log;
import com.galmeto.children.util.RetryClickListener;
import com.galmeto.children.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 抽象的HTTPTASK, 不同的任务,子类化这个类种做处理
 */
public abstract class HttpTask<T extends Parser> implements Runnable,
        RetryClickListener {

    public static final String KEY_CALLBACK_SINGLE = "single";

    protected String TAG = HttpTask.class.getSimpleName();
    protected T                 mRes;
    protected int connectTime = HttpTaskManager.HTTP_CONNECT_TIMEOUT;
    protected int readTime = HttpTaskManager.HTTP_READ_TIMEOUT;

    private String mCallBackKey;
    IHttpCallback<T> mHttpCallback;
    private Context mContext;
    // 请求返回码
    private int rc = ErrorCode.UNKNOWN;

    public static int TASK_STATUS_WAIT = 0;
    public static int TASK_STATUS_PROCESS = 1;
    public static int TASK_STATUS_CANCEL = 2;
    public static int TASK_STATUS_FINISHED = 3;
    private int taskStatus = TASK_STATUS_WAIT;

    /**
     * constructor with no parameter
     */
    public HttpTask() {
        // Uses the runtime subclass name, so log lines show the concrete task.
        TAG = getClass().getSimpleName();
    }

    @Override
    public int hashCode() {
        // Hashes by type only, which matches equals.
        return getType();
    }

    /**
     * Two tasks are equal when they are the same class and report the same type, whatever their
     * URLs or callbacks. HttpTaskManager.addTask relies on this to ignore a second submission
     * while the first is still listed.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HttpTask other = (HttpTask) obj;
        if (getType() != other.getType())
            return false;
        return true;
    }

    /** 返回解析结果 */
    public T getResponse() {
        // Creates a parser when nothing was parsed yet, for example after a failed connection, and
        // stamps it with the type and current rc, so callbacks see the result code even when no
        // body was read.
        if (mRes == null) {
            mRes = getParser();
        }
        if (mRes != null) {
            mRes.setType(getType());
            mRes.setRc(rc);
        }
        return mRes;
    }

    public boolean runImmediately() {
        return false;
    }

    public HttpTask(IHttpCallback<T> callback) {
        this();
        // The single key makes HttpMessageDump deliver only to this callback instead of
        // broadcasting.
        mCallBackKey = KEY_CALLBACK_SINGLE;
        mHttpCallback = callback;
    }

    public HttpTask(Context ctx, IHttpCallback<T> callback) {
        this(callback);
        mContext = ctx;
    }

    public HttpTask(Context ctx) {
        this();
        mContext = ctx;
    }

    public String getCallBackKey() {
        return mCallBackKey;
    }

    public IHttpCallback<T> getHttpCallback() {
        return mHttpCallback;
    }

    // 得到请求的HTTPTYPE
    public abstract int getType();

    /**
     * get the request url!
     * 
     * @return
     */
    public abstract String getRequestUrl();

    public int getRc() {
        return rc;
    }

    /** get the parser */
    public abstract T getParser();

    /** 是否在UI线程回调 */
    public boolean callBackOnUIThread() {
        return false;
    }

    /**
     * Marks the task canceled and sets rc to CANCELED, returning false if it was already canceled.
     * run checks the flag before connecting and after the stream is opened, but does not interrupt
     * a connection in progress.
     */
    public boolean cancel() {
        boolean isOk = false;
        if (taskStatus != TASK_STATUS_CANCEL) {
            taskStatus = TASK_STATUS_CANCEL;
            rc = ErrorCode.CANCELED;
            isOk = true;
        }
        return isOk;
    }

    public synchronized boolean isCanceled() {
        return (taskStatus == TASK_STATUS_CANCEL);
    }

    /**
     * Returning true skips delivery through HttpMessageDump at the end of run.
     */
    public boolean isOnlyRequest() {
        return false;
    }

    public int getErrorViewerType() {
        return ErrorViewerType.HIDE;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Bit flags for error display: bit 0 shows anything at all, bit 1 picks a dialog over a toast,
     * and bits 2 and 3 pick a retry or I-know dialog. For example, SHOW|DIALOG|DIALOG_RETRY = 7 is
     * not hidden, is not a toast, and is a retry dialog.
     */
    public static class ErrorViewerType {
        public final static int HIDE = 0;
        public final static int SHOW = 1;
        public final static int DIALOG = 1 << 1;
        public final static int DIALOG_RETRY = 1 << 2;
        public final static int DIALOG_IKNOW = 1 << 3;
        public final static int TOAST = 0;

        public static boolean isHide(int type) {
            return ((type & SHOW) == HIDE);
        }

        public static boolean isToast(int type) {
            return ((type & DIALOG) == TOAST);
        }

        public static boolean isDialogIknow(int type) {
            return !isToast(type) && ((type & DIALOG_IKNOW) == DIALOG_IKNOW);
        }

        public static boolean isDialogRetry(int type) {
            return ((type & DIALOG_RETRY) == DIALOG_RETRY);
        }
    }

    /**
     * Replaces any earlier response with a new parser and takes the parse return value as rc. It
     * then shows an error unless rc is in getUnshownErrorRc.
     */
    private void _parse(String str) {
        mRes = getParser();
        rc = mRes.parse(str);
        mRes.setRc(rc);
        Log.d(TAG, "response str = " + str);
        if (needShowError()) {
            errorRcfilter(mRes);
        }
    }

    /**
     * By default only HTTP_OK is exempt, so any other parse result reaches errorRcfilter;
     * subclasses can widen the list to hide expected codes.
     */
    protected boolean needShowError() {
        boolean rs = true;
        int[] unShownList = getUnshownErrorRc();
        for (int code : unShownList) {
            if (rc == code) {
                rs = false;
                break;
            }
        }
        return rs;
    }

    public int[] getUnshownErrorRc() {
        return new int[] { ErrorCode.HTTP_OK };
    }

    /**
     * Called when no stream is used. Only the retry-dialog style reacts, and the dialog is posted
     * to the context's main looper because run executes on a pool thread.
     */
    private void errorRetry() {
        if (! ErrorViewerType.isHide(this.getErrorViewerType()) && getContext() != null) {
            Handler handler = new Handler(getContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ErrorViewerType.isDialogRetry(HttpTask.this.getErrorViewerType())) {
                            Util.showRetryDialog(getContext(),
                                    ErrorCode.getHttpErrorStrResId(rc), HttpTask.this);
                        }
                    } catch (Exception e) {
                        Log.e("hsw", "not a ui context for request=" + stripQuery(HttpTask.this.getRequestUrl()));
                    }
                }
            });
        }
    }

    public String getErrorMsg(T res) {
        return ErrorCode.getHttpErrorStrResId(res.getRc());
    }

    /**
     * Picks one display on the main looper. An empty message shows the numeric rc in an I-know
     * dialog; otherwise the viewer type chooses toast, I-know dialog or retry dialog, checked in
     * that order.
     */
    protected void errorRcfilter(final T t) {
        if (! ErrorViewerType.isHide(this.getErrorViewerType()) && getContext() != null) {
            Handler handler = new Handler(getContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(getErrorMsg(t))) {
                            Util.showErrorIknowDialog(getContext(), String.valueOf(t.getRc()));
                        } else if (ErrorViewerType.isToast(HttpTask.this.getErrorViewerType())) {
                            Util.showToast(getContext(), getErrorMsg(t));
                        } else if (ErrorViewerType.isDialogIknow(HttpTask.this.getErrorViewerType())) {
                            Util.showIKnowDialog(getContext(), getErrorMsg(t));
                        } else if (ErrorViewerType.isDialogRetry(HttpTask.this.getErrorViewerType())) {
                            Util.showRetryDialog(getContext(), getErrorMsg(t),
                                    HttpTask.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Setting isRetry makes addTask submit the task to a pool without listing it again, even
        // if an equal task is still listed; run clears the flag.
        isRetry = true;
        HttpTaskManager.getInstance().request(this);
    }

    public boolean isRetry = false;

    @Override
    public void run() {
        // A canceled task skips straight to removal, so it is neither requested nor delivered.
        if (!isCanceled()) {
            taskStatus = TASK_STATUS_PROCESS;
            this.isRetry = false;

            String urlStr = getRequestUrl();
            Log.i(TAG, "=======>connect url==" + stripQuery(urlStr));
            // An empty URL, as AppMsgReq returns, ends run here, before dispatch.
            if (TextUtils.isEmpty(urlStr)) {
                return;
            }

            InputStream in = getConnectStream(urlStr);
            Log.i(TAG, "=======>connect rc = " + rc);

            // A read failure sets rc to HTTP_CONNECT_ERROR, and the task is still marked finished.
            if (in != null && !isCanceled()) {
                try {
                    String str = getJsonString(in);
                    _parse(str);
                } catch (IOException e) {
                    e.printStackTrace();
                    rc = ErrorCode.HTTP_CONNECT_ERROR;
                }
                taskStatus = TASK_STATUS_FINISHED;
            } else {
                // There is no stream, or the task was canceled after connecting. Only a retry
                // dialog may be offered, and the task is still dispatched below with the current
                // rc.
                errorRetry();
            }
            if (!isOnlyRequest()) {
                HttpMessageDump.getInstance().dispatch(this);
            }
        }// if task is not canceled.
        // Also runs for canceled tasks, so an equal task can be submitted again afterwards.
        HttpTaskManager.getInstance().removeTask(this);
    }

    // 日志中去掉查询参数，避免输出账号密码
    private static String stripQuery(String url) {
        // Cuts at the first '?', so a/b?x=1 becomes a/b; a URL without one is returned whole.
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * Returns the body stream only for status 200, setting rc to HTTP_OK. Any other status gives
     * HTTP_CONNECT_RESPONSE_ERROR. Every exception, including a malformed URL, gives
     * HTTP_CONNECT_ERROR and a null stream.
     */
    private synchronized InputStream getConnectStream(String urlStr) {
        InputStream in = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(connectTime);
            con.setReadTimeout(readTime);
            con.setRequestProperty("Charset", "utf-8");
            if (null != getContentType()) {
                con.setRequestProperty("Content-Type", getContentType());
            }
            Log.i(TAG, "connect...");
            long old = System.currentTimeMillis();
            con.connect();
            Log.i(TAG, "connect complete->" + (System.currentTimeMillis() - old));
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                in = con.getInputStream();
                Log.i(TAG, "getInputStream ->" + (System.currentTimeMillis() - old));
                rc = ErrorCode.HTTP_OK;
            } else {
                Log.e(TAG, "status error----->" + status);
                rc = ErrorCode.HTTP_CONNECT_RESPONSE_ERROR;
            }

        } catch (SocketException e) {
            rc = ErrorCode.HTTP_CONNECT_ERROR;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            rc = ErrorCode.HTTP_CONNECT_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            rc = ErrorCode.HTTP_CONNECT_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            rc = ErrorCode.HTTP_CONNECT_ERROR;
        }
        return in;
    }

    /**
     * A subclass can return a value here to send a Content-Type header; null sends none.
     */
    public String getContentType() {
        return null;
    }

    /**
     * Joins the lines without separators, so line breaks in the body are dropped. The reader, and
     * the stream with it, is closed even when reading fails.
     */
    private String getJsonString(InputStream in) throws IOException {
        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
        StringBuffer response = new StringBuffer();
        String line = null;
        try {
            while ((line = buffer.readLine()) != null) {
                response.append(line);
            }
        } finally {
            buffer.close();
        }
        return response.toString();
    }
}
