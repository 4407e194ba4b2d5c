/*
 * Fallback slot named "senary", with its endpoint in providers.senary.
 */
package it.pelriza.translation.provider;

public class SenaryProvider extends TranslationProvider {
    public SenaryProvider() {
        super("senary");
    }
}
