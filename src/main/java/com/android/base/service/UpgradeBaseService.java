/*
 * Supports app upgrades: it fetches server version data and decides whether an already downloaded
 * install package can be reused. It also builds a single-threaded downloader that saves a fresh
 * package into the device's download folder.
 */
package com.android.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.base.entity.Version;
import com.android.base.exception.DeviceException;
import com.android.base.utils.AppUtils;
import com.android.base.utils.InfoUtils;
import com.android.base.utils.ToolsUtils;
import com.android.common.communication.http.Parameters;
import com.android.common.db.DefaultDownDBService;
import com.android.common.exception.HttpException;
import com.android.common.service.HttpService;
import com.common.service.download.DownLoad;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.FileDownLoader;
import com.common.utils.FileUtils;
import com.common.utils.Utils;

import java.io.File;

public class UpgradeBaseService {


	/**
	 * 返回服务器的版本信息, 请求失败时返回空的Version
	 */
	public Version requestUpgrade(Parameters parameters) {
		// HTTP and other failures are only printed, so the caller gets this Version as filled so
		// far, possibly empty.
		Version version = new Version();
		try {
			HttpService.instance().loadNetWorkData(parameters, version);
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return version;
	}

	/**
	 * 检查升级版本
	 * 
	 * @param version
	 *            服务器的版本信息
	 */
	public Upgrade checkIsUpGrade(Context context, Version version) {
		// Only NO, FROM_SERVER and FROM_LOCAL are returned; a missing or empty server version, or
		// no usable download folder, gives NO.
		if (version == null || version.getVersion() == null || "".equals(version.getVersion())) {
			return Upgrade.NO;
		}
		String versionFromServer = version.getVersion();
		if (versionFromServer != null)
			versionFromServer = versionFromServer.trim();
		String saveFilePath;
		try {
			saveFilePath = InfoUtils.getDownLoadPath(context);
		} catch (DeviceException e) {
			e.printStackTrace();
			return Upgrade.NO;
		}
		String fileName = ToolsUtils.getFileNameFromAddress(version
				.getAddress());
		String installPackagePath = saveFilePath + "/" + fileName;
		File file = new File(installPackagePath);
		// A missing package file, or one whose package info cannot be read, means the package must
		// be fetched from the server.
		if (!file.exists()) {
			return Upgrade.FROM_SERVER;
		}
		final PackageInfo localPackageInfo = AppUtils
				.loadLocalInstallPackageInfo(context, installPackagePath);
		if (localPackageInfo == null) {
			return Upgrade.FROM_SERVER;
		}
		String  localVersionCode = localPackageInfo.versionName;
		// The trimmed server version is compared without regard to case to the local package's
		// versionName; for example, a server "2.1 " and a local versionName "2.1" give FROM_LOCAL,
		// while a local "2.0" gives FROM_SERVER.
		if (localVersionCode.equalsIgnoreCase(versionFromServer)) {
			return Upgrade.FROM_LOCAL;
		} else {
			return Upgrade.FROM_SERVER;
		}
	}


	// 创建下载升级任务
	public FileDownLoader buildUpgradePackageDownloader(Context context,
			String upgradePackageDownloadUrl) throws DeviceException {
		String savePathAtLocal = InfoUtils.getDownLoadPath(context);
		DownLoadInfo dli = buildDownLoadInfo(context,
				upgradePackageDownloadUrl, savePathAtLocal);
		return new FileDownLoader(dli, DefaultDownDBService.getInstance(context));
	}

	private DownLoadInfo buildDownLoadInfo(Context context,
			String upgradePackageDownloadUrl, String savePathAtLocal) throws DeviceException {
		DownLoadInfo downLoadInfo = new DownLoadInfo();
		String fileName = Utils
				.getFileNameFromAddress(upgradePackageDownloadUrl);
		// The target folder is created before the info is returned; the download is marked as in
		// progress, owned by user "-1", and runs on one thread.
		FileUtils.makeDirectory(savePathAtLocal);
		downLoadInfo.saveFileName = fileName;
		downLoadInfo.savePath = savePathAtLocal;
		downLoadInfo.status.set(DownLoad.ING.getValue());
		downLoadInfo.fileName = fileName;
		downLoadInfo.url = upgradePackageDownloadUrl;
		downLoadInfo.user = "-1";
		downLoadInfo.threadNum = 1;
		return downLoadInfo;
	}

}
