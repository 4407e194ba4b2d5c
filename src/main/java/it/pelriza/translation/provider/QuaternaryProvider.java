/*
 * Fallback slot named "quaternary", with its endpoint in providers.quaternary.
 */
package it.pelriza.translation.provider;

public class QuaternaryProvider extends TranslationProvider {
    public QuaternaryProvider() {
        super("quaternary");
    }
}
