/*
 * Takes an image URL and a video URL from the command line and makes sure each has a row in the
 * logo and video tables, looking it up by url and inserting it, with its generated key read back,
 * when absent. It then finds the process row for that pair of ids. After a fixed 30-second wait it
 * sets that row's idProcessStatus to 7. All steps share one MySQL connection, and both ids must be
 * resolved before the process lookup because it filters on them.
 */
package logo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class logoDetectionSimple {
	public static void main(String[] args) {
		// args[0] is the image URL and args[1] the video URL; with fewer than two the program
		// exits with status 1.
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
				// If the driver returns no generated key, id_logo stays 0 and that 0 is used in
				// the process query.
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

			//retrieve the process id 
			query = "SELECT idProcessNum FROM process WHERE id_logo="
					+ id_logo + " AND id_video=" + id_video;
			rs = st.executeQuery(query);
			// When no process row matches the pair, id_process stays 0, so the later UPDATE
			// targets idProcessNum=0.
			int id_process = 0;
			recordFound = rs.next();
			if (recordFound) {
				// Only the first matching row is read if several processes share the same logo and
				// video.
				id_process = rs.getInt("idProcessNum");
			} 

			// simulate process
			Thread.sleep(30 * 1000);

			// This runs only after the wait, so the row keeps its earlier status for those 30
			// seconds.
			String sqlString = "UPDATE process SET idProcessStatus=7 WHERE idProcessNum="
					+ id_process;
			st.executeUpdate(sqlString);
			conn.close();
			System.out.println("Disconnected from database");

		} catch (Exception e) {
			// Errors are printed and exit with status 1; the connection is left open on failure.
			e.printStackTrace();
			System.exit(1);
		}
	}
}
