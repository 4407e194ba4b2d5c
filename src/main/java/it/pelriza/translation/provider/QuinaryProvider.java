/*
 * Fallback slot named "quinary", with its endpoint in providers.quinary.
 */
package it.pelriza.translation.provider;

public class QuinaryProvider extends TranslationProvider {
    public QuinaryProvider() {
        super("quinary");
    }
}
