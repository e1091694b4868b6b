/*
 * Tests CreateUpdateDB end to end against an H2 file database in a JUnit temporary directory.
 * createDatabase writes the connection properties and the SQL script as files and passes their
 * paths to main. Each test then opens its own JDBC connection with the same URL and credentials to
 * check the result. The tests cover a skipped failing statement, configuration rows kept across a
 * rerun, and a rejected database name.
 */
package db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CreateUpdateDBTest {

	@TempDir
	Path dir;

	/** Writes a db.properties for an H2 file database in dir and runs CreateUpdateDB with the script. */
	static Path createDatabase(Path dir, String database, String script) throws Exception {
		Path props = dir.resolve("db.properties");
		// The URL and sa credentials must match the tests' own connections; the database value is
		// written unchanged, so a test can pass a name that should be rejected.
		Files.writeString(props, "spring.datasource.url=" + url(dir) + "\nspring.jpa.database=" + database
				+ "\nspring.datasource.username=sa\nspring.datasource.password=\n");
		Path sql = dir.resolve("script.sql");
		Files.writeString(sql, script);
		CreateUpdateDB.main(new String[] { props.toString(), sql.toString() });
		return props;
	}

	static String url(Path dir) {
		// H2 keeps this database in dir as db.mv.db, the file the last test checks for.
		return "jdbc:h2:" + dir.resolve("db").toAbsolutePath();
	}

	static String schema() throws Exception {
		// Resolved against the working directory, so tests must run from the directory that holds
		// db/schema.sql.
		return Files.readString(Path.of("db/schema.sql"));
	}

	static Map<String, String> configuration(Connection con) throws Exception {
		Map<String, String> rows = new HashMap<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT name, prop_value FROM configuration")) {
			while (rs.next())
				rows.put(rs.getString(1), rs.getString(2));
		}
		return rows;
	}

	@Test
	public void failingStatementIsSkippedAndTheRestCommitted() throws Exception {
		createDatabase(dir, "H2", schema()
				+ "INSERT INTO auth_user (id, username) VALUES (1, 'before');\n"
				+ "INSERT INTO no_such_table VALUES (1);\n"
				+ "INSERT INTO auth_user (id, username) VALUES (2, 'after');\n");

		try (Connection con = DriverManager.getConnection(url(dir), "sa", "");
				Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT username FROM auth_user ORDER BY id")) {
			rs.next();
			assertEquals("before", rs.getString(1));
			rs.next();
			assertEquals("after", rs.getString(1));
			// Exactly two rows: the insert into the missing table is skipped, and the inserts on
			// both sides of it are kept.
			assertFalse(rs.next());
		}
	}

	@Test
	public void schemaLoadsConfigurationOnceAndKeepsChangedValues() throws Exception {
		Properties shipped = new Properties();
		try (InputStream input = getClass().getResourceAsStream("/configuration.properties")) {
			shipped.load(input);
		}
		Map<String, String> expected = new HashMap<>();
		for (String name : shipped.stringPropertyNames())
			expected.put(name, shipped.getProperty(name));
		// Any one shipped name will do; the resource must hold at least one property or next()
		// throws.
		String changed = shipped.stringPropertyNames().iterator().next();

		createDatabase(dir, "H2", schema());
		try (Connection con = DriverManager.getConnection(url(dir), "sa", "");
				Statement st = con.createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM auth_user")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
			assertEquals(expected, configuration(con));
			st.executeUpdate("UPDATE configuration SET prop_value = 'changed' WHERE name = '" + changed + "'");
		}

		// Reruns the whole schema on the same file; the edited value must survive.
		createDatabase(dir, "H2", schema());
		expected.put(changed, "changed");
		try (Connection con = DriverManager.getConnection(url(dir), "sa", "")) {
			assertEquals(expected, configuration(con));
		}
	}

	@Test
	public void unknownDatabaseNameFailsAndCreatesNothing() throws Exception {
		assertThrows(SQLException.class, () -> createDatabase(dir, "h2", schema()));

		assertFalse(Files.exists(dir.resolve("db.mv.db")));
	}
}
