/*
 * Keeps one pre-built web view ready so an ad need not wait for creation. A spare is created when
 * the main thread's message queue goes idle, or 2000 ms later on the main thread if creation was
 * scheduled from another thread. obtainWebView hands out the spare after pointing its
 * MutableContextWrapper at the caller's context, then schedules the next spare; with no usable
 * spare it builds a view on the spot. Every created view is tracked by weak reference so release
 * and destroyAll can destroy it; released views are destroyed, not reused. Pending creation tasks
 * sit in idleTasks and delayedTasks, which also keep more than one creation from being scheduled
 * at a time.
 */
package com.tencent.klevin.ads.widget.webview;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.inner.IInnerWebView;
import com.tencent.klevin.utils.MainThreadRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * webview pool
 */
public class WebViewPool {

    /**
     * Weak references to views this pool created and has not yet destroyed. Entries whose view has
     * been garbage-collected are never removed by either destroy path.
     */
    private List<WeakReference<PooledWebView>> webViews = new ArrayList<>();

    /**
     * The ready spare. It is null before the first scheduled creation runs and after a hand-out
     * until the next creation completes. addNewWebView replaces any earlier spare, which stays
     * tracked in webViews.
     */
    private PooledWebView sharedWebView = null;

    /**
     * Set once by the first init call. Before that, destroyAll does nothing; after it, init does
     * nothing, and destroyAll does not clear it.
     */
    private volatile boolean initialized = false;

    // Init when the MQ is idle
    private Queue<IdleCreateHandler> idleTasks = new LinkedBlockingQueue<>();

    // Create task with 2000ms delay
    private Queue<WebViewCreateTask> delayedTasks = new LinkedBlockingQueue<>();

    public WebViewPool() {
    }

    /**
     * Add a new webview to the pool
     */
    private synchronized void addNewWebView(Context context) {
        // The application context is wrapped in a MutableContextWrapper so that rebindContext can
        // later swap in the caller's context without recreating the view. A null factory result
        // leaves the current spare unchanged.
        PooledWebView webView = createWebView(new MutableContextWrapper(context.getApplicationContext()));
        KlevinLog.d("KLEVINSDK_WebViewPool", "createNewWebView: " + webView);

        if (webView != null) {
            webViews.add(new WeakReference<>(webView));
            sharedWebView = webView;
            KlevinLog.d("KLEVINSDK_WebViewPool", "createNewWebView add webview: " + webView);
        }
    }

