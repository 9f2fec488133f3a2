package com.quatelor.train.app;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
