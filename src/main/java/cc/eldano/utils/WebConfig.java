/*
 * Holds the server root address and the relative endpoint paths, all as constants. Every path
 * starts with a slash, and the ones ending in "?" take query parameters appended directly.
 * URL_CHECK_UPDATE and URL_UPDATE_DOWN hold the same string.
 */
package cc.eldano.utils;

public class WebConfig {

	/**
	 * There is no trailing slash, so adding a path gives exactly one slash between host and path.
	 */
	public final static String BASE_URL = "https://api.example";

	/** 登陆 */
	public static final String URL_LOGIN = "/m-server/api/user/apiauth";

	/** 权限验证 */
	public final static String URL_CHECK_PERMISSION = "/m-server/api/authKey/regAuthKey?";
	
	/** 检查更新 */
	public final static String URL_CHECK_UPDATE = "/m-server/api/software/getSoftwareByName?";
	/**
	 * Unlike URL_CHECK_UPDATE, this path has no trailing "?".
	 */
	public final static String NEW_URL_CHECK_UPDATE = "/m-server/api/software/getSoftwareByName_V2";

	/** 更新、下载 */
	public final static String URL_UPDATE_DOWN = "/m-server/api/software/getSoftwareByName?";

	/** 电子书列表 */
	public final static String URL_EBOOK_LIST = "/m-server/api/app/listElecBookPage";

	/** 根据ISBN号取书 */
	public static final String URL_GET_BOOK_ISBN = "/m-server/api/app/getBookInfoByIbsn";
	
	/** 根据ID取书 */
	public static final String URL_GET_BOOK_ID = "/m-server/api/app/getBookInfoById";
	
	/** 图书列表 */
	public static final String URL_GET_BOOK_LIST = "/m-server/api/app/getVerifyList";
	
	
	
	/**
	 * This is the same path as URL_GET_3D_ISBN.
	 */
	public static final String URL_GET_U3D_ISBN = "/m-server/api/3d/get3DResourcesDetail";
	
	
	/** 根据3D编号获取U3D的ISBN号 */
	public static final String URL_GET_3D_ISBN = "/m-server/api/3d/get3DResourcesDetail";
}
