package db.psql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the alert rules' table (src/main/resources/db/alert.sql) in PostgreSQL. The connection is
 * set by the system properties db.url, db.user and db.password.
 */
public class ExecuteQuery {

	private final static Logger logger = LogManager.getLogger(ExecuteQuery.class);

	/**
	 * @param alertName Name of the alert rule
	 * @return Its gTags as "k1=v1,k2=v2", or null when there is no such row or the database can't
	 *         be read
	 */
	public static String fetchGTagFromAlertTable(String alertName) {
		String url = System.getProperty("db.url", "jdbc:postgresql://localhost:5432/postgres");
		try (Connection connection = DriverManager.getConnection(url, System.getProperty("db.user", "postgres"),
				System.getProperty("db.password", ""));
				PreparedStatement statement = connection.prepareStatement("SELECT gtags FROM alert WHERE alert_name = ?")) {
			statement.setString(1, alertName);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			logger.error("gTags of alert {} could not be read: {}", alertName, e.getMessage());
			return null;
		}
	}
}
