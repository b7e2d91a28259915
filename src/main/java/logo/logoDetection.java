package logo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Command-line tool that finds or creates the logo and video rows for the two URLs, records a
 * process row linking them, waits, then marks that process with status 1.
 */
public class logoDetection {
	public static void main(String[] args) {
		// Both URLs are required; args[0] is the image and args[1] the video, so swapping them
		// files each URL in the other table.
		if (args == null || args.length < 2) {
			System.out.println("no argument was passed");
			System.exit(1);
		}

		String imageUrl = args[0];
		String videoUrl = args[1];
		System.out.println("videoUrl = " + videoUrl);
		System.out.println("imageUrl = " + imageUrl);
		Connection conn = null;
		String url = "jdbc:mysql://localhost/";
		String dbName = "logoDetection";
		String driver = "com.mysql.jdbc.Driver";
		String userName = "root";
		String password = "<db-password>";
		try {
			Class.forName(driver);
			conn = DriverManager.getConnection(url + dbName, userName,
					password);
			System.out.println("Connected to the database");

			// test if the image is in the logo table. If not, create a new
			// record
			Statement st = conn.createStatement();
			String query = "SELECT id FROM logo WHERE  url=?";
			PreparedStatement ps = conn.prepareStatement(query);
			ps.setString(1, imageUrl);
			ResultSet rs = ps.executeQuery();
			// Stays 0 if the insert returns no generated key, and the process row is then written
			// with id_logo 0.
			int id_logo = 0;
			boolean recordFound = rs.next();
			if (recordFound) {
				id_logo = rs.getInt("id");
			} else {
				// save to logo table
				String sqlString = "INSERT INTO logo (url) VALUES (?)";
				PreparedStatement insert = conn.prepareStatement(sqlString,
						Statement.RETURN_GENERATED_KEYS);
				insert.setString(1, imageUrl);
				insert.executeUpdate();
				ResultSet rs_id_logo = insert.getGeneratedKeys();
				// Generated keys exist only because the statement was prepared with
				// RETURN_GENERATED_KEYS.
				if (rs_id_logo.next()) {
					id_logo = rs_id_logo.getInt(1);
				}
			}
			System.out.println("id_log: " + id_logo);

			// test if the video is in the video table. If not, create a new
			// record
			query = "SELECT id FROM video WHERE  url=?";
			ps = conn.prepareStatement(query);
			ps.setString(1, videoUrl);
			rs = ps.executeQuery();
			int id_video = 0;
			recordFound = rs.next();
			if (recordFound) {
				id_video = rs.getInt("id");
			} else {
				// save to video table
				String sqlString = "INSERT INTO video (url) VALUES (?)";
				PreparedStatement insert = conn.prepareStatement(sqlString,
						Statement.RETURN_GENERATED_KEYS);
				insert.setString(1, videoUrl);
				insert.executeUpdate();
				ResultSet rs_id_video = insert.getGeneratedKeys();
				if (rs_id_video.next()) {
					id_video = rs_id_video.getInt(1);
				}
			}
			System.out.println("id_video: " + id_video);

			// create process
			String sqlString = "INSERT INTO process (id_logo, id_video, status) VALUES ("
					+ id_logo + "," + id_video + ", 0)";
			// The new process starts at status 0; its generated id is needed so the later update
			// touches only this row.
			st.executeUpdate(sqlString, Statement.RETURN_GENERATED_KEYS);
			// If no key comes back this stays 0 and the update at the end matches only a process
			// row whose id is 0.
			int id_process = 0;
			ResultSet rs_id_process = st.getGeneratedKeys();
			if (rs_id_process.next()) {
				id_process = rs_id_process.getInt(1);
			}

			// simulate process
			Thread.sleep(30 * 1000);

			sqlString = "UPDATE process SET status=1 WHERE id=" + id_process;
			st.executeUpdate(sqlString);
			conn.close();
			System.out.println("Disconnected from database");

		} catch (Exception e) {
			// Any failure, including a missing driver or SQL error, is printed and the program
			// exits with status 1 without closing the connection.
			e.printStackTrace();
			System.exit(1);
		}
	}
}
