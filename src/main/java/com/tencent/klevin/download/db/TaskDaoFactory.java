/*
 * Each call returns a new DefaultTaskDao, the package-private implementation, with its own task
 * cache.
 */
package com.tencent.klevin.download.db;

import android.content.Context;

import com.tencent.klevin.download.core.intercept.TaskInterceptor;
import com.tencent.klevin.download.worker.TaskFactory;

public final class TaskDaoFactory {

    public static TaskDao createDao(Context context, TaskFactory factory, TaskInterceptor interceptor) {
        return new DefaultTaskDao(context, factory, interceptor);
    }
}
