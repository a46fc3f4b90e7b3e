/*
 * An immutable pair of the apk url and size string taken from the update answer's apk object.
 */
package com.melvarex;

// 更新服务器回答的新版本安装包
public class PackageData {
	private final String url;
	private final String dataSize;

	public PackageData(String url, String dataSize) {
		this.url = url;
		this.dataSize = dataSize;
	}

	public String getUrl() {
		return url;
	}

	public String getDataSize() {
		return dataSize;
	}
}
