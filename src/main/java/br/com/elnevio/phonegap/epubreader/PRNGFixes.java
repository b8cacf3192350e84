package br.com.elnevio.phonegap.epubreader;

/**
 * Fixes for the weak seeding of the platform's pseudo-random number generator. The defects exist
 * only on Android 4.1 to 4.3 (API 16 to 18), below this app's minSdkVersion 22, so there is
 * nothing to fix on any device that runs it.
 */
public final class PRNGFixes {

	private PRNGFixes() {
	}

	public static void apply() {
	}
}
