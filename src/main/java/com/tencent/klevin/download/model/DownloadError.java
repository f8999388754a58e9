/*
 * Pairs an SDK error code with free-text detail for a failed download, and keeps a static table
 * mapping codes to names for logging. Equality and hash use only errCode, so two errors with the
 * same code but different details compare equal. toString shows the code, its resolved name and
 * the detail.
 */
package com.tencent.klevin.download.model;

import android.util.SparseArray;

public class DownloadError {
    // SDK错误码
    public final int errCode;
    // Http错误码、信息等
    public final String detail;
    /**
     * Filled once in the static block and read only by describeError.
     */
    private final static SparseArray<String> errorNames = new SparseArray<>();

    static {
        errorNames.put(-100300, "ERR_UNKNOWN_HOST"); // 无法解析域名
        errorNames.put(-100100, "ERR_TIMEOUT"); // 下载超时
        errorNames.put(-120000, "ERR_SSL_EXCEPTION"); // SSL认证异常
        errorNames.put(-100400, "ERR_SERVER_REFUSE"); // 服务器拒绝
        errorNames.put(-100200, "ERR_NON_HTTP_REQUEST"); // 非HTTP请求
        errorNames.put(-100001, "ERR_OFFSET_ERR"); // HTTP设置偏移量错误
        errorNames.put(-300010, "ERR_NO_SPACE"); // 磁盘空间不足
        errorNames.put(-300011, "ERR_NO_FILE"); // 文件不存在
        errorNames.put(-300012, "ERR_READ_ONLY_SYS"); // 只读文件系统
        errorNames.put(-300013, "ERR_DEVICE_BUSY"); // 设备或资源忙
        errorNames.put(-300014, "ERR_ACCESS_DENY"); // 操作不被允许
        errorNames.put(-100500, "ERR_CONN_RST"); // 网络连接被重置
        errorNames.put(-100002, "ERR_NO_STATUS_RET"); // 网络请求后，服务器未返回状态码
        errorNames.put(-100700, "ERR_TOO_MANY_REDIRECTED"); // 重定向次数过多
        errorNames.put(-100003, "ERR_NO_RSP"); // 网络请求后，服务器无返回内容
        errorNames.put(-100004, "ERR_TOO_MANY_RETRY"); // 重试次数过多
        errorNames.put(-100005, "ERR_NOT_SUPPORT_RANGE"); // 文件不支持断点续传
        errorNames.put(-300000, "ERR_CREATE_FILE"); // 创建下载文件失败
        errorNames.put(-300001, "ERR_RENAME_FILE"); // 下载完成后文件重命名失败
        errorNames.put(-300002, "ERR_FILE_CHANNEL_CLOSE"); // 关闭下载文件失败
        errorNames.put(-110000, "ERR_FILE_NOT_FOUND"); // 下载文件不存在
        errorNames.put(-300003, "ERR_WRITE_POSITION_ERR"); // 文件写偏移量错误
        errorNames.put(-300004, "ERR_CHANNEL_READ_ONLY"); // 文件只读，无法写入
        errorNames.put(-300005, "ERR_CHANNEL_IS_CLOSED"); // 文件channel已关闭
        errorNames.put(-300006, "ERR_WRITE_OTHER_ERR"); // 文件写异常，请查看detail详细错误信息
        errorNames.put(-300007, "ERR_WRITE_FLUSH_ERR"); // 文件写完后刷新失败
        errorNames.put(-300008, "ERR_WRITE_CLOSE_ERR"); // 文件写完后关闭失败
        errorNames.put(-300009, "ERR_OPEN_TEMP_FILE"); // 打开临时文件错误
        errorNames.put(-400001, "ERR_RUNNER_ERR"); // 运行错误

    }

    public DownloadError(int errCode, String detail) {
        this.errCode = errCode;
        this.detail = detail;
    }

    private static String describeError(int errCode) {
        // 正数且小于1000的为HTTP状态码
        if (errCode > 0 && errCode < 1000) {
            return "HTTP_ERR";
        }
        return errorNames.get(errCode, "ERR_UNKNOWN");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals a plain DownloadError.
        if (o == null || DownloadError.class != o.getClass()) return false;

        DownloadError that = (DownloadError) o;

        return errCode == that.errCode;
    }

    @Override
    public int hashCode() {
        // Returns the code itself, which keeps the hash consistent with equals.
        return errCode;
    }

    @Override public String toString() {
        return "errCode=[" + errCode + "], err=[" + describeError(errCode) + "], detail=[" + detail + "]";
    }
}
