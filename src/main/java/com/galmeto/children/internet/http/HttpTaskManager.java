/*
 * Keeps lists of submitted HttpTasks grouped by a string key, with "all" as the default group, and
 * hands each new task to RunImmPool or HttpThreadPool according to runImmediately. The lists are
 * used to skip an equal task that is already pending and to cancel tasks by key or type;
 * HttpTask.run removes itself here when done. Every method that reads or changes the lists is
 * synchronized on the manager.
 */
package com.galmeto.children.internet.http;

import com.galmeto.children.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class HttpTaskManager {
    private static final String TAG = HttpTaskManager.class.getSimpleName();
    private static HttpTaskManager mInstance;
    /**
     * Maps a group key to its task list. The "all" list is created along with the instance, and
     * other lists are created on first use.
     */
    private HashMap<String, ArrayList<HttpTask<?>>> mTasks = new HashMap<String, ArrayList<HttpTask<?>>>();
    private static final String ALL = "all";

    // 连接超时
    public static final int HTTP_CONNECT_TIMEOUT = 20000;
    // 读取超时
    public static final int HTTP_READ_TIMEOUT = 20000;

    // 长连接请求 30s 超时
    public static final int HTTP_CONNECT_TIMEOUT_LONG = 30000;

    // 长连接读取超时
    public static final int HTTP_READ_TIMEOUT_LONG = 30000;

    private HttpTaskManager() {
    }

    public static HttpTaskManager getInstance() {
        if (mInstance == null) {
            synchronized (HttpTaskManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpTaskManager();
                    mInstance.mTasks.put(ALL, new ArrayList<HttpTask<?>>());
                }
            }
        }

        return mInstance;
    }

    private synchronized void addTask(HttpTask<?> task) {
        addTask(task, ALL);
    }

    /**
     * A task equal to one already in the group (same class and type) is logged and dropped unless
     * it is a retry; a retry runs again without being added a second time. A null task is ignored.
     */
    private synchronized void addTask(HttpTask<?> task, String key) {
        boolean contains = false;

        if (task == null) {
            return;
        }

        ArrayList<HttpTask<?>> tasks = mInstance.mTasks.get(key);

        if (tasks == null) {
            tasks = new ArrayList<HttpTask<?>>();
            mTasks.put(key, tasks);
        }

        contains = tasks.contains(task);

        if (contains && !task.isRetry) {
            Log.i(TAG, "the same task");
        } else {
            if (!task.isRetry) {
                tasks.add(task);
            }

            if (task.runImmediately()) {
                if (RunImmPool.getInstance() != null) {
                    RunImmPool.getInstance().addTask(task);
                }
            } else {
                if (HttpThreadPool.getInstance() != null) {
                    HttpThreadPool.getInstance().addTask(task);
                }
            }

        }
    }

    /***
     * 结束所有的任务
     */
    public synchronized void clearAllTask() {
        // Cancels every task and empties every list. A task that is already running keeps going
        // and only sees the flag at its next check.
        Collection<ArrayList<HttpTask<?>>> listTask = mTasks.values();
        for (ArrayList<HttpTask<?>> tasks : listTask) {
            for (HttpTask<?> task : tasks) {
                task.cancel();
            }

            tasks.clear();
        }
    }

    public synchronized void removeTask(HttpTask<?> task) {
        Collection<ArrayList<HttpTask<?>>> taskList = mTasks.values();

        for (ArrayList<HttpTask<?>> tk : taskList) {
            // Walks backward so removals do not shift indexes not yet visited, and removes each
            // task equal to the given one from each group.
            for (int i = tk.size() - 1; i >= 0; i--) {
                HttpTask<?> t = tk.get(i);
                if (t.equals(task)) {
                    tk.remove(t);
                }
            }
        }
    }

    /**
     * Returns true if at least one task in the group was newly canceled. The list is emptied
     * either way, and an unknown key returns false.
     */
    public synchronized boolean cancelTask(String key) {
        ArrayList<HttpTask<?>> arrayList = mTasks.get(key);
        if (arrayList == null) {
            return false;
        }

        boolean canceled = false;
        for (HttpTask<?> task : arrayList) {
            canceled |= task.cancel();
        }

        arrayList.clear();

        return canceled;
    }

    public void request(HttpTask<?> request) {
        addTask(request);
    }

    public void request(HttpTask<?> request, String key) {
        addTask(request, key);
    }

    /**
     * Cancels matching tasks in every group but leaves them listed until their run removes them.
     */
    public synchronized void cancelTask(int type) {
        Collection<ArrayList<HttpTask<?>>> taskList = mTasks.values();

        for (ArrayList<HttpTask<?>> tk : taskList) {
            for (HttpTask<?> t : tk) {
                if (t.getType() == type) {
                    t.cancel();
                }
            }
        }
    }
}
