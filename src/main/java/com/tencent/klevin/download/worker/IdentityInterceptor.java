/*
 * Task interceptor that changes nothing: intercept returns the same task it was given, for any
 * download type.
 */
package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.DownloadType;
import com.tencent.klevin.download.core.intercept.TaskInterceptor;

class IdentityInterceptor implements TaskInterceptor {
    @Override
    public DownloadTask intercept(DownloadType downloadType, DownloadTask task) {
        return task;
    }
}
