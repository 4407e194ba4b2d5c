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
    private Connection connection;

    public DatabaseManager(MultiPlanet plugin) {
        this.plugin = plugin;
        try {
            Class.forName("org.sqlite.JDBC");
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db"));
            update("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, language TEXT)");
            update("CREATE TABLE IF NOT EXISTS translations (language TEXT, text TEXT, result TEXT, stored_at INTEGER, PRIMARY KEY (language, text))");
        } catch (Exception e) {
            plugin.getLogger().severe("Impossibile aprire il database: " + e.getMessage());
        }
    }

    // The stored language, else config default-language
    public String getLanguage(UUID uuid) {
        String language = query("SELECT language FROM players WHERE uuid = ?", uuid.toString());
        return language != null ? language : plugin.getConfig().getString("default-language", "en");
    }

    public boolean hasLanguage(UUID uuid) {
        return query("SELECT language FROM players WHERE uuid = ?", uuid.toString()) != null;
    }

    public void setLanguage(UUID uuid, String language) {
        update("INSERT OR REPLACE INTO players VALUES (?, ?)", uuid.toString(), language);
    }

    public String getTranslation(String language, String text) {
        return query("SELECT result FROM translations WHERE language = ? AND text = ?", language, text);
    }

    public void saveTranslation(String language, String text, String result) {
        update("INSERT OR REPLACE INTO translations VALUES (?, ?, ?, ?)", language, text, result, System.currentTimeMillis());
    }

    // Deletes the translations stored before olderThan (epoch milliseconds); answers how many
    public int purgeTranslations(long olderThan) {
        return update("DELETE FROM translations WHERE stored_at < ?", olderThan);
    }

    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Errore del database: " + e.getMessage());
        }
    }

    private synchronized String query(String sql, Object... params) {
        try (ResultSet result = prepare(sql, params).executeQuery()) {
            return result.next() ? result.getString(1) : null;
        } catch (SQLException e) {
            plugin.getLogger().warning("Errore del database: " + e.getMessage());
            return null;
        }
    }

    private synchronized int update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Errore del database: " + e.getMessage());
            return 0;
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            statement.setObject(i + 1, params[i]);
        statement.closeOnCompletion();
        return statement;
    }
}
