package org.renbenex.auth.model;

/**
 * An app of the family, by package name, with the domain its users log in to.
 */
public class MTAppInfo {

	private final MTDomain mDomain;
	private final String mPackageName;
	private final String mImageUrl;

	public MTAppInfo(MTDomain domain, String packageName, String imageUrl) {
		mDomain = domain;
		mPackageName = packageName;
		mImageUrl = imageUrl;
	}

	public MTDomain getDomain() {
		return mDomain;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	@Override
	public String toString() {
		return mPackageName + " -> " + (mDomain == null ? "no domain" : mDomain.toString());
	}
}
