/*
 * Applies a SQL script to a database described by a Spring-style properties file, then loads
 * configuration into it. main reads the datasource URL, credentials and database kind from the
 * file named by the first argument and picks one of four connection factories by that kind. It
 * then feeds the script named by the second argument to an SQLScriptRunner on that connection.
 * After the script runs, LoadConfigurationProperties.load uses the same connection, which the
 * finally block then closes. Each factory catches driver and connection errors and returns null,
 * and main turns that null into an SQLException.
 */
package db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class CreateUpdateDB
{
	/**
	 * Set by main on each run; holds the script runner bound to the open connection.
	 */
	static SQLScriptRunner sc;

	public static void main(String[] args) throws Exception 
	{
		// Only the properties path and script path are required, and the third argument is
		// optional; with fewer than two the tool prints usage and exits without touching the
		// database.
		if (args.length < 2) {
			System.out.println("Usage : conf/db.properties db/h2/fire-schema.h2.sql");
			return;
		}
		
		System.out.println("CREATING/UPDATING THE DB SCHEMA\n");

		System.out.println("Reading the db.properties file\n");
		

		String dbProperties = args[0];

		Properties prop = new Properties();
		try (FileInputStream input = new FileInputStream(dbProperties)) {

			// load a properties file
			prop.load(input);
		}
		
		// driverClassName is read only to be printed, because each connection factory below loads
		// its own fixed driver class; the password is read but never echoed.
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
		
		String sqlFile = args[1];
		
		// Debug is on only with exactly three arguments whose third is "debug" in any letter case;
		// four arguments, even with "debug" third, leave it off.
		boolean debugMode = (args.length == 3) && args[2].equalsIgnoreCase("debug");
		
		Connection con = null;
		// The name must match H2, MYSQL, SQLSERVER or POSTGRESQL exactly, case included; any other
		// value, or none, leaves con null, so the run fails below.
		if ("H2".equals(database)) {
			con = createH2Connection(url, username, password);
		} else if ("MYSQL".equals(database)) {
			con = createMySQLConnection(url, username, password);
		} else if ("SQLSERVER".equals(database)) {
			con = createSQLServerConnection(url, username, password);
		} else if ("POSTGRESQL".equals(database)) {
			con = createPostgresConnection(url, username, password);
		}
		
		if (con == null) {
			throw new SQLException("Failed to establish database connection.");
		}

		sc = new SQLScriptRunner(con, true, false);
		if (debugMode)
			sc.setErrorLogWriter(new PrintWriter(System.err));
		else
			sc.setErrorLogWriter(null);
		try {
			System.out.println("Executing the SQL");
			
			File file = new File(sqlFile);
			try (FileReader sqlFileReader = new FileReader(file)){
				sc.runScript(sqlFileReader);
			}
			
			System.out.println("\n\nSuccessfully Created/Updated the " + database + " database\n\n");
			
			// Runs only if runScript returned without throwing, and before the finally block
			// closes the shared connection.
			LoadConfigurationProperties.load(con);
			
		} finally {
			con.close();
		}
	}

	/**
	 * Returns null rather than throwing if the H2 driver class is missing or the connection fails,
	 * after printing the stack trace; the other three factories follow the same pattern with their
	 * own driver class.
	 */
	public static Connection createH2Connection(String url, String USER, String PASS) {

		System.out.println("Creating connection to H2 DB...");

		Connection conn = null;
		
		try {
			// Register JDBC driver
			Class.forName("org.h2.Driver");

			// Open a connection
			System.out.println("Connecting to H2 database...");
			conn = DriverManager.getConnection(url, USER, PASS);
			System.out.println("Successfully connected to H2 database...\n");
			

		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		}

		return conn;
	}

	public static Connection createMySQLConnection(String url, String USER, String PASS) {

		System.out.println("Creating connection to MySQL...");

		Connection conn = null;
		
		try {
			// Register JDBC driver
			Class.forName("com.mysql.cj.jdbc.Driver");

			// Open a connection
			System.out.println("Connecting to MYSQL database...");
			conn = DriverManager.getConnection(url, USER, PASS);
			System.out.println("Successfully connected to MYSQL database...\n");
			
		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		} 

		return conn;
	}

	public static Connection createPostgresConnection(String url, String USER, String PASS) {

		Connection conn = null;
		
		try {
			// Register JDBC driver
			Class.forName("org.postgresql.Driver");

			// Open a connection
			System.out.println("Connecting to Postgres database...");
			conn = DriverManager.getConnection(url, USER, PASS);
			System.out.println("Successfully connected to Postgres database...\n");
		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		} 

		return conn;
	}

	public static Connection createSQLServerConnection(String url, String USER, String PASS) {

		System.out.println("Creating connection to SQL Server...");

		Connection conn = null;
		
		try {
			// Register JDBC driver
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

			// Open a connection
			System.out.println("Connecting to SQL Server database...");
			conn = DriverManager.getConnection(url, USER, PASS);
			System.out.println("Successfully connected to SQL Server database...\n");
		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
		} 

		return conn;
	}
	
}
