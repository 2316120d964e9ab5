// Stand-in for the Android Support Library's Fragment. Glide 3.7.0's Glide.with overloads name this
// class, so javac needs it; nothing in the app uses it.
package android.support.v4.app;

public class Fragment {
}
