/*
 * Holds one sub entry as the string the server sent.
 */
package com.melvarex;

// 资源包里的一个文件，dataSize为解压后的大小
public class SubResourceData {
	private final String dataSize;

	public SubResourceData(String dataSize) {
		this.dataSize = dataSize;
	}

	public String getDataSize() {
		return dataSize;
	}
}
