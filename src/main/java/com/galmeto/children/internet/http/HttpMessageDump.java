/*
 * Delivers finished tasks to callbacks. A task built with its own callback goes only to that
 * callback; any other task goes to every callback registered here. Registrations live in
 * callbackMap under generated random keys, and keyMap lets a name such as "main" find its key
 * later; lock guards both maps. Tasks that ask for UI-thread delivery are posted to the handler as
 * MSG_DISPATCH messages, and the rest are delivered on the calling thread. init must run before
 * getInstance, and destroy drops all callbacks and pending messages.
 */
package com.galmeto.children.internet.http;

import android.os.Handler;
import android.os.Message;

import com.galmeto.children.internet.http.parser.Parser;
import com.galmeto.children.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 分发多个具体task的类,根据task, 完成回调,内存管理等操作.
 */
public class HttpMessageDump {
    private static final String TAG = HttpMessageDump.class
            .getSimpleName();
    private static HttpMessageDump instance = null;

    private HashMap<String, IHttpCallback<Parser>> callbackMap = new HashMap<String, IHttpCallback<Parser>>();
    private Object lock = new Object();
    private static final int MSG_DISPATCH = 1;

    private HttpMessageDump() {
    }

    /**
     * Double-checked creation. The constructor builds the handler, so the handler is bound to the
     * looper of the thread that first calls init.
     */
    public static void init() {
        if (instance == null) {
            synchronized (HttpMessageDump.class) {
                if (instance == null) {
                    instance = new HttpMessageDump();
                }
            }
        }
    }

    /**
     * Throws rather than creating the instance, so init must already have run.
     */
    public static HttpMessageDump getInstance() {
        if (instance == null) {
            throw new NullPointerException("call HttpMessageDump init first");
        }
        return instance;
    }

