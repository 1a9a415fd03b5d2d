/*
 * Holds app-wide mutable state in static fields: network availability and type, exit and logout
 * flags, the resource domain settings, resource types keyed by integer, the last opened resource
 * and the main activity.
 */
package com.common.cache;

import com.android.common.db.DBHelper;
import com.common.entity.Domain;
import com.common.entity.ResourceEntity;
import com.common.entity.ResourceTypeFromServer;
import com.norvenix.literary.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppCache {
  public static DBHelper downloadDBHelper;
  public static AtomicBoolean NetworkisAvailable = new AtomicBoolean(true);
  public static final int NETWORK_EXTRA_INFO_NON = -1;
  public static final int NETWORK_EXTRA_INFO_WIFI = 0;
  public static final int NETWORK_EXTRA_INFO_BASE = 1;
  /**
   * Takes one of the three constants above and starts at -1, the none value.
   */
  public static int NetworkExtraInfo = NETWORK_EXTRA_INFO_NON;
  public static AtomicBoolean EXITAPP = new AtomicBoolean(false);
  public static AtomicBoolean LOGOUTFLAG = new AtomicBoolean(false);
  //资源域名配置缓存
  public static Domain DOMAIN = new Domain();
  //资源类型缓存
  public static Map<Integer,ResourceTypeFromServer> ResourceTypes = new HashMap<Integer,ResourceTypeFromServer>();
  //最后点击资源
  public static ResourceEntity  readedResourceEntity;
  public static MainActivity mainActivity;
}
