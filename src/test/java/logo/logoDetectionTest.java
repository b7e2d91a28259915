/*
 * Integration tests that seed rows, call each program's main with image and video URLs, then check
 * the logo, video and process tables through the shared connection. A connection is opened before
 * each test and closed after it, and the helpers bind positional values, return generated keys or
 * read one integer. The last test instead launches each program in a child JVM with a single
 * argument and checks its exit code and output.
 */
package logo;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs each program's main as a user does, then reads the database with the programs' own
 * connection settings. URLs are unique to the run, so a rerun on the same database passes.
 */
public class logoDetectionTest {
	/**
	 * JUnit builds a new instance per test, so each test method gets its own suffix.
	 */
	private final String run = "-" + System.nanoTime();
	private final String imageUrl = "http://example.org/logo" + run + ".png";
	private final String videoUrl = "http://example.org/video" + run + ".mp4";
	private Connection conn;

	@Before
	public void connect() throws Exception {
		conn = DriverManager.getConnection("jdbc:mysql://localhost/logoDetection", "root",
				"<db-password>");
	}

	@After
	public void disconnect() throws Exception {
		conn.close();
	}

	/**
	 * Values bind in order to JDBC's 1-based indexes; generated keys are requested so insert can
	 * read them.
	 */
	private PreparedStatement prepare(String sql, Object... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	/**
	 * Returns the first generated key; with no key, rs.next() is false and getInt throws.
	 */
	private int insert(String sql, Object... values) throws Exception {
		PreparedStatement ps = prepare(sql, values);
		ps.executeUpdate();
		ResultSet rs = ps.getGeneratedKeys();
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * Reads column 1 of the first row; an empty result throws rather than yielding 0.
	 */
	private int queryInt(String sql, Object... values) throws Exception {
		ResultSet rs = prepare(sql, values).executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void logoDetectionKeepsLogoAddsVideoAndCompletesItsProcess() throws Exception {
		// The logo exists beforehand, so a count of 1 shows main reused it.
		int id_logo = insert("INSERT INTO logo (url) VALUES (?)", imageUrl);

		logoDetection.main(new String[] { imageUrl, videoUrl });

		assertEquals(1, queryInt("SELECT COUNT(*) FROM logo WHERE url=?", imageUrl));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM video WHERE url=?", videoUrl));
		int id_video = queryInt("SELECT id FROM video WHERE url=?", videoUrl);
		// A process row with status=1 is what this test counts as completed.
		assertEquals(1, queryInt("SELECT COUNT(*) FROM process WHERE id_logo=? AND id_video=? AND status=1",
				id_logo, id_video));
	}

	@Test
	public void logoDetectionSimpleMarksTheExistingProcess() throws Exception {
		int id_logo = insert("INSERT INTO logo (url) VALUES (?)", imageUrl);
		int id_video = insert("INSERT INTO video (url) VALUES (?)", videoUrl);
		int id_process = insert("INSERT INTO process (id_logo, id_video, status) VALUES (?, ?, 0)",
				id_logo, id_video);

		logoDetectionSimple.main(new String[] { imageUrl, videoUrl });

		// The test expects idProcessStatus to be 7 after the run, with logo and video still
		// single.
		assertEquals(7, queryInt("SELECT idProcessStatus FROM process WHERE id=?", id_process));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM logo WHERE url=?", imageUrl));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM video WHERE url=?", videoUrl));
	}

	@Test
	public void eachProgramExitsWithOneArgument() throws Exception {
		for (Class<?> program : new Class<?>[] { logoDetection.class, logoDetectionSimple.class }) {
			// The same java binary and classpath let the child load the program class.
			Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), program.getName(), imageUrl)
					.redirectErrorStream(true).start();
			// Output is drained before waitFor so a full pipe cannot stall the child.
			String out = new String(child.getInputStream().readAllBytes());
			assertEquals(1, child.waitFor());
			assertEquals("no argument was passed", out.trim());
		}
	}
}
