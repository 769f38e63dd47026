package jp.co.evvatec.hokutonobooth;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
