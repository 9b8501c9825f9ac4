package b3;

import android.os.IInterface;

/** Stand-in for the ad SDK's object-wrapper interface (minified name b3.a_2), passed over binder by o00. */
public interface a_2 extends IInterface {}
