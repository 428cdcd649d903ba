/*
 * Shares one TypefaceFactory, built when the class loads, among all callers.
 */
package typeface;

import typefaceimpl.TypefaceFactory;

/**
 * The shared typeface factory.
 */
public final class TypefaceCompatHelper {
    public static final TypefaceFactory factory = new TypefaceFactory();

    private TypefaceCompatHelper() {
    }
}
