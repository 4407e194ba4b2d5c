/*
 * Drives the whole plugin through standin.Console. Each run writes a config.yml, feeds console
 * lines such as join, chat, cmd and wait, and captures standard output. Every message a player
 * receives appears there after the player's name in brackets. The tests search that text, most of
 * them in the single session run.
 */
package it.pelriza;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Console;

// The plug-in on the stand-in server: console lines in, what the players got out
class MultiPlanetTest {
    /**
     * A provider endpoint the tests expect to fail, producing the "failed on" debug lines.
     */
    static final String DOWN = "http://127.0.0.1:1/translate";
    /**
     * Base address of the local web server started in session, which config points to for
     * translation, version checks and debug entries.
     */
    static String web;
    /**
     * Output of the shared session run.
     */
    static String out;

    /**
     * debug is a whole config line or empty; providers is the body of the providers map, e.g.
     * "primary: X" gives providers: {primary: X}.
     */
    static String run(Path dir, String debug, String providers, String... lines) throws Exception {
        Files.writeString(dir.resolve("config.yml"), debug + "languages: [en, es, it]\nmodrinth-api: " + web + "\ndebug-endpoint: "
                + web + "/api/debug\ntab: {header: Welcome to the server!}\nproviders: {" + providers + "}");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Player messages are captured from System.out, then the console is put back.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        new Console(MultiPlanetTest.class.getClassLoader(), dir.toFile()).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        System.setOut(console);
        return printed.toString("UTF-8");
    }

    static void has(String out, String... texts) {
        for (String text : texts)
            assertTrue(out.contains(text), text + " not in:\n" + out);
    }

    @BeforeAll
    static void session() throws Exception {
        // Port 0 lets the system choose a free port, read back by getPort.
        web = "http://127.0.0.1:" + new Console.Web(0, Path.of("stubs/web")).getPort();
        // secondary "" is an empty endpoint, so that slot returns null and tertiary answers after
        // primary fails.
        out = run(Files.createTempDirectory("mp"), "debug: true\n", "primary: " + DOWN + ", secondary: \"\", tertiary: " + web + "/translate",
                "join Alex es_ES", "join Ana fr_FR", "wait 1", "join Op en_US op", "join Bo en_US", "cmd Alex language", "cmd Ana language", "chat Bo hello friends", "chat Alex hola",
                "holo Welcome to the server!", "dh staff is now online", "holo friends", "papi Alex %multiplanet_lang%",
                "papi Alex %multiplanet_translate_hello%", "cmd Alex language es", "gui Op Shop | Diamond sword | Bread",
                "cmd Ana language xx", "cmd Ana language it", "tab Ana language e", "tab Op language ", "cmd Bo language reload",
                "cmd Op language reload", "quit Bo", "wait 1.5", "cmd Alex language es", "papi Alex %multiplanet_translate_hello%");
    }

    @Test
    void startsWithItsHooksAndDebugLog() {
        has(out, "DecentHolograms, Vanilla", "[web] debug entry: [{\"message\":");
    }

    @Test
    void providersFallBackInOrderAndAllFailedLeavesTheText() throws Exception {
        // Alex gets "hola amigos" only through tertiary, after primary failed and secondary
        // skipped.
        has(out, "[Alex] <Bo> hola amigos", "primary failed on");
        // With every listed provider down, the engine gives null and Alex gets the English text.
        // The failure line is matched as it appears, JSON-escaped, in the debug entry.
        has(run(Files.createTempDirectory("mp"), "debug: true\n", "primary: " + DOWN + ", senary: " + DOWN, "join Alex es_ES", "join Bo en_US",
                "chat Bo hello", "wait 1"), "[Alex] <Bo> hello\n", "senary failed on \\\"hello\\\"");
    }

    /**
     * es_ES gives es, a listed language; fr_FR gives unlisted fr, so Ana gets en. "xx" is refused,
     * and "e" completes to en, es without reload, since Ana is not an admin.
     */
    @Test
    void takesTheClientLocaleWhenListedAndChoosesAListedLanguage() {
        has(out, "[Alex] §7Your language: §aes", "[Ana] §7Your language: §aen", "[Ana] §cUnknown language: §fxx",
                "[Ana] §aYour language is now §fit", "[Ana] tab: en, es\n");
    }

    /**
     * Bo lacks multiplanet.admin and gets no-permission; Op's empty prefix completes to every
     * language plus reload.
     */
    @Test
    void reloadNeedsAdmin() {
        has(out, "[Bo] §cNo permission.", "[Op] §aMultiPlanet reloaded.", "[Op] tab: en, es, it, reload");
    }

    /**
     * The joiner sees its own join line, but Bo gets no line of its own leaving.
     */
    @Test
    void chatJoinAndQuitLinesReachEachPlayerInItsLanguage() {
        has(out, "[Bo] <Bo> hello friends", "[Alex] <Bo> hola amigos", "[Bo] <Alex> hello", "[Bo] §eBo joined the game",
                "[Alex] §eBo entró en el juego", "[Alex] §eBo salió de el juego");
        assertFalse(out.contains("[Bo] §eBo left"));
    }

    /**
     * "friends" first shows untranslated while its translation is pending, then as "amigos" once
     * cached.
     */
    @Test
    void hologramsShowTranslatedFromTheFirstCachedSight() {
        has(out, "[Alex] name: bienvenido a el servidor!", "[Alex] name: personal está ahora en línea", "[Alex] name: friends\n",
                "[Alex] name: amigos");
    }

    /**
     * The first translate placeholder returns "hello" and the later one "hola".
     */
    @Test
    void tabHeaderAndPlaceholdersInThePlayersLanguage() {
        has(out, "[Alex] header: bienvenido a el servidor!", "[Alex] es\n", "[Alex] hello\n", "[Alex] hola\n");
    }

    /**
     * The version found through the modrinth-api address reaches Op but not Bo.
     */
    @Test
    void aNewerVersionIsShownToOperatorsOnly() {
        has(out, "[Op]  §f• Latest Version:   §a0.2.2");
        assertFalse(out.contains("[Bo]  §f• Latest"));
    }

    /**
     * Op's language is en, so window and item names arrive unchanged.
     */
    @Test
    void guiPacketsPassThroughTheTranslator() {
        has(out, "[Op] window: Shop", "[Op] items: Diamond sword | Bread");
    }

    /**
     * Two runs share one folder, so the database outlives the restart.
     */
    @Test
    void storedTranslationsAndChoicesOutliveARestartUntilPurged() throws Exception {
        Path dir = Files.createTempDirectory("mp");
        // Debug is off in the first run, so no Purged line is expected.
        assertFalse(run(dir, "", "primary: " + web + "/translate", "join Alex es_ES", "cmd Alex language it", "join Bo en_US",
                "chat Bo hello friends", "wait 1").contains("Purged"));
        // stored_at 0 makes this row older than any expiry, so the next purge deletes it.
        DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("database.db")).createStatement()
                .executeUpdate("UPDATE translations SET stored_at = 0 WHERE text = 'hello friends'");
        // The wait lets the purge's first run happen. With no providers the purged text stays
        // English, while the stored it choice and cached join line remain.
        has(run(dir, "debug: true\n", "", "wait 1.5", "join Bo en_US", "join Alex es_ES", "cmd Alex language", "chat Bo hello friends"),
                "[Alex] §eAlex è entrato in il gioco", "Purged 1 translations", "[Alex] <Bo> hello friends", "[Alex] §7Your language: §ait");
    }
}