    /**
     * At most one creation is ever pending: if either queue still holds a task, nothing happens.
     * Example: two obtainWebView calls before the idle handler has run schedule only one new
     * spare.
     */
    private void scheduleCreation(Context context) {
        if (idleTasks.size() == 0 && delayedTasks.size() == 0) {
            // On the main thread, creation waits for that thread's queue to go idle; from any
            // other thread it is posted to the main thread with a 2000 ms delay.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                IdleCreateHandler handler = new IdleCreateHandler(this, context, Looper.myQueue());
                Looper.myQueue().addIdleHandler(handler);
                idleTasks.add(handler);
            } else {
                WebViewCreateTask task = new WebViewCreateTask(this, context);
                MainThreadRunner.postDelayed(task, 2000L);
                delayedTasks.add(task);
            }
        }
    }

    public synchronized void init(Context context) {
        KlevinLog.d("KLEVINSDK_WebViewPool", "init");
        if (initialized) {
            return;
        }

        // The pending task keeps the application context rather than the one passed in.
        context = context.getApplicationContext();
        scheduleCreation(context);

        initialized = true;
    }

    /**
     * Get a webview from the pool
     */
    public synchronized PooledWebView obtainWebView(Context context) {
        PooledWebView webView;
        // The spare is used only if its context wrapper can be rebound. Otherwise it stays as the
        // spare, and a new view is built on the calling thread.
        if (sharedWebView != null && rebindContext(sharedWebView, context)) {
            webView = sharedWebView;
            sharedWebView = null;
            // Starts creating a replacement for the spare just handed out.
            scheduleCreation(context.getApplicationContext());
        } else {
            KlevinLog.d("KLEVINSDK_WebViewPool", "create new webview on current thread");
            webView = createWebView(new MutableContextWrapper(context.getApplicationContext()));

            if (webView != null) {
                // The new view gets the caller's context through its wrapper and is tracked like a
                // pooled view. If the factory failed, null is returned.
                rebindContext(webView, context);
                webViews.add(new WeakReference<>(webView));
                KlevinLog.d("KLEVINSDK_WebViewPool", "createNewWebView: " + webView);
            }
        }
        KlevinLog.d("KLEVINSDK_WebViewPool", "getWebView: " + webView);

        return webView;
    }

    private void resetWebView(PooledWebView webView) {
        if (webView != null) {
            // Loading about:blank drops the current page before the view is detached from its
            // parent, which is cast to ViewGroup.
            webView.loadUrl("about:blank");

            View innerWebView = webView.getWebView();
            if (innerWebView != null) {
                if (innerWebView.getParent() != null) {
                    ((ViewGroup) innerWebView.getParent()).removeView(innerWebView);
                }
            }
        }
    }

    /**
     * Returns true only when the inner view's context is a MutableContextWrapper. Its base context
     * is then replaced in place, so the same view can move between contexts without being rebuilt.
     */
    private boolean rebindContext(PooledWebView webView, Context context) {
        if (webView != null && webView.getWebView() != null && webView.getWebView().getContext() != null) {
            Context webViewContext = webView.getWebView().getContext();

            if (webViewContext instanceof MutableContextWrapper) {
                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) webViewContext;
                mutableContextWrapper.setBaseContext(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys the view only if it is found in webViews by identity, and drops its entry. A view
     * that is not tracked, or whose reference was cleared, is left alone.
     */
    private void destroyWebView(PooledWebView webView) {
        Iterator<WeakReference<PooledWebView>> iterator = webViews.iterator();
        IInnerWebView rawWebView;
        while (iterator.hasNext()) {
            WeakReference<PooledWebView> webViewRef = iterator.next();

            rawWebView = webViewRef != null ? webViewRef.get() : null;
            if (rawWebView != null && rawWebView == webView) {
                rawWebView.destroySafely();
                KlevinLog.d("KLEVINSDK_WebViewPool", "releaseWebView: " + rawWebView);
                iterator.remove();
            }
        }
    }

    /**
     * Release a webview to the pool
     */
    public synchronized void releaseWebView(PooledWebView webView, Context context) {
        KlevinLog.d("KLEVINSDK_WebViewPool", "releaseWebView: " + webView);

        resetWebView(webView);
        rebindContext(webView, context.getApplicationContext());

        destroyWebView(webView);
    }


    private PooledWebView createWebView(MutableContextWrapper context) {
        // Pooled views come from the same factory as unpooled ones; the result, null included,
        // goes to the onWebViewCreated hook.
        PooledWebView webView = new AdWebViewFactory(context).createWebView();
        onWebViewCreated(webView);
        return webView;
    }

    /**
     * Destroy all the webviews in the pool
     */
    public synchronized void destroyAll() {
        if (!initialized) {
            return;
        }
        // Pending tasks are cancelled right away under the lock, so no new spare appears
        // afterwards. The views themselves are destroyed later, in a task posted to the main
        // thread.
        Iterator<IdleCreateHandler> idleTaskIterator = idleTasks.iterator();
        while (idleTaskIterator.hasNext()) {
            IdleCreateHandler idleTask = idleTaskIterator.next();
            if (idleTask.queue != null) {
                idleTask.queue.removeIdleHandler(idleTask);
            }
            idleTaskIterator.remove();
        }

        Iterator<WebViewCreateTask> delayedTaskIterator = delayedTasks.iterator();
        while (delayedTaskIterator.hasNext()) {
            WebViewCreateTask delayedTask = delayedTaskIterator.next();
            MainThreadRunner.remove(delayedTask);
            delayedTaskIterator.remove();
        }

        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // This runnable runs on the main thread without holding the pool's lock, and it
                // reports any Throwable instead of throwing it.
                try {
                    if (sharedWebView != null) {
                        // The spare is destroyed only while it is still tracked, but it is cleared
                        // either way; the loop below destroys every other live tracked view.
                        destroyWebView(sharedWebView);
                        sharedWebView = null;
                    }

                    IInnerWebView rawWebView;
                    Iterator<WeakReference<PooledWebView>> iterator = webViews.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<PooledWebView> webViewRef = iterator.next();

                        rawWebView = webViewRef != null ? webViewRef.get() : null;
                        if (rawWebView != null) {
                            rawWebView.destroySafely();
                            KlevinLog.d("KLEVINSDK_WebViewPool", "releaseWebViews: " + rawWebView);
                            iterator.remove();
                        }
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Called after a creation task has run, so the next scheduleCreation call finds the queue
     * empty and can schedule again.
     */
    private synchronized void removeIdleTask(WebViewPool.IdleCreateHandler task) {
        if (task != null && idleTasks.contains(task)) {
            idleTasks.remove(task);
        }
    }

    private void removeCreateTask(WebViewPool.WebViewCreateTask task) {
        if (task != null && delayedTasks.contains(task)) {
            delayedTasks.remove(task);
        }
    }

    /**
     * Creates one spare on the first idle of the main queue. Because it holds the pool weakly, a
     * discarded pool can be garbage-collected while the handler is still registered.
     */
    private static class IdleCreateHandler implements MessageQueue.IdleHandler {

        private WeakReference<WebViewPool> poolRef;

        private Context context;

        /**
         * Kept so destroyAll can unregister this handler from the queue it was added to.
         */
        private MessageQueue queue;

        private IdleCreateHandler(WebViewPool pool, Context context, MessageQueue queue) {
            poolRef = new WeakReference<>(pool);
            this.context = context;
            this.queue = queue;
        }

        @Override
        public boolean queueIdle() {
            WebViewPool pool = poolRef != null ? poolRef.get() : null;

            if (pool != null) {
                pool.addNewWebView(context);
                pool.removeIdleTask(this);
            }
            // Returning false tells the MessageQueue to drop this handler after a single run.
            return false;
        }
    }

    /**
     * Posted from a thread other than the main thread and run once on the main thread; if the pool
     * has already been garbage-collected, it does nothing.
     */
    private static class WebViewCreateTask implements Runnable {

        private WeakReference<WebViewPool> poolRef;

        private Context context;

        private WebViewCreateTask(WebViewPool pool, Context context) {
            poolRef = new WeakReference<>(pool);
            this.context = context;
        }

        @Override
        public void run() {
            // Any Throwable is reported through KlevinManager instead of propagating on the main
            // thread.
            try {
                WebViewPool pool = poolRef != null ? poolRef.get() : null;
                if (pool != null) {
                    pool.addNewWebView(context);
                    pool.removeCreateTask(this);
                }
            } catch (Throwable t) {
                KlevinManager.reportException(t);
            }
        }
    }

    /**
     * Hook called after each webview is created; currently does nothing.
     */
    private void onWebViewCreated(PooledWebView webView) {

    }
}
