/*
 * Reads the bundled configuration.properties resource and inserts each name and value into the
 * configuration table only when no row with that name exists, so a rerun never overwrites edited
 * values.
 */
package db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Loads the default configuration properties shipped in configuration.properties into the
 * configuration table. A property already in the table keeps its value.
 */
public class LoadConfigurationProperties {

	public static void load(Connection con) throws IOException, SQLException {

		System.out.println("Loading the configuration properties\n");

		Properties prop = new Properties();
		// The resource is looked up from the classpath root; if it is missing the stream is null
		// and loading fails before the table is touched.
		try (InputStream input = LoadConfigurationProperties.class.getResourceAsStream("/configuration.properties")) {
			prop.load(input);
		}

		int count = 0;
		// Both statements are prepared once and reused for every property name.
		try (PreparedStatement select = con.prepareStatement("SELECT name FROM configuration WHERE name = ?");
				PreparedStatement insert = con.prepareStatement("INSERT INTO configuration (name, prop_value) VALUES (?, ?)")) {

			for (String name : prop.stringPropertyNames()) {
				select.setString(1, name);
				try (ResultSet rs = select.executeQuery()) {
					if (rs.next())
						continue;
				}

				insert.setString(1, name);
				insert.setString(2, prop.getProperty(name));
				insert.executeUpdate();
				// Only inserted rows are counted, so a rerun on a filled table reports 0.
				count++;
			}
		}

		System.out.println("Successfully loaded " + count + " configuration properties\n");
	}
}
