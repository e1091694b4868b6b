package db;

import java.sql.Connection;

import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * Runs a SQL script statement by statement on a connection. With stopOnError false, a failing
 * statement is reported to the error log writer and the rest of the script still runs; with
 * autoCommit false, the script's work is committed when it ends.
 */
public class SQLScriptRunner extends ScriptRunner {

	public SQLScriptRunner(Connection connection, boolean autoCommit, boolean stopOnError) {
		super(connection);
		setAutoCommit(autoCommit);
		setStopOnError(stopOnError);
	}
}
