package it.pelriza.service;

import java.util.concurrent.atomic.AtomicLong;

// Counts what GuiTranslator records
public class StatsManager {
    private final AtomicLong itemTranslations = new AtomicLong();
    private final AtomicLong placeholders = new AtomicLong();
    private final AtomicLong timeouts = new AtomicLong();
    private final AtomicLong failures = new AtomicLong();
    private final AtomicLong colorRestores = new AtomicLong();

    public void recordItemTranslation(int translated, int cached, int failed) {
        itemTranslations.incrementAndGet();
    }

    public void recordPlaceholder() {
        placeholders.incrementAndGet();
    }

    public void recordFailure(boolean timeout) {
        (timeout ? timeouts : failures).incrementAndGet();
    }

    public void recordColorRestore() {
        colorRestores.incrementAndGet();
    }
}
