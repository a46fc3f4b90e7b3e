/*
 * An immutable record of one res entry from the update answer: its download url, its size kept as
 * the server's string, its file name in the resource directory and the sizes of the files it
 * unpacks to.
 */
package com.melvarex;

import java.util.ArrayList;

// 更新服务器回答的资源包(zip)
public class ResourceData {
	private final String url;
	private final String dataSize;
	private final String name;
	private final ArrayList<SubResourceData> subResDatas;

	public ResourceData(String url, String dataSize, String name,
			ArrayList<SubResourceData> subResDatas) {
		this.url = url;
		this.dataSize = dataSize;
		this.name = name;
		this.subResDatas = subResDatas;
	}

	public String getUrl() {
		return url;
	}

	public String getDataSize() {
		return dataSize;
	}

	public String getName() {
		return name;
	}

	public ArrayList<SubResourceData> getSubResDatas() {
		return subResDatas;
	}
}
