/*
 * Sets one new password on every row of auth_user. It reads the datasource URL, credentials and
 * database kind from the properties file named by the first argument and opens a connection
 * through createConnection. It then hashes the second argument with BCrypt and runs a single
 * UPDATE with that hash. A file that cannot be read or a connection that cannot be made is
 * printed, and the run ends without an exception.
 */
package db;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class UpdateUserPasswordInDB {

	public static void main(String[] args) {
		
		System.out.println("UPDATING USER PASSWORD IN DB\n");

		// args[1] is the plaintext password to hash; with fewer than two arguments nothing is read
		// or changed.
		if (args.length < 2) {
			System.out.println("Usage : java -cp /home/appuser/fire-3.1.0_spark_2_3/app/fire-db-3.1.0-jar-with-dependencies.jar db.UpdateUserPasswordInDB /home/appuser/fire-3.1.0_spark_2_3/conf/db.properties $instance_id");
			return;
		}

		System.out.println("Reading the db.properties file\n");
		

		String dbProperties = args[0];

		Properties prop = new Properties();
		try (FileInputStream input = new FileInputStream(dbProperties)) {

			// load a properties file
			prop.load(input);
		} catch (IOException e) {
			// Unlike the schema tool, an unreadable properties file is reported here and main
			// simply returns.
			e.printStackTrace();
			return;
		}

		String url = prop.getProperty("spring.datasource.url");
		String database = prop.getProperty("spring.jpa.database");
		String username = prop.getProperty("spring.datasource.username");
		String password = prop.getProperty("spring.datasource.password");
		String driverClassName = prop.getProperty("spring.datasource.driverClassName");	

		System.out.println("db url : " + url);
		System.out.println("database : " + database);
		System.out.println("username : " + username);
		System.out.println("driverClassName : " + driverClassName);

		System.out.println("\nFinished reading the db.properties file\n");
		
		
		// try-with-resources accepts a null resource and skips closing it, so the null check below
		// is reached when no connection could be made.
		try (Connection con = createConnection(database, url, username, password)) {

			if (con == null) {
				System.err.println("Failed to establish database connection.");
				return;
			}

			String pwd = args[1]; 
			
			// BCrypt salts each encoding, so two runs with the same password store different
			// hashes, and each of them matches that password.
			pwd = new BCryptPasswordEncoder().encode(pwd);
			
			// With no WHERE clause, the statement puts the same hash on every row of auth_user.
			String sql = "UPDATE auth_user SET password='" + pwd + "'";
			
			try (Statement statement = con.createStatement()) {
				statement.execute(sql);
				
				System.out.println("Successfully updated the password for all users");
			}

		} catch (SQLException e) {
			// Reached when createStatement, execute or the automatic close of the statement or
			// connection fails; the error is printed, not rethrown.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Chooses a driver by the exact database value H2, MYSQL, SQLSERVER or POSTGRESQL. An unknown
	 * value falls through to null, and a missing driver class or a failed connect is printed and
	 * also ends in null.
	 */
	private static Connection createConnection(String database, String url, String username, String password) {

		try {

			if ("H2".equals(database)) {
				// Register JDBC driver
				Class.forName("org.h2.Driver");

				// Open a connection
				System.out.println("Connecting to H2 database...");

				Connection conn = DriverManager.getConnection(url , username, password);
				System.out.println("Successfully connected to H2 database...\n");

				return conn;

			} else if ("MYSQL".equals(database)) {
				// Register JDBC driver
				Class.forName("com.mysql.cj.jdbc.Driver");

				// Open a connection
				System.out.println("Connecting to MYSQL database...");

				Connection conn = DriverManager.getConnection(url, username, password);
				System.out.println("Successfully connected to MYSQL database...\n");

				return conn;

			} else if ("SQLSERVER".equals(database)) {
				// Register JDBC driver
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

				// Open a connection
				System.out.println("Connecting to SQL Server database...");

				Connection conn = DriverManager.getConnection(url, username, password);
				System.out.println("Successfully connected to SQL Server database...\n");

				return conn;

			} else if ("POSTGRESQL".equals(database)) {

				// Register JDBC driver
				Class.forName("org.postgresql.Driver");

				// Open a connection
				System.out.println("Connecting to Postgres database...");

				Connection conn = DriverManager.getConnection(url, username, password);
				System.out.println("Successfully connected to Postgres database...\n");
				
				return conn;

			}

		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		} 

		return null;

	}
}
