/*
 * Fallback slot named "tertiary", with its endpoint in providers.tertiary.
 */
package it.pelriza.translation.provider;

public class TertiaryProvider extends TranslationProvider {
    public TertiaryProvider() {
        super("tertiary");
    }
}
