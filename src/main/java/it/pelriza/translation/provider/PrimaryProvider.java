/*
 * Fallback slot named "primary", with its endpoint in config providers.primary.
 */
package it.pelriza.translation.provider;

public class PrimaryProvider extends TranslationProvider {
    public PrimaryProvider() {
        super("primary");
    }
}
