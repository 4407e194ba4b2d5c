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
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.Web;

// Each test starts the plug-in on the stand-in server, types console lines and reads what the players got
class MultiPlanetTest {
    static String web;
    static String up;
    static final String DOWN = "http://127.0.0.1:1/translate";
    @TempDir
    Path dir;

    @BeforeAll
    static void startWeb() throws Exception {
        web = "http://127.0.0.1:" + new Web(0, Path.of("stubs/web")).getPort();
        up = "primary: " + web + "/translate";
    }

    String run(String providers, String... lines) throws Exception {
        Files.writeString(dir.resolve("config.yml"), "debug: true\nlanguages: [en, es, it]\nmodrinth-api: " + web
                + "\ndebug-endpoint: " + web + "/api/debug\ntab: {header: Welcome to the server!}\nproviders: {" + providers + "}");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new Console(getClass().getClassLoader(), dir.toFile()).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    static void has(String out, String... texts) {
        for (String text : texts) {
            assertTrue(out.contains(text), text + " not in:\n" + out);
        }
    }

    @Test
    void startsWithCommandListenersAndDebugLog() throws Exception {
        has(run(up, "join Alex es_ES", "cmd Alex language", "wait 0.5"), "Plugin successfully enabled!", "Hooks:     \u001B[0mDecentHolograms, Vanilla",
                "[Alex] §eAlex entró en el juego", "[Alex] §7Your language: §aes", "[web] debug entry: [{\"message\":\"Alex (es_ES) -\\u003e es\"");
    }

    @Test
    void providersFallBackInOrderAndAllFailedLeavesTheText() throws Exception {
        has(run("primary: " + DOWN + ", secondary: \"\", tertiary: " + web + "/translate", "join Alex es_ES", "join Bo en_US",
                "chat Bo hello friends", "wait 1"), "[Alex] <Bo> hola amigos", "primary failed on");
        has(run("primary: " + DOWN + ", senary: " + DOWN, "join Alex es_ES", "join Bo en_US", "chat Bo hello", "wait 1"),
                "[Alex] <Bo> hello\n", "senary failed on \\\"hello\\\"");
    }

    @Test
    void storedTranslationsOutliveARestartUntilPurged() throws Exception {
        run(up, "join Alex es_ES", "join Bo en_US", "chat Bo hello friends", "wait 1");
        try (var db = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("database.db"))) {
            db.createStatement().executeUpdate("UPDATE translations SET stored_at = 0 WHERE text = 'hello friends'");
        }
        has(run("", "wait 1.5", "join Bo en_US", "join Alex es_ES", "chat Bo hello friends"),
                "[Alex] §eAlex entró en el juego", "Purged 1 translations", "[Alex] <Bo> hello friends");
    }

    @Test
    void choosesALanguageThatStaysAfterARestart() throws Exception {
        has(run(up, "join Alex es_ES", "cmd Alex language it", "cmd Alex language xx", "tab Alex language e"),
                "[Alex] §aYour language is now §fit", "[Alex] §cUnknown language: §fxx", "[Alex] tab: en, es\n");
        has(run(up, "join Alex es_ES", "cmd Alex language"), "[Alex] §7Your language: §ait");
    }

    @Test
    void firstJoinTakesTheLocaleOnlyWhenListed() throws Exception {
        has(run(up, "join Ana fr_FR", "join Alex es_ES", "cmd Ana language", "cmd Alex language"),
                "[Ana] §7Your language: §aen", "[Alex] §7Your language: §aes");
    }

    @Test
    void reloadNeedsAdminAndClearsTheGuiCache() throws Exception {
        String out = run(up, "join Bo en_US", "join Op en_US op", "gui Op Shop | Diamond sword | Bread",
                "cmd Bo language reload", "cmd Op language reload", "tab Op language ");
        has(out, "[Op] window: Shop", "[Op] items: Diamond sword | Bread", "[Bo] §cYou don't have permission",
                "[Op] §aMultiPlanet reloaded.", "[Op] tab: en, es, it, reload");
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void chatReachesEachRecipientInItsLanguage() throws Exception {
        has(run(up, "join Alex es_ES", "join Bo en_US", "chat Bo hello friends", "chat Alex hola", "wait 1"),
                "[Bo] <Bo> hello friends", "[Alex] <Bo> hola amigos", "[Alex] <Alex> hola", "[Bo] <Alex> hello");
    }

    @Test
    void joinAndQuitLinesInEachPlayersLanguage() throws Exception {
        String out = run(up, "join Alex es_ES", "join Bo en_US", "quit Bo", "wait 0.5");
        has(out, "[Bo] §eBo joined the game", "[Alex] §eBo entró en el juego", "[Alex] §eBo salió de el juego");
        assertFalse(out.contains("[Bo] §eBo left"), out);
    }

    @Test
    void bothHologramUpdatersReachThePlayerTranslated() throws Exception {
        has(run(up, "join Alex es_ES", "holo Welcome to the server!", "dh staff is now online", "wait 1", "cmd Alex language es"),
                "[Alex] name: Bienvenido a el servidor!", "[Alex] name: personal está ahora en línea");
    }

    @Test
    void anUncachedNameShowsTranslatedOnTheNextRefresh() throws Exception {
        has(run(up, "join Alex es_ES", "holo hello friends", "cmd Alex language es", "wait 1", "cmd Alex language es"),
                "[Alex] name: hello friends\n", "[Alex] name: hola amigos");
    }

    @Test
    void tabHeaderAndPlaceholdersInThePlayersLanguage() throws Exception {
        has(run(up, "join Alex es_ES", "papi Alex %multiplanet_lang%", "papi Alex %multiplanet_translate_hello%", "wait 1.5",
                "papi Alex %multiplanet_translate_hello%"), "[Alex] header: Bienvenido a el servidor!", "[Alex] es\n", "[Alex] hello\n", "[Alex] hola\n");
    }

    @Test
    void aNewerVersionIsShownToOperatorsOnly() throws Exception {
        String out = run(up, "wait 1", "join Op en_US op", "join Bo en_US");
        has(out, "[Op]  §f• Latest Version:   §a0.2.1");
        assertFalse(out.contains("[Bo]  §f• Latest"), out);
    }
}
