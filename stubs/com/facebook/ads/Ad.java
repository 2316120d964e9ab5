// Stand-in for Facebook Audience Network's Ad: the marker type handed to AdListener callbacks.
package com.facebook.ads;

public interface Ad {
}
