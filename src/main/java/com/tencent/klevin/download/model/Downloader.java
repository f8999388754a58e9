package com.tencent.klevin.download.model;

import java.util.List;

/**
 * 下载器对外提供的方法
 */
public interface Downloader {
    /**
     * 添加一个任务
     * @param des 下载信息
     * @return 添加结果
     */
    int enqueue(DownloadInfo des);

    /**
     * 获取所有任务信息列表
     */
    List<DownloadTask> getTasks();

    /**
     * 添加一个任务信息变换监听器
     *
     * @param listener 任务更新监听
     */
    void addListener(TaskListener listener);

    /**
     * 暂停指定URL任务
     *
     * @param url 任务的url
     */
    void pause(String url);

    /**
     * 取消指定URL任务
     *
     * @param url 任务的url
     */
    void cancel(String url);

    /**
     * 获取task相关信息
     * @param url url
     */
    DownloadTask getTask(String url);
}
