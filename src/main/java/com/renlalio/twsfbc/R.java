package com.renlalio.twsfbc;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f030002;
        public static final int padding_medium=0x7f030001;
        public static final int padding_small=0x7f030000;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int ic_action_search=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int ic_stat_notify_msg=0x7f020003;
        public static final int tp_1=0x7f020004;
        public static final int tp_2=0x7f020005;
        public static final int tp_3=0x7f020006;
        public static final int tp_4=0x7f020007;
        public static final int tp_5=0x7f020008;
        public static final int tp_6=0x7f020009;
        public static final int tp_7=0x7f02000a;
        public static final int tp_8=0x7f02000b;
        public static final int tp_b_l=0x7f02000c;
        public static final int tp_b_r=0x7f02000d;
        public static final int tp_back=0x7f02000e;
        public static final int tp_close=0x7f02000f;
        public static final int tp_foot=0x7f020010;
        public static final int tp_foot_c=0x7f020011;
        public static final int tp_foot_f=0x7f020012;
        public static final int tp_foot_r=0x7f020013;
        public static final int tp_games=0x7f020014;
        public static final int tp_games_p=0x7f020015;
        public static final int tp_helper=0x7f020016;
        public static final int tp_logo=0x7f020017;
        public static final int tp_logo_l=0x7f020018;
        public static final int tp_logo_m=0x7f020019;
        public static final int tp_logo_r=0x7f02001a;
        public static final int tp_menu_bg=0x7f02001b;
        public static final int tp_menu_helper=0x7f02001c;
        public static final int tp_menu_item_bg=0x7f02001d;
        public static final int tp_menu_item_selected=0x7f02001e;
        public static final int tp_menu_logo=0x7f02001f;
        public static final int tp_menu_manager=0x7f020020;
        public static final int tp_menu_tri=0x7f020021;
        public static final int tp_menu_tuijian=0x7f020022;
        public static final int tp_msg=0x7f020023;
        public static final int tp_news=0x7f020024;
        public static final int tp_news_p=0x7f020025;
        public static final int tp_pay=0x7f020026;
        public static final int tp_pay_p=0x7f020027;
        public static final int tp_selector=0x7f020028;
        public static final int tp_shop=0x7f020029;
        public static final int tp_state=0x7f02002a;
        public static final int tp_title=0x7f02002b;
        public static final int tp_top=0x7f02002c;
        public static final int tp_user=0x7f02002d;
        public static final int tp_user_p=0x7f02002e;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f060000;
    }
    public static final class string {
        public static final int RSA_KEY=0x7f040021;
        public static final int TP_ADWAYS_APPID=0x7f040012;
        public static final int TP_ADWAYS_SECRET_KEY=0x7f040013;
        public static final int TP_AFYER_DEV_KEY=0x7f04001e;
        public static final int TP_AFYER_ID=0x7f04001d;
        public static final int TP_APPCAP_KEY=0x7f040011;
        public static final int TP_FACEBOOK_APPID=0x7f040010;
        public static final int TP_GO_CPA_ADID=0x7f040020;
        public static final int TP_GO_CPA_APPID=0x7f04001f;
        public static final int TP_INMOBI_KEY=0x7f040019;
        public static final int TP_METAPS_KEY=0x7f040016;
        public static final int TP_METAPS_NAME=0x7f040015;
        public static final int TP_METAPS_USERID=0x7f040014;
        public static final int TP_PAPAYA_APP_KEY=0x7f04001b;
        public static final int TP_PAPAYA_SECRET_KEY=0x7f04001c;
        public static final int TP_SPONSORPAY_APP_KEY=0x7f04001a;
        public static final int TP_TAPJOY_APPID=0x7f040017;
        public static final int TP_TAPJOY_SECRET_KEY=0x7f040018;
        public static final int app_name=0x7f040000;
        public static final int appid=0x7f040001;
        public static final int clientPassWordKey=0x7f040004;
        public static final int coop=0x7f040002;
        public static final int pay_back=0x7f040007;
        public static final int pay_center=0x7f040006;
        public static final int protocol=0x7f040003;
        public static final int tp_addmessage=0x7f04000a;
        public static final int tp_download=0x7f04000b;
        public static final int tp_hide_tip=0x7f04000f;
        public static final int tp_menu_string_helper=0x7f04000e;
        public static final int tp_menu_string_manager=0x7f04000c;
        public static final int tp_menu_string_tuijian=0x7f04000d;
        public static final int tp_message=0x7f040009;
        public static final int tp_prompt=0x7f040005;
        public static final int tp_wait=0x7f040008;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
