/*
 * Static helpers that pack their arguments into a fresh SsjjFNParams map under the PARAM_KEY_*
 * keys and hand it, with one of the API_* function names, to SsjjFNSpecial.getInstance().invoke.
 * Results come back only through the caller's SsjjFNListener. No state is kept between calls. The
 * class also holds the result codes, the AssiFunc ids with their label lookup, and ShareItem as
 * the carrier of share fields.
 */
package com.evdevan.add;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;
import com.lanvelor.evdevan.core.SsjjFNSpecial;

/**
 * The class-wide unchecked suppression covers the generic SparseArray cast in doForFuncList, which
 * instanceof can check only at the raw type.
 */
@SuppressWarnings("unchecked")
public class SpecialApi4399 {

	public static final String API_4399UploadPictureFunc = "4399UploadPictureFunc";

	public static final String API_4399Share = "4399Share";

	public static final String API_4399LoginByQRCodeFunc = "4399LoginByQRCodeFunc";

	public static final String API_4399ConfirmQRCodeLoginFunc = "4399ConfirmQRCodeLoginFunc";

	public static final String API_4399SenselessAccountSetFunc = "4399SenselessAccountSetFunc";


	public static final String API_4399SenselessGetBindInfo = "4399SenselessGetBindInfo";

	public static final String Ssjj_ASSI_API_VERSION = "3.7.6.0";

	public static final String Ssjj_SDK_API_VERSION = "3.7.8.0";

	public static final String PARAM_KEY_UPLOAD_PICTURE = "4399_param_upload_picture";

	public static final String PARAM_KEY_UPLOAD_IS_SHRINK = "4399_param_upload_is_shrink";

	public static final String PARAM_KEY_QRC_URL = "4399_param_qrc_url";

	public static final String PARAM_KEY_SHARE_ITEM_TITLE = "4399_param_share_item_title";

	public static final String PARAM_KEY_SHARE_ITEM_DESC = "4399_param_share_item_desc";

	public static final String PARAM_KEY_SHARE_ITEM_LINK = "4399_param_share_item_link";

	public static final String PARAM_KEY_SHARE_ITEM_IMAGE_PATH = "4399_param_share_item_image_path";

	public static final String PARAM_KEY_SHARE_TYPE = "4399_param_share_type";

	public static final String PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS = "4399_param_share_item_is_add_params";


	public static final String PARAM_KEY_SENSELESS_GET_BINDINFO = "4399_param_get_bindinfo";


	/**
	 * Codes for the support-list query; they reuse the values 1 and 0 that CODE_SUCCEED and
	 * CODE_FAILED also hold.
	 */
	public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED = 1;

	public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_FAILED = 0;

	public static final String API_4399AssiSupportFunc = "4399AssiSupportFunc";

	/**
	 * getAssiSupportFuncs sends this name, not API_4399AssiSupportFunc, so changing the string
	 * changes which function SsjjFNSpecial is asked to run.
	 */
	public static final String API_4399CheckAssiSupportFunc = "4399CheckAssiFupportFunc";

	public static final String KEY_ASSI_FUNCS = "4399_api_assi_funcs";

	/**
	 * Ids are grouped by their leading digit: 1xxx share, 2xxx show, 3xxx web, then 4001 for the
	 * menu and 5001 for society.
	 */
	public static class AssiFunc {
		public static final int SHARE_GAME = 1001;

		public static final int SHARE_IMG = 1002;

		public static final int NOTICE = 2001;

		public static final int SHOW_PIC = 2002;

		public static final int SHOW_OCS = 2003;

		public static final int WEB_USER = 3001;

		public static final int WEB_BBS = 3002;

		public static final int WEB_CHARGE = 3003;

		public static final int WEB_HOME = 3004;

		public static final int WEB_ACTIVITY = 3005;

		public static final int WEB_GIFT = 3006;

		public static final int MENU_HIDE = 4001;

		public static final int SHOW_SOCIETY = 5001;


		/**
		 * Returns the string preset before the switch for any id without a case; for example, 9999
		 * gets that default, while 3003 gets the WEB_CHARGE string.
		 */
		public static String getNameById(int mCode) {
			String ret="\u93c2\u9881\u7b22\u7457\ufffd?";
			switch (mCode) {
				case SHARE_GAME:
					ret="\u9352\u55d5\u97e9\u5a13\u544a\u5799";
					break;
				case SHARE_IMG:
					ret="\u9352\u55d5\u97e9\u9365\u5267\u5896";
					break;
				case NOTICE:
					ret="\u95ab\u6c31\u7161";
					break;
				case SHOW_PIC:
					ret="\u9365\u5267\u5896";
					break;
				case SHOW_OCS:
					ret="\u7039\u3221\u6e47";
					break;
				case WEB_USER:
					ret="\u6d93\ue043\u6c49\u6d93\ue15e\u7e3e";
					break;
				case WEB_BBS:
					ret="\u7481\u54c4\u6f67";
					break;
				case WEB_CHARGE:
					ret="\u934f\u546d\ufffd\ufffd";
					break;
				case WEB_HOME:
					ret="\u7039\u6a3c\u7d89";
					break;
				case WEB_ACTIVITY:
					ret="\u5a32\u8bf2\u59e9";
					break;
				case WEB_GIFT:
					ret="\u7ec0\u714e\u5bd8";
					break;
				case MENU_HIDE:
					ret="\u95c5\u612f\u68cc";
					break;
				case SHOW_SOCIETY:
					ret="\u9366\u581d\u74d9" ;
					break;
			}
			return ret;
		}
	}


