// Stand-in for android.support.annotation.Nullable (support annotations; not in the served support-v4 r7).
package android.support.annotation;

/** Marks a value that may be null. */
public @interface Nullable {
}
