package org.dalritro.ad;

public final class R {
	
	public static final class string {
		public static final int ad_id = 0x7f060000;
	}
	
	public static final class drawable {
	    public static final int appguard = 0x7f02008f;
	    public static final int secretbox = 0x7f02018d;
	}
	
	public static final class id {
	    public static final int ad_local = 0x7f08007c;
	    public static final int local_ad_app_desc = 0x7f08007f;
	    public static final int local_ad_app_icon = 0x7f08007d;
	    public static final int local_ad_app_name = 0x7f08007e;
	}
	
	public static final class layout {
	    public static final int local_ad_container = 0x7f030031;
	}
	
	public static final class array {
	    public static final int local_ad_app_desc = 0x7f070002;
	    public static final int local_ad_app_names = 0x7f070001;
	    public static final int local_ad_app_packages = 0x7f070000;
	}
	
}
