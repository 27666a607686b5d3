package com.mivavan.common.recommededapps;

public final class R {
    public static final class array {
        public static final int recommended_app_desc=0x7f070006;
        public static final int recommended_app_icons=0x7f070003;
        public static final int recommended_app_names=0x7f070005;
        public static final int recommended_app_packages=0x7f070004;
    }
    public static final class drawable {
        public static final int ic_action_overflow=0x7f0200dd;
        public static final int ic_recommended_appguard=0x7f0200f7;
        public static final int ic_recommended_apptyrant=0x7f0200f8;
        public static final int ic_recommended_batterysaver=0x7f0200f9;
        public static final int ic_recommended_blacklist=0x7f0200fa;
        public static final int ic_recommended_bstat=0x7f0200fb;
        public static final int ic_recommended_clock_widgets=0x7f0200fc;
        public static final int ic_recommended_dict=0x7f0200fd;
        public static final int ic_recommended_eraser=0x7f0200fe;
        public static final int ic_recommended_explorer=0x7f0200ff;
        public static final int ic_recommended_fakecall=0x7f020100;
        public static final int ic_recommended_mutely=0x7f020101;
        public static final int ic_recommended_outgoing_callblocker=0x7f020102;
        public static final int ic_recommended_quickbar=0x7f020103;
        public static final int ic_recommended_quicksettings=0x7f020104;
        public static final int ic_recommended_rambooster=0x7f020105;
        public static final int ic_recommended_root_uninstaller=0x7f020106;
        public static final int ic_recommended_secretbox=0x7f020107;
        public static final int ic_recommended_shady_browser=0x7f020108;
        public static final int ic_recommended_shady_contact=0x7f020109;
        public static final int ic_recommended_smartsettings=0x7f02010a;
        public static final int ic_recommended_tattoo_screen=0x7f02010b;
    }
    public static final class id {
        public static final int desc=0x7f08009a;
        public static final int dontshow=0x7f080097;
        public static final int icon=0x7f080098;
        public static final int image_more=0x7f080094;
        public static final int list=0x7f080034;
        public static final int name=0x7f080099;
        public static final int text_contactus=0x7f08009b;
        public static final int text_facebok=0x7f080096;
        public static final int text_www=0x7f080095;
    }
    public static final class integer {
        public static final int store_source=0x7f0c0001;
    }
    public static final class layout {
        public static final int recommend_apps=0x7f030038;
        public static final int recommend_apps_item=0x7f030039;
        public static final int social_activity=0x7f03003c;
        public static final int social_activity_item=0x7f03003d;
    }
    public static final class string {
        public static final int app_name=0x7f060015;
        public static final int common_market_app_pattern=0x7f060012;
        public static final int contact_email=0x7f060017;
        public static final int contact_us=0x7f060016;
        public static final int dev_facebook=0x7f060014;
        public static final int dev_website=0x7f060013;
        public static final int donot_show=0x7f060011;
        public static final int recommed_apps=0x7f060010;
    }
}
