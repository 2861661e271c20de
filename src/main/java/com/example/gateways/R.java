package com.example.gateways;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200a3;
	}
	public static final class string {
		public static final int app_name = 0x7f080061;
	}
	public static final class style {

		public static final int AppBaseTheme = 0x7f09007e;

		public static final int AppTheme = 0x7f09007f;
	}
}
