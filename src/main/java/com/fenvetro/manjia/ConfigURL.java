package com.fenvetro.manjia;

/**
 * 服务器地址设定.
 * The URL literals in the code name placeholder hosts of one API server (paths /api_app/...).
 * The system property "manjia.server" points them at the server; by default it is this machine.
 */
public class ConfigURL {

	public static String getServerUrl() {
		return System.getProperty("manjia.server", "http://127.0.0.1:18080");
	}

	/**
	 * 把接口地址换成设定的服务器地址，其他地址不变.
	 */
	public static String toServerUrl(String url) {
		int index = null == url ? -1 : url.indexOf("/api_app/");
		return index < 0 ? url : getServerUrl() + url.substring(index);
	}

	/**
	 * 上传文件接口返回的文件地址 → 下载地址.
	 */
	public static String makeGetFileUrl(String fileRef) {
		return fileRef.startsWith("http") ? fileRef : getServerUrl() + "/" + fileRef;
	}

	/**
	 * 原图地址：服务器只保存一份文件，原图与小图地址相同.
	 */
	public static String toOriginalImageUrl(String url) {
		return url;
	}
}
