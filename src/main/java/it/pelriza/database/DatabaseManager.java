/*
 * Keeps each player's language and every translation result in an SQLite file, database.db, in the
 * plugin's data folder. Translations are keyed by target language and text, and each row records
 * when it was stored in milliseconds. Every public method goes through execute. That method is
 * synchronized, so the one shared connection serves one thread at a time, and it reports each
 * result as a string. If opening fails, the error is only logged.
 */
package it.pelriza.database;

import it.pelriza.MultiPlanet;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public class DatabaseManager {
    private final MultiPlanet plugin;
    /**
     * Opened once in the constructor and shared by every query until close.
     */
    private Connection connection;

    public DatabaseManager(MultiPlanet plugin) {
        this.plugin = plugin;
        try {
            Class.forName("org.sqlite.JDBC");
            // Creates the folder so SQLite can create the file on the first start.
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db"));
            execute("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, language TEXT)");
            // The key (language, text) allows one result per text and target, so a later save of
            // the same pair replaces the earlier one.
            execute("CREATE TABLE IF NOT EXISTS translations (language TEXT, text TEXT, result TEXT, stored_at INTEGER, PRIMARY KEY (language, text))");
        } catch (Exception e) {
            plugin.getLogger().severe("Impossibile aprire il database: " + e.getMessage());
        }
    }

    public String getLanguage(UUID uuid) {
        String language = execute("SELECT language FROM players WHERE uuid = ?", uuid.toString());
        // With no row, or a failed query, this returns config default-language, else "en".
        return language != null ? language : plugin.getConfig().getString("default-language", "en");
    }

    /**
     * True only for a stored row, unlike getLanguage, which always returns a language.
     */
    public boolean hasLanguage(UUID uuid) {
        return execute("SELECT language FROM players WHERE uuid = ?", uuid.toString()) != null;
    }

    public void setLanguage(UUID uuid, String language) {
        // INSERT OR REPLACE on the uuid key overwrites an earlier choice.
        execute("INSERT OR REPLACE INTO players VALUES (?, ?)", uuid.toString(), language);
    }

    public String getTranslation(String language, String text) {
        return execute("SELECT result FROM translations WHERE language = ? AND text = ?", language, text);
    }

    public void saveTranslation(String language, String text, String result) {
        // stored_at is the save time in ms, which purgeTranslations compares against.
        execute("INSERT OR REPLACE INTO translations VALUES (?, ?, ?, ?)", language, text, result, System.currentTimeMillis());
    }

    public int purgeTranslations(long olderThan) {
        // For a DELETE, execute returns the row count as text, e.g. "3" gives 3. A failed
        // statement gives null, so 0 is returned.
        String purged = execute("DELETE FROM translations WHERE stored_at < ?", olderThan);
        return purged != null ? Integer.parseInt(purged) : 0;
    }

    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Errore del database: " + e.getMessage());
        }
    }

    // A query's first value, or an update's count of rows
    private synchronized String execute(String sql, Object... params) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                statement.setObject(i + 1, params[i]);
            // false means the statement made no result set, so the update count goes back as text
            // (a DELETE of one row gives "1").
            if (!statement.execute())
                return String.valueOf(statement.getUpdateCount());
            ResultSet result = statement.getResultSet();
            // Only the first column of the first row is read, and no row gives null. A stored NULL
            // reads the same as a missing row.
            return result.next() ? result.getString(1) : null;
        } catch (SQLException e) {
            plugin.getLogger().warning("Errore del database: " + e.getMessage());
            // Callers read a failure as "no row".
            return null;
        }
    }
}
