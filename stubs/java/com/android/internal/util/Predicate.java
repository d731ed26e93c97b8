// Stand-in for the Android host interface com.android.internal.util.Predicate that Fresco 0.9.0 uses and SDK 35 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
