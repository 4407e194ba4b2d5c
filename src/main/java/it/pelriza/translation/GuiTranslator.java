/*
 * Translates the text players see in inventory windows into each player's stored language by
 * rewriting outgoing window-open and item packets through ProtocolLib. The packet listener sends
 * window titles to translateWindowTitle and item names and lore to translateItemStack, and both go
 * through translateMessage. translateMessage masks bypass words and placeholder words, then asks
 * the plugin's translation engine, and restorePlaceholders puts the masked parts back into the
 * answer. Results are shared through translationCache, pendingKeys stops duplicate requests, and
 * bypassHash empties the cache whenever the bypass_words config list changes. On a cache miss the
 * engine is called without blocking, and its callback caches the result and calls updateInventory
 * so the next item packets find it in the cache.
 */
package it.pelriza.translation;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import it.pelriza.MultiPlanet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The constructor registers a packet listener, so each instance created adds its own listener.
 */
public class GuiTranslator implements Listener {
    private final MultiPlanet plugin;
    /**
     * Holds the raw engine output, still carrying placeholder and bypass tokens, keyed by
     * language, prepared text and useCodes. Tokens are restored on every call, so one entry serves
     * messages that differ only in the masked words.
     */
    private final Map<String, String> translationCache = new ConcurrentHashMap<>();
    /**
     * Keys with an engine request in flight. The callback removes a key on the main thread after
     * caching it, or at once when the result is null.
     */
    private final Set<String> pendingKeys = ConcurrentHashMap.newKeySet();
    /**
     * Hash of the bypass_words list last seen. Cached texts hold bypass markers numbered by that
     * list, so a change makes them stale.
     */
    private int bypassHash = 0;

    /**
     * The next four patterns find, in order: words swapped for numbered placeholder tokens, noise
     * removed before translation, a leading prefix captured in group 1 and kept out of
     * translation, and the formatting codes that stripCodes removes.
     */
    private final Pattern wordPattern = Pattern.compile("");
    private final Pattern noisePattern = Pattern.compile("");
    private final Pattern colorPrefixPattern = Pattern.compile("");
    private final Pattern codePattern = Pattern.compile("");
    /**
     * Matches the bypass markers that translateMessage inserts, with group 1 giving the index into
     * the bypasses list. Case is ignored, so a marker whose tag letters changed case still
     * restores.
     */
    private final Pattern bypassPattern = Pattern.compile("<span\\s+translate=\"no\">_BPS_(\\d+)_<\\/span>", Pattern.CASE_INSENSITIVE);

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String ALPHABET_MAP = "";
    /**
     * Maps each character of ALPHABET_MAP to the lowercase letter at the same position in
     * ALPHABET.
     */
    private static final Map<Character, Character> decodeMap = new HashMap<>();
    /**
     * Maps both cases of that letter back to the ALPHABET_MAP character, so case is lost in a
     * decode and encode round trip.
     */
    private static final Map<Character, Character> encodeMap = new HashMap<>();

    static {
        // The loop runs over the length of ALPHABET_MAP, so that string must not be longer than
        // the 52 letters of ALPHABET, or charAt throws.
        for (int i = 0; i < ALPHABET_MAP.length(); i++) {
            char a = ALPHABET.charAt(i);
            char b = ALPHABET_MAP.charAt(i);
            decodeMap.put(b, Character.toLowerCase(a));
            encodeMap.put(Character.toLowerCase(a), b);
            encodeMap.put(Character.toUpperCase(a), b);
        }
    }

    public GuiTranslator(MultiPlanet plugin) {
        this.plugin = plugin;
        // Reads the hash before the listener is registered, so the first packet is compared
        // against the current config.
        loadBypassHash();
        registerPacketListener();
    }

    /**
     * Empties both sets and re-reads the hash. A request still in flight can still write its
     * result into the cache after this call.
     */
    public void clearCache() {
        translationCache.clear();
        pendingKeys.clear();
        loadBypassHash();
    }

    private void loadBypassHash() {
        List<String> words = plugin.getConfig().getStringList("bypass_words");
        // List.hashCode depends on order, so reordering the same words also empties the cache on
        // the next refresh.
        this.bypassHash = (words != null) ? words.hashCode() : 0;
    }

    private void refreshBypassHash() {
        List<String> words = plugin.getConfig().getStringList("bypass_words");
        int newHash = (words != null) ? words.hashCode() : 0;
        if (newHash != bypassHash) {
            translationCache.clear();
            bypassHash = newHash;
        }
    }

