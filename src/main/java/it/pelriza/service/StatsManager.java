/*
 * Counts item translations, placeholders, failures and colour restores, each in a LongAdder so
 * concurrent threads can add to it without a lock.
 */
package it.pelriza.service;

import java.util.concurrent.atomic.LongAdder;

public class StatsManager {
    private final LongAdder items = new LongAdder();
    private final LongAdder placeholders = new LongAdder();
    private final LongAdder failures = new LongAdder();
    private final LongAdder colorRestores = new LongAdder();

    public void recordItemTranslation(int first, int second, int third) {
        items.increment();
    }

    public void recordPlaceholder() {
        placeholders.increment();
    }

    public void recordFailure(boolean timeout) {
        failures.increment();
    }

    public void recordColorRestore() {
        colorRestores.increment();
    }
}
