package com.evrovex.game.x.sdjlv203;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
