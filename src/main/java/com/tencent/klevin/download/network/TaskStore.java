/*
 * Factory contract for requests; DefaultTaskStore implements it by plain construction.
 */
package com.tencent.klevin.download.network;

import com.tencent.klevin.download.core.net.DownloadRequest;

/**
 * 为每次请求提供一个新的 DownloadRequest
 */
public interface TaskStore {
    DownloadRequest createRequest();
}