    /**
     * 这个方法一定要在页面或逻辑层面结束的时候执行，不然会导致内存泄露
     */
    public void destroy() {
        synchronized (lock) {
            if (callbackMap != null) {
                callbackMap.clear();
            }
            // Removes pending MSG_DISPATCH messages and posted runnables, so queued tasks are
            // dropped rather than delivered.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 应用&内部之间的消息也进行注册
     * 
     * @param con
     * @return
     */
    public String registryCallback(IHttpCallback<Parser> con) {
        synchronized (lock) {
            // Keeps drawing keys until one is unused, so a new registration never overwrites an
            // existing callback.
            String key = generateUUID();
            while (callbackMap.containsKey(key)) {
                key = generateUUID();
            }

            callbackMap.put(key, con);
            return key;
        }

    }

    /**
     * 这个为了能在不同位置获取到各自的callbackkey,带上了这个参数
     * 
     * @param con
     * @param where
     *            :自己的标识,例如:"main"
     * @return
     */
    public String registryCallback(IHttpCallback<Parser> con, String where) {
        synchronized (lock) {
            String key = generateUUID();
            while (callbackMap.containsKey(key)) {
                key = generateUUID();
            }
            callbackMap.put(key, con);
            // A later registration with the same where replaces the key stored in keyMap, but the
            // earlier callback stays in callbackMap.
            keyMap.put(where, key);

            return key;
        }

    }

    public void unRegistryCallback(String key) {
        synchronized (lock) {
            if (callbackMap != null && callbackMap.size() > 0) {
                callbackMap.remove(key);
                // 删除在keymap中的对应内容
                if (keyMap.containsValue(key)) {
                    Set<String> keySet = keyMap.keySet();
                    // Only the first name that maps to this key is removed; the loop stops right
                    // after the removal instead of iterating the changed key set.
                    for (String keyUnique : keySet) {
                        if (keyMap.get(keyUnique).equals(key)) {
                            keyMap.remove(keyUnique);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * http连接分发
     * 
     * @param task
     * @return
     */

    @SuppressWarnings("unchecked")
    public int dispatch(HttpTask task) {
        // rc is never changed, so callers always get 0.
        int rc = 0;

        if (task.callBackOnUIThread()) {
            synchronized (lock) {
                // The message carries the task itself; handleMessage casts it back and broadcasts
                // it on the handler's looper thread.
                Message hMsg = handler.obtainMessage(MSG_DISPATCH);
                hMsg.what = MSG_DISPATCH;
                hMsg.obj = task;

                if (handler != null) {
                    handler.sendMessage(hMsg);
                }
            }
        } else {
            broadcastMsg(task);
        }

        return rc;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || lock == null || callbackMap == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case MSG_DISPATCH:
                    synchronized (HttpMessageDump.class) {
                        HttpTask<Parser> task = (HttpTask<Parser>) msg.obj;
                        broadcastMsg(task);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An exception from the callback is logged and swallowed, so one failing callback does not
     * stop delivery to the rest of a broadcast.
     */
    private void callbackWithCatchException(IHttpCallback<Parser> callback,
            HttpTask task) {
        try {
            callback.onResponse(task.getResponse());
        } catch (Exception e) {
            Log.d(TAG, " parent destroy before callback is called " + e);
        }

    }

    @SuppressWarnings("unchecked")
    private void broadcastMsg(HttpTask task) {
        // 广播消息,是每个 回调者都会接收到
        if (HttpTask.KEY_CALLBACK_SINGLE.equals(task.getCallBackKey())) {
            IHttpCallback<Parser> httpCallback = task.getHttpCallback();
            if (httpCallback != null && task.getResponse() != null) {
                callbackWithCatchException(httpCallback, task);
            }
        } else {
            synchronized (lock) {
                // Iterates over a copy, so a callback may unregister itself.
                Iterator<Map.Entry<String, IHttpCallback<Parser>>> iterator = new HashMap<String, IHttpCallback<Parser>>(
                        callbackMap).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, IHttpCallback<Parser>> next = iterator.next();
                    if (next.getValue() != null) {
                        callbackWithCatchException(next.getValue(), task);
                    }
                }
            }
        }
    }

    /**
     * Takes the same path as dispatch. With AppMsgReq's default of UI-thread delivery, the task is
     * queued on the handler and then broadcast, unless it carries the single key.
     */
    public void dispatchInApp(final AppMsgReq task) {
        dispatch(task);
    }

    /**
     * Delivers to the one callback registered under where. On the UI-thread path, the lookup
     * happens only when the runnable runs; the other path skips a missing callback.
     */
    public void dispatchInApp(final String where, final AppMsgReq task) {

        if (task.callBackOnUIThread()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    IHttpCallback<Parser> callback = callbackMap.get(keyMap
                            .get(where));
                    callbackWithCatchException(callback, task);
                }
            });

        } else {
            IHttpCallback<Parser> callback = callbackMap.get(keyMap
                    .get(where));
            if (callback != null) {
                callbackWithCatchException(callback, task);
            }

        }

    }

    /**
     * 生成每个key的uuid
     * 
     * @return
     */
    private String generateUUID() {
        // Builds 32 hex digits from a Random seeded with the current time, adding a dash after
        // digits 8, 12, 16 and 20 to give the 8-4-4-4-12 layout.
        String strUuid = "";
        Random rd = new Random(new Date().getTime());
        for (int i = 0; i < 32; i++) {
            char hexDigit = (char) rd.nextInt(16);
            // Values 0 to 9 map to '0' to '9' and 10 to 15 map to 'a' to 'f'; for example, 11
            // becomes 'b'.
            if (hexDigit < 10) {
                hexDigit = (char) (hexDigit + '0');
            } else {
                hexDigit = (char) (hexDigit - 10 + 'a');
            }
            strUuid += hexDigit;
            if (i == 8 - 1 || i == 12 - 1 || i == 16 - 1 || i == 20 - 1) {
                strUuid += "-";
            }
        }

        return strUuid;
    }

    /**
     * 管理各种链接的消息,注册一个id tag,在以后activity中通用 key:标识 例如:"main"
     */

    HashMap<String, String> keyMap = new HashMap<String, String>();

    /**
     * 加入映射，方便其他窗口寻找回调函数
     * 
     * @param key
     * @param value
     */
    public void addKeyValue(String key, String value) {
        // Points a name at an existing callback key, so dispatchInApp(where, ...) can reach a
        // callback that was registered somewhere else.
        synchronized (lock) {
            keyMap.put(key, value);
        }
    }

    public String getValue(String key) {
        return keyMap.get(key);
    }

    /**
     * Removes the callback but leaves the name in keyMap, so a later lookup by this name finds a
     * key with no callback.
     */
    public void removeCallback(String where) {
        synchronized (lock) {
            String key = keyMap.get(where);
            if (key != null) {
                callbackMap.remove(key);
            }
        }
    }

}
