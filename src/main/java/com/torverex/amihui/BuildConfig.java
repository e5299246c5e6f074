package com.torverex.amihui;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