    private void registerPacketListener() {
        // ProtocolLib calls HIGHEST listeners after lower priorities, so this one sees packets
        // after other plugins have edited them.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(plugin, ListenerPriority.HIGHEST,
                PacketType.Play.Server.OPEN_WINDOW,
                PacketType.Play.Server.SET_SLOT,
                PacketType.Play.Server.WINDOW_ITEMS) {

            @Override
            public void onPacketSending(PacketEvent event) {
                PacketContainer packet = event.getPacket();
                Player player = event.getPlayer();

                if (event.getPacketType() == PacketType.Play.Server.OPEN_WINDOW) {
                    // The title is gated only by translation.guis.guis, which defaults to true.
                    if (!plugin.getConfig().getBoolean("translation.guis.guis", true))
                        return;
                    translateWindowTitle(packet, player);
                } else if (event.getPacketType() == PacketType.Play.Server.SET_SLOT) {
                    // Reads the window id from integer field 0 and the slot from field 2.
                    int windowId = packet.getIntegers().read(0);
                    int slot = packet.getIntegers().read(2);
                    if (!shouldTranslateSlot(windowId, slot))
                        return;
                    ItemStack item = packet.getItemModifier().read(0);
                    // translateItemStack changes the item in place, and writing it back puts the
                    // edited copy into the packet.
                    if (translateItemStack(player, item)) {
                        packet.getItemModifier().write(0, item);
                        if (((MultiPlanet) plugin).getStatsManager() != null)
                            ((MultiPlanet) plugin).getStatsManager().recordItemTranslation(0, 0, 0);
                    }
                } else if (event.getPacketType() == PacketType.Play.Server.WINDOW_ITEMS) {
                    int windowId = packet.getIntegers().read(0);
                    // The list index stands in for the slot number. For example, index 40 in
                    // window 0 is checked against the hotbar flag.
                    List<ItemStack> items = packet.getItemListModifier().read(0);
                    if (items == null)
                        return;
                    boolean changed = false;
                    for (int i = 0; i < items.size(); i++) {
                        if (shouldTranslateSlot(windowId, i)) {
                            ItemStack item = items.get(i);
                            if (translateItemStack(player, item))
                                changed = true;
                        }
                    }
                    if (changed) {
                        packet.getItemListModifier().write(0, items);
                    }
                    if (changed && ((MultiPlanet) plugin).getStatsManager() != null)
                        ((MultiPlanet) plugin).getStatsManager().recordItemTranslation(0, 0, 0);
                }
            }
        });
    }

    /**
     * Returns true only when the name or lore changed. Items are left alone while the player has
     * the plugin's own menu open.
     */
    private boolean translateItemStack(Player player, ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta())
            return false;

        // Verifica se è un titolo di GUI interna
        String currentTitle = player.getOpenInventory().getTitle();
        if (isGuiTitle(currentTitle))
            return false;

        ItemMeta meta = item.getItemMeta();
        boolean changed = false;

        if (meta.hasDisplayName()) {
            // A timeout of 0 means only cached translations are applied now. A miss starts a
            // request and returns null, and the name is replaced when updateInventory resends the
            // item.
            String translatedName = translateMessage(player, meta.getDisplayName(), 0);
            if (translatedName != null) {
                meta.setDisplayName(translatedName);
                changed = true;
            }
        }

        if (meta.hasLore()) {
            List<String> lore = meta.getLore();
            List<String> newLore = new ArrayList<>();
            boolean loreChanged = false;
            // A line that fails keeps its original text, so the lore keeps its length and order.
            for (String line : lore) {
                String translatedLine = translateMessage(player, line, 0);
                if (translatedLine != null) {
                    newLore.add(translatedLine);
                    loreChanged = true;
                } else {
                    newLore.add(line);
                }
            }
            if (loreChanged) {
                meta.setLore(newLore);
                changed = true;
            }
        }

        // getItemMeta returns a copy, so edits take effect only when they are set back on the
        // item.
        if (changed)
            item.setItemMeta(meta);
        return changed;
    }

    private boolean isGuiTitle(String title) {
        if (title == null)
            return false;
        String raw = stripCodes(title);
        // Compares the title without codes against the configured language.gui-title message
        // without codes, or accepts any title that starts with "Confirm:".
        return raw.equals(stripCodes(plugin.getMessage("language.gui-title"))) || raw.startsWith("Confirm:");
    }

    private void translateWindowTitle(PacketContainer packet, Player player) {
        // When the packet carries more than one chat component, the title is read from and written
        // to index 1, otherwise index 0.
        int titleIndex = packet.getChatComponents().size() > 1 ? 1 : 0;
        WrappedChatComponent titleComp = packet.getChatComponents().read(titleIndex);
        if (titleComp == null)
            return;

        String titleJson = titleComp.getJson();
        String legacyTitle = jsonToLegacy(titleJson);

        // Empty titles, vanilla container names and the plugin's own menu titles are sent
        // unchanged.
        if (legacyTitle.isEmpty() || isContainerTitle(legacyTitle) || isGuiTitle(legacyTitle))
            return;

        // The callback's updateInventory resends item contents and not the window title, so this
        // call blocks for up to 350 ms instead of relying on a later packet.
        String translated = translateMessage(player, legacyTitle, 350);

        if (translated != null) {
            if (translated.startsWith("\"") && translated.endsWith("\"") && translated.length() > 1) {
                translated = translated.substring(1, translated.length() - 1);
            }

            // Centering happens only when the original title had no leading prefix.
            if (!colorPrefixPattern.matcher(legacyTitle).find()) {
                translated = centerText(translated);
            }

            // Parses the § formatted text and serialises it back to JSON for the packet.
            TextComponent legacyComp = legacySerializer().deserialize(translated);
            String finalJson = gsonSerializer().serialize(legacyComp);
            packet.getChatComponents().write(titleIndex, WrappedChatComponent.fromJson(finalJson));
        }
    }

    /**
     * Returns null when there is nothing to change or no result is ready within timeoutMs;
     * otherwise returns the prefix plus the restored translation.
     */
    private String translateMessage(Player player, String message, int timeoutMs) {
        if (message == null || message.isEmpty() || message.contains(""))
            return null;
        refreshBypassHash();

        String formatText = ChatColor.translateAlternateColorCodes('&', message);
        // Text made only of codes and whitespace is returned with its & codes converted but not
        // sent to the engine.
        if (stripCodes(formatText).trim().isEmpty())
            return formatText;

        String targetLang = plugin.getDatabaseManager().getLanguage(player.getUniqueId());
        String prefix = "";
        Matcher prefixMatcher = colorPrefixPattern.matcher(formatText);
        if (prefixMatcher.find())
            prefix = prefixMatcher.group(1);

        String coreText = formatText.substring(prefix.length());
        // useCodes is measured before normalizeChars replaces the very characters it counts. When
        // it is true, restorePlaceholders encodes the result again.
        boolean useCodes = isTranslatable(coreText);
        coreText = normalizeChars(coreText);

        List<String> bypassList = plugin.getConfig().getStringList("bypass_words");
        List<String> bypasses = new ArrayList<>();
        if (bypassList != null && !bypassList.isEmpty()) {
            StringBuilder regex = new StringBuilder("");
            for (int i = 0; i < bypassList.size(); i++) {
                // Each quoted word may be followed by one optional character from s, S, u or b.
                // For example, with the word Nether, the text "Nethers" is captured whole.
                regex.append(Pattern.quote(bypassList.get(i))).append("[sSSub]?");
                if (i < bypassList.size() - 1)
                    regex.append("|");
            }
            regex.append("");
            Matcher matcher = Pattern.compile(regex.toString()).matcher(coreText);
            StringBuffer sb = new StringBuffer();
            // b counts the matches, so marker N always refers to bypasses.get(N), which
            // restorePlaceholders depends on.
            int b = 0;
            while (matcher.find()) {
                bypasses.add(matcher.group());
                matcher.appendReplacement(sb, "<span translate=\"no\">_BPS_" + b + "_</span>");
                b++;
            }
            matcher.appendTail(sb);
            coreText = sb.toString();
        }

        coreText = noisePattern.matcher(coreText).replaceAll("");
        List<String> placeholders = new ArrayList<>();
        Matcher phM = wordPattern.matcher(coreText);
        StringBuilder finalPrep = new StringBuilder();
        int lastEnd = 0;
        int phIdx = 0;
        // Each wordPattern match is stored in placeholders, and its list index becomes the number
        // in the token that replaces it.
        while (phM.find()) {
            finalPrep.append(coreText, lastEnd, phM.start());
            placeholders.add(phM.group());
            finalPrep.append("").append(phIdx++).append("_");
            lastEnd = phM.end();
        }
        finalPrep.append(coreText.substring(lastEnd));
        String textToTr = finalPrep.toString().trim();

        // Removes codes and bypass markers to see whether any real text is left. If none is left,
        // the tokens are restored locally without calling the engine.
        String cleanText = stripCodes(textToTr).replaceAll("", "")
                .replaceAll("(?i)<span[^>]*>_BPS_\\d+_<\\/span>", "").trim();

        if (cleanText.isEmpty()) {
            return prefix + restorePlaceholders(textToTr, placeholders, bypasses, useCodes);
        } else {
            // For example, language it, text Shop and no codes give the key "it:Shop:false".
            String cacheKey = targetLang + ":" + textToTr + ":" + useCodes;
            if (translationCache.containsKey(cacheKey)) {
                return prefix + restorePlaceholders(translationCache.get(cacheKey), placeholders, bypasses, useCodes);
            } else if (pendingKeys.add(cacheKey)) {
                if (plugin.getStatsManager() != null && message.contains("%"))
                    plugin.getStatsManager().recordPlaceholder();
                CompletableFuture<String> future = plugin.getTranslationEngine().translate("auto", targetLang,
                        textToTr);
                // The cache write happens on whichever thread completes the future.
                // updateInventory and the key removal run through the scheduler on the main
                // thread.
                future.thenAccept(tr -> {
                    if (tr != null) {
                        translationCache.put(cacheKey, tr);
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            if (player.isOnline())
                                player.updateInventory();
                            pendingKeys.remove(cacheKey);
                        });
                    } else
                        pendingKeys.remove(cacheKey);
                });
                try {
                    // With a timeout of 0, get throws TimeoutException unless the future is
                    // already done. The request keeps running and its callback still fills the
                    // cache.
                    String tr = future.get(timeoutMs, TimeUnit.MILLISECONDS);
                    if (tr == null)
                        return null;
                    return prefix + restorePlaceholders(tr, placeholders, bypasses, useCodes);
                } catch (TimeoutException e) {
                    if (plugin.getStatsManager() != null)
                        plugin.getStatsManager().recordFailure(true);
                    return null;
                } catch (Exception e) {
                    if (plugin.getStatsManager() != null)
                        plugin.getStatsManager().recordFailure(false);
                    return null;
                }
            }
        }
        // Reached when the key is already pending from another call.
        return null;
    }

    /**
     * Restores placeholder words first, then full bypass markers, then bare bypass tokens, and
     * encodes last so the restored words are encoded as well.
     */
    private String restorePlaceholders(String text, List<String> placeholders, List<String> bypasses,
            boolean restoreCodes) {
        String result = text;
        for (int i = 0; i < placeholders.size(); i++)
            result = result.replaceAll("" + i + "_", Matcher.quoteReplacement(placeholders.get(i)));
        Matcher scM = bypassPattern.matcher(result);
        StringBuffer scSb = new StringBuffer();
        while (scM.find()) {
            int scIdx = Integer.parseInt(scM.group(1));
            // A marker index with no matching bypass word is removed.
            if (scIdx < bypasses.size())
                scM.appendReplacement(scSb, Matcher.quoteReplacement(bypasses.get(scIdx)));
            else
                scM.appendReplacement(scSb, "");
        }
        scM.appendTail(scSb);
        result = scSb.toString();
        // Catches bypass tokens that are no longer wrapped in a full marker.
        for (int i = 0; i < bypasses.size(); i++)
            result = result.replaceAll("" + i + "_", Matcher.quoteReplacement(bypasses.get(i)));

        result = result.replaceAll("", "").replaceAll("", "");
        if (restoreCodes) {
            result = encodeText(result);
            if (plugin.getStatsManager() != null)
                plugin.getStatsManager().recordColorRestore();
        }
        // Strips one pair of surrounding quotes that may be left around the engine output.
        if (result.startsWith("\"") && result.endsWith("\"") && result.length() > 1) {
            result = result.substring(1, result.length() - 1);
        }
        return result.trim() + "";
    }

    /**
     * Counts characters, not pixel widths. For example, a 4-character "Shop" gets (32 - 4) / 2 =
     * 14 leading spaces, and titles of 32 or more visible characters are returned unchanged.
     */
    private String centerText(String message) {
        if (message == null || message.isEmpty())
            return message;
        String clean = stripCodes(message);
        // Pads with leading spaces to centre the title within 32 visible characters
        int maxWidth = 32;
        if (clean.length() >= maxWidth)
            return message;
        int spaces = (maxWidth - clean.length()) / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spaces; i++)
            sb.append(" ");
        return sb.toString() + message;
    }

    private String stripCodes(String text) {
        // A null input gives an empty string, so callers can compare or test the result without
        // null checks.
        if (text == null)
            return "";
        return codePattern.matcher(text).replaceAll("");
    }

    private boolean isTranslatable(String text) {
        int score = 0;
        for (char c : text.toCharArray())
            if (decodeMap.containsKey(c))
                score++;
        // Needs at least three mapped characters, so one or two stray ones don't turn on
        // re-encoding.
        return score > 2;
    }

    private String normalizeChars(String text) {
        StringBuilder sb = new StringBuilder();
        // Mapped characters become their lowercase letters, and every other character passes
        // through unchanged.
        for (char c : text.toCharArray())
            sb.append(decodeMap.getOrDefault(c, c));
        return sb.toString();
    }

    private String encodeText(String text) {
        StringBuilder out = new StringBuilder();
        boolean skip = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A § and the character after it are copied unchanged, so formatting codes such as §a
            // are not encoded.
            if (c == '§') {
                skip = true;
                out.append(c);
                continue;
            }
            if (skip) {
                skip = false;
                out.append(c);
                continue;
            }
            out.append(encodeMap.getOrDefault(c, c));
        }
        return out.toString();
    }

    private String jsonToLegacy(String json) {
        if (json == null)
            return "";
        // Unwraps a quoted JSON string and unescapes its inner quotes before checking for an
        // object.
        if (json.startsWith("\"") && json.endsWith("\"") && json.length() > 1)
            json = json.substring(1, json.length() - 1).replace("\\\"", "\"");
        if (json.startsWith("{")) {
            try {
                // If the JSON object fails to parse, the raw JSON text is returned as the title.
                // Other shapes, such as arrays, are also returned unchanged.
                return legacySerializer().serialize(gsonSerializer().deserialize(json));
            } catch (Exception e) {
                return json;
            }
        }
        return json;
    }

    private boolean isContainerTitle(String legacyTitle) {
        if (legacyTitle == null || legacyTitle.isEmpty())
            return true;
        String rawTitle = stripCodes(legacyTitle).toLowerCase().trim();
        // Uses substring matches on English and Italian names, so a custom title such as "Treasure
        // Chest Shop" is also left untranslated.
        return rawTitle.matches(
                ".*(chest|container|anvil|inventory|barrel|hopper|furnace|crafting|crafter|shulker|enchant|loom|smoker|upgrade|cartography|stonecutter|beacon|lectern|brewing|dispenser|dropper).*") ||
                rawTitle.matches(".*(baule|cassa|incudine|inventario|barile|tramoggia|fornace|creazione|crafter).*") ||
                rawTitle.equals("repair & name") || rawTitle.equals("repair & disenchant");
    }

    private boolean shouldTranslateSlot(int windowId, int slot) {
        boolean guisEnabled = plugin.getConfig().getBoolean("translation.guis.guis", true);
        boolean inventoryEnabled = plugin.getConfig().getBoolean("translation.guis.inventory", true);
        boolean hotbarEnabled = plugin.getConfig().getBoolean("translation.guis.hotbar", true);

        if (windowId == 0) {
            // In window 0, slots 36 to 44 and slot 45 use the hotbar flag. For example, slot 45
            // uses the hotbar flag and slot 9 uses the inventory flag.
            boolean isHotbarOrOffhand = (slot >= 36 && slot <= 44) || slot == 45;
            return isHotbarOrOffhand ? hotbarEnabled : inventoryEnabled;
        } else {
            // Every other window uses the GUI flag for every slot, including the player inventory
            // slots shown below a container.
            return guisEnabled;
        }
    }

    private static LegacyComponentSerializer legacySerializer() {
        // Uses the § character, the same code marker that encodeText skips over.
        return LegacyComponentSerializer.legacySection();
    }

    private static GsonComponentSerializer gsonSerializer() {
        return GsonComponentSerializer.gson();
    }
}
