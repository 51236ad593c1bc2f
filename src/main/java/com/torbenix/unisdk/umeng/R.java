package com.torbenix.unisdk.umeng;

public final class R {
	private R() {
	}

	public final static class color {
		public static final int color_primary = 0x7f050004;
		public static final int color_primary_dark = 0x7f050005;
	}

	public final static class string {
		public static final int app_name = 0x7f0d0000;

		public static final int editor_game_review = 0x7f0d0001;
		public static final int flatform_name_qq = 0x7f0d0010;
		public static final int flatform_name_qzone = 0x7f0d0011;
		public static final int flatform_name_sina = 0x7f0d0012;
		public static final int flatform_name_timeline = 0x7f0d0013;
		public static final int flatform_name_wechat = 0x7f0d0014;
		public static final int report_game_review = 0x7f0d01c0;
		public static final int share_app_not_installed = 0x7f0d01c1;
		public static final int share_copy_link = 0x7f0d01c2;
		public static final int share_game_review_card = 0x7f0d01c3;
		public static final int share_more = 0x7f0d01c4;
		public static final int umeng_app_key = 0x7f0d01c6;
		public static final int umeng_qq_appid = 0x7f0d01c7;
		public static final int umeng_qq_appsec = 0x7f0d01c8;
		public static final int umeng_qq_schema = 0x7f0d01c9;
		public static final int umeng_sina_appid = 0x7f0d01ca;
		public static final int umeng_sina_appsec = 0x7f0d01cb;
		public static final int umeng_socialize_sharetodouban = 0x7f0d01cc;
		public static final int umeng_socialize_sharetolinkin = 0x7f0d01cd;
		public static final int umeng_socialize_sharetorenren = 0x7f0d01ce;
		public static final int umeng_socialize_sharetosina = 0x7f0d01cf;
		public static final int umeng_socialize_sharetotencent = 0x7f0d01d0;
		public static final int umeng_socialize_sharetotwitter = 0x7f0d01d1;
		public static final int umeng_wechat_appid = 0x7f0d01d2;
		public static final int umeng_wechat_appsec = 0x7f0d01d3;
	}

	public final static class style {
		public static final int Theme_UMDefault = 0x7f0e0011;
		public static final int umeng_socialize_popup_dialog = 0x7f0e0037;
	}

	public final static class drawable {
		public static final int retry_btn_default = 0x7f07011d;
		public static final int retry_btn_press = 0x7f07011e;
		public static final int retry_btn_selector = 0x7f07011f;
		public static final int umeng_socialize_back_icon = 0x7f070123;
		public static final int umeng_socialize_btn_bg = 0x7f070124;
		public static final int umeng_socialize_copy = 0x7f070125;
		public static final int umeng_socialize_copyurl = 0x7f070126;
		public static final int umeng_socialize_delete = 0x7f070127;
		public static final int umeng_socialize_edit_bg = 0x7f070128;
		public static final int umeng_socialize_fav = 0x7f070129;
		public static final int umeng_socialize_menu_default = 0x7f07012a;
		public static final int umeng_socialize_more = 0x7f07012b;
		public static final int umeng_socialize_qq = 0x7f07012c;
		public static final int umeng_socialize_qzone = 0x7f07012d;
		public static final int umeng_socialize_share_music = 0x7f07012e;
		public static final int umeng_socialize_share_video = 0x7f07012f;
		public static final int umeng_socialize_share_web = 0x7f070130;
		public static final int umeng_socialize_sina = 0x7f070131;
		public static final int umeng_socialize_wechat = 0x7f070132;
		public static final int umeng_socialize_wxcircle = 0x7f070133;
		public static final int weibosdk_common_shadow_top = 0x7f070134;
		public static final int weibosdk_empty_failed = 0x7f070135;
	}

	public final static class xml {
		public static final int filepaths = 0x7f100001;
		public static final int umeng_share_filepath = 0x7f100004;
	}

	public final static class id {
		public static final int progress_bar_parent = 0x7f0800e8;
		public static final int root = 0x7f0800f2;
		public static final int socialize_image_view = 0x7f0800f5;
		public static final int socialize_text_view = 0x7f0800f6;
		public static final int umeng_back = 0x7f080137;
		public static final int umeng_del = 0x7f080138;
		public static final int umeng_image_edge = 0x7f080139;
		public static final int umeng_share_btn = 0x7f08013a;
		public static final int umeng_share_icon = 0x7f08013b;
		public static final int umeng_socialize_follow = 0x7f08013c;
		public static final int umeng_socialize_follow_check = 0x7f08013d;
		public static final int umeng_socialize_share_bottom_area = 0x7f08013e;
		public static final int umeng_socialize_share_edittext = 0x7f08013f;
		public static final int umeng_socialize_share_titlebar = 0x7f080140;
		public static final int umeng_socialize_share_word_num = 0x7f080141;
		public static final int umeng_socialize_titlebar = 0x7f080142;
		public static final int umeng_title = 0x7f080143;
		public static final int umeng_web_title = 0x7f080144;
		public static final int webView = 0x7f080152;
	}

	public final static class layout {
		public static final int socialize_share_menu_item = 0x7f0a0062;
		public static final int umeng_socialize_oauth_dialog = 0x7f0a0063;
		public static final int umeng_socialize_share = 0x7f0a0064;
	}
}