	public static final String KEY_UPLOAD_LOADING_CURRENT_FUNCS = "4399_api_upload_loading_current_funcs";

	@SuppressWarnings("unused")
	public static final String KEY_UPLOAD_LOADING_TOTAL_FUNCS = "4399_api_upload_loading_total_funcs";

	public static final int CODE_FAILED = 0;

	public static final int CODE_SUCCEED = 1;

	public static final int CODE_CANCLE = 2;

	public static final int CODE_LOADING = 3;


	/**
	 * The senseless-binding results continue the numbering after CODE_LOADING, with 4 for unbound
	 * and 5 for bound.
	 */
	public static final int CODE_SUCCESS_SENSELESS_BINDED = 5;

	@SuppressWarnings("unused")
	public static final int CODE_SUCCESS_SENSELESS_UNBIND = 4;
	
	/**
	 * The image goes in through addObj as a plain Object with no type check, and isShrink is
	 * autoboxed to a Boolean.
	 */
	public static void uploadPicture(Activity activity, Object image,
			boolean isShrink, SsjjFNListener onFNListener) {
		SsjjFNParams map = new SsjjFNParams();
		map.addObj(PARAM_KEY_UPLOAD_PICTURE, image);
		map.addObj(PARAM_KEY_UPLOAD_IS_SHRINK, isShrink);

		SsjjFNSpecial.getInstance().invoke(activity, API_4399UploadPictureFunc, map,
				onFNListener);
	}

	/**
	 * A null item is replaced by an empty ShareItem, so all four fields are sent as null instead
	 * of throwing. The add-params flag is always sent as an empty string, and share_type is passed
	 * through unchanged, for example "wechat_friend".
	 */
	public static void share(Activity acti, ShareItem item, String share_type,
			final SsjjFNListener onsFNListener) {
		SsjjFNParams map = new SsjjFNParams();
		if (item == null) {
			item = new ShareItem();
		}
		map.add(PARAM_KEY_SHARE_ITEM_TITLE, item.title);
		map.add(PARAM_KEY_SHARE_ITEM_DESC, item.desc);
		map.add(PARAM_KEY_SHARE_ITEM_LINK, item.link);
		map.add(PARAM_KEY_SHARE_ITEM_IMAGE_PATH, item.imgUrl);
		map.add(PARAM_KEY_SHARE_TYPE, share_type);
		map.add(PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS, "");

		SsjjFNSpecial.getInstance().invoke(acti, API_4399Share, map, onsFNListener);
	}

	/**
	 * Mutable holder whose public fields share reads directly; any of them may be left null.
	 */
	public static class ShareItem {
		public String title;

		public String desc;

		public String link;

		public String imgUrl;

		public ShareItem() {
		}

		public ShareItem(String title, String desc, String link, String imgUrl) {
			super();
			this.title = title;
			this.desc = desc;
			this.link = link;
			this.imgUrl = imgUrl;
		}

		/**
		 * These are package-private, so callers outside com.evdevan.add must pass the type string
		 * themselves.
		 */
		static final String TYPE_WX_FRIEND = "wechat_friend";

		/**
		 * Together with TYPE_WX_FRIEND, a value for the share_type argument of share.
		 */
		static final String TYPE_WX_TIME_LINE = "wechat_time_line";
	}

	/**
	 * The only input is qrcUrl, stored under PARAM_KEY_QRC_URL.
	 */
	public static void loginByQRCode(Activity acti, String qrcUrl,
			SsjjFNListener onsFNListener) {
		SsjjFNParams map = new SsjjFNParams();
		map.add(PARAM_KEY_QRC_URL, qrcUrl);

		SsjjFNSpecial.getInstance().invoke(acti, API_4399LoginByQRCodeFunc, map,
				onsFNListener);
	}

	/**
	 * Passes null rather than an empty map, because this function takes no parameters.
	 */
	public static void confirmQRCodeLogin(Activity acti,
			SsjjFNListener onsFNListener) {
		SsjjFNSpecial.getInstance().invoke(acti, API_4399ConfirmQRCodeLoginFunc, null,
				onsFNListener);
	}

	/**
	 * Also passes null params; the outcome reaches onsFNListener.
	 */
	public static void getAssiSupportFuncs(Activity acti,
			SsjjFNListener onsFNListener) {
		SsjjFNSpecial.getInstance().invoke(acti, API_4399CheckAssiSupportFunc, null,
				onsFNListener);
	}

	@SuppressWarnings("unused")
	private void doForFuncList(Object obj) {
		SparseArray<View.OnClickListener> t=null;
		if (obj instanceof SparseArray) {
			t = (SparseArray<View.OnClickListener>) obj;
		}
		if (t != null && t.size()>0) {
			View.OnClickListener v = t.get(AssiFunc.SHARE_GAME);
		}
	}
}
