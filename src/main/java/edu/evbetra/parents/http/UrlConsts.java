/*
 * Default scheme, API host and image CDN base that WebService starts from and may override.
 */
package edu.evbetra.parents.http;

public class UrlConsts {

	public static final String HTTP_PROTOCOL = "https://";
	public static final String ROOT_URL = "www.edu-platform.example";
	public static final String QINIUDOMIN = "http://cdn-web-img.edu-platform.example/"; //七牛域名

}
