/*
 * Fallback slot named "secondary", with its endpoint in providers.secondary.
 */
package it.pelriza.translation.provider;

public class SecondaryProvider extends TranslationProvider {
    public SecondaryProvider() {
        super("secondary");
    }
}
