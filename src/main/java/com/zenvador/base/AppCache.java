/*
 * Holds process-wide state as public static fields: network availability and connection type, exit
 * and logout flags, the service Domain, a download DBHelper and the last read ResourceEntity. The
 * flags are AtomicBoolean, so threads can set and read them without locking.
 */
package com.zenvador.base;

import com.android.base.entity.Domain;
import com.android.base.entity.ResourceEntity;
import com.android.common.db.DBHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述：系统启动过程中需要处理的共享数据
 * <p>
 * 如果应用需要被继承使用，请保证当前的数据不能再有其他影响
 */
public class AppCache {

    // 系统开始时初始化的网络状态
    public static AtomicBoolean NetworkisAvailable = new AtomicBoolean(true);

    /**
     * Starts as NETWORK_EXTRA_INFO_NON, which is -1. The class-qualified name makes this reference
     * to a constant declared further down legal Java.
     */
    public static int NetworkExtraInfo = AppCache.NETWORK_EXTRA_INFO_NON;//网络连接类型

    public final static int NETWORK_EXTRA_INFO_WIFI = 0; // 处于无线网络

    public final static int NETWORK_EXTRA_INFO_BASE = 1; // 处于2G或3G或其他

    public final static int NETWORK_EXTRA_INFO_NON = -1; // 没有网络连接

    /**
     * 退出应用程序
     */
    public static AtomicBoolean EXITAPP = new AtomicBoolean(false);

    /**
     * 注销账号
     */
    public static AtomicBoolean LOGOUTFLAG = new AtomicBoolean(false);

    /**
     * 服务地址
     */
    public static Domain DOMAIN = new Domain();

    /**
     * 下载数据库的DBHelper
     */
    public static DBHelper downloadDBHelper;

    /**
     * 读过的资源
     */
    public static ResourceEntity readedResourceEntity;

}
