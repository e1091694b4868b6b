/*
 * Builds an H2 database with two users whose password is 'old' through CreateUpdateDBTest's
 * helpers, runs UpdateUserPasswordInDB with the properties path and a new password, and checks
 * that each stored password is a BCrypt hash of it.
 */
package db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class UpdateUserPasswordInDBTest {

	@TempDir
	Path dir;

	@Test
	public void everyUserGetsAHashOfTheNewPassword() throws Exception {
		Path props = CreateUpdateDBTest.createDatabase(dir, "H2", CreateUpdateDBTest.schema()
				+ "INSERT INTO auth_user (id, username, password) VALUES (1, 'alice', 'old');\n"
				+ "INSERT INTO auth_user (id, username, password) VALUES (2, 'bob', 'old');\n");

		UpdateUserPasswordInDB.main(new String[] { props.toString(), "n3w-secret" });

		int users = 0;
		try (Connection con = DriverManager.getConnection(CreateUpdateDBTest.url(dir), "sa", "");
				Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT password FROM auth_user")) {
			while (rs.next()) {
				// BCrypt hashes are salted, so each stored value is checked with matches rather
				// than compared to one hash.
				assertTrue(new BCryptPasswordEncoder().matches("n3w-secret", rs.getString(1)));
				users++;
			}
		}
		// Ensures both rows were seen, since an empty result would assert nothing.
		assertEquals(2, users);
	}
}
