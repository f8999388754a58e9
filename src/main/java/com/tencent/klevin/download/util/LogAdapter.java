/*
 * Callback that receives every download log line after KlevinLog, through Logger.print.
 */
package com.tencent.klevin.download.util;

/**
 * 下载日志的额外输出（DownloadConfig 中设置）
 */
public interface LogAdapter {
    void print(String tag, String msg);
}
