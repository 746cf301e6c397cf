package service.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 带版本的包列表接口
 * 提供版本信息和包列表的管理功能
 */
public interface VersionedPackageList {

    /**
     * 获取版本号
     * @return 版本号
     */
    long getVersion();

    /**
     * 获取最后更新时间
     * @return 最后更新时间戳
     */
    long getLastUpdated();

    /**
     * 获取包列表
     * @return 包名列表
     */
    @NonNull
    List<String> getPackages();
}
