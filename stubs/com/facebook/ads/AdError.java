// Stand-in for Facebook Audience Network's AdError: the error handed to AdListener.onError; NO_FILL
// is the only one used.
package com.facebook.ads;

public class AdError {

	public static final AdError NO_FILL = new AdError();
}
