/*
 * Checks ZaldetorSequence, which seeds a named counter from its master row in psx_seq_mas_t and
 * from the largest used value below MAX_VALUE in the tables and columns that row lists, then hands
 * out increasing values. The real row is renamed aside for the whole class and restored after it;
 * each case builds two usage tables, clears the static cache of loaded sequences and writes its
 * own master row, which is deleted after the case. Connection handling is checked by counting the
 * process's open file descriptors.
 */
package com.zaldetor.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetor.sequence.exception.ZaldetorSequenceException;
import com.zaldetor.sequence.util.ZaldetorSequenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ZaldetorSequence against the shipped Sequences.properties and the PostgreSQL database it names.
 * A registration of the listed sequence that is already there is set aside meanwhile.
 */
public class ZaldetorSequenceTest {

	private static final String LISTED = "DATATRANSFER_PSXID_SEQUENCE";

	/**
	 * The real row is renamed to this so the deletes keyed on LISTED in register cannot remove it.
	 */
	private static final String ASIDE = LISTED + ".aside";

	private Connection conn;

	private static void rename(String from, String to) throws Exception {
		try (Connection conn = ZaldetorSequenceUtils.getConnection();
				PreparedStatement rename = conn.prepareStatement("UPDATE psx_seq_mas_t SET SEQ_NAME=? WHERE SEQ_NAME=?")) {
			rename.setString(1, to);
			rename.setString(2, from);
			rename.executeUpdate();
		}
	}

	@BeforeClass
	public static void setRegistrationAside() throws Exception {
		rename(LISTED, ASIDE);
	}

	@AfterClass
	public static void restoreRegistration() throws Exception {
		rename(ASIDE, LISTED);
	}

	@Before
	public void usageTables() throws Exception {
		conn = ZaldetorSequenceUtils.getConnection();
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS psx_seq_test_a (id INTEGER)");
			st.execute("CREATE TABLE IF NOT EXISTS psx_seq_test_b (psx_id INTEGER)");
			st.execute("DELETE FROM psx_seq_test_a");
			st.execute("DELETE FROM psx_seq_test_b");
			// Used values: table a holds 5 and 40 in id, table b holds 70 and 2000 in psx_id;
			// register sets MAX_VALUE to 1000.
			st.execute("INSERT INTO psx_seq_test_a VALUES (5), (40)");
			st.execute("INSERT INTO psx_seq_test_b VALUES (70), (2000)");
		}
		forgetLoadedSequences();
	}

	@After
	public void dropRegistration() throws Exception {
		// Called with nulls it only deletes this case's master row.
		register(null, null, null);
		conn.close();
	}

	/** Replaces the listed sequence's master row; a null currValue leaves no row. */
	private void register(Integer currValue, String tables, String columns) throws Exception {
		try (PreparedStatement delete = conn.prepareStatement("DELETE FROM psx_seq_mas_t WHERE SEQ_NAME=?")) {
			delete.setString(1, LISTED);
			delete.executeUpdate();
		}
		if (currValue == null) {
			return;
		}
		// SEQ_ID -1, MAX_VALUE 1000 and CYCLE_NO 0 are fixed; TABLE_NAME and COL_NAME take
		// comma-separated lists paired by position.
		try (PreparedStatement insert = conn.prepareStatement(
				"INSERT INTO psx_seq_mas_t (SEQ_ID, SEQ_NAME, CURR_VALUE, MAX_VALUE, CYCLE_NO, TABLE_NAME, COL_NAME)"
						+ " VALUES (-1, ?, ?, 1000, 0, ?, ?)")) {
			insert.setString(1, LISTED);
			insert.setInt(2, currValue);
			insert.setString(3, tables);
			insert.setString(4, columns);
			insert.executeUpdate();
		}
	}

	/** The loaded sequences live for the JVM; each case here starts from a fresh load. */
	private static void forgetLoadedSequences() throws Exception {
		Field sequenceMap = ZaldetorSequence.class.getDeclaredField("sequenceMap");
		sequenceMap.setAccessible(true);
		((Map<?, ?>) sequenceMap.get(null)).clear();
	}

	private static void assertFails(String sequenceName, String message) {
		try {
			ZaldetorSequence.getSequence(sequenceName);
			fail();
		} catch (ZaldetorSequenceException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void seededFromTheLargerOfMasterAndUsageValuesBelowMax() throws Exception {
		// Master 10 and usage values 5, 40, 70 and 2000; 2000 is above MAX_VALUE 1000 and ignored,
		// so the seed is max(10, 70) = 70 and the next values are 71 and 72.
		register(10, "psx_seq_test_a,psx_seq_test_b", "id,psx_id");
		ZaldetorSequence sequence = ZaldetorSequence.getSequence(LISTED);
		assertEquals(70, sequence.currValue());
		assertEquals(71, sequence.nextValue());
		assertEquals(72, sequence.nextValue());
		// A second getSequence returns the cached counter at 72, not a new one seeded at 70.
		assertEquals(72, ZaldetorSequence.getSequence(LISTED).currValue());

		forgetLoadedSequences();
		// With master 500 above every usage value under the max, the master wins and the next
		// value is 501.
		register(500, "psx_seq_test_a,psx_seq_test_b", "id,psx_id");
		assertEquals(501, ZaldetorSequence.getSequence(LISTED).nextValue());
	}

	@Test
	public void currValueMinusOneLeavesTheCounterAtZero() throws Exception {
		// CURR_VALUE -1 gives a counter at 0 that hands out 1, even though table a holds 40.
		register(-1, "psx_seq_test_a", "id");
		ZaldetorSequence sequence = ZaldetorSequence.getSequence(LISTED);
		assertEquals(0, sequence.currValue());
		assertEquals(1, sequence.nextValue());
	}

	@Test
	public void misconfigurationsFailWithTheirOwnMessages() throws Exception {
		assertFails(LISTED, "Error while Instantiating Sequence " + LISTED + ": " + LISTED + " Sequence Does not exists");

		// Two tables with one column do not pair up, which fails as an invalid column/table
		// configuration.
		register(10, "psx_seq_test_a,psx_seq_test_b", "id");
		assertFails(LISTED, "Error while Instantiating Sequence " + LISTED
				+ ": Invalid Column/Table Configuration in DB for sequenceName: " + LISTED);

		register(10, "psx_seq_test_a", "id");
		assertFails("NOT_LISTED_SEQUENCE", "ZaldetorSequence Does not Exist for NOT_LISTED_SEQUENCE");
	}

	@Test
	public void mainLogsTheCurrentValueOrFailsWithoutItsMasterRow() throws Exception {
		try {
			// Without a master row, main throws the bare "Sequence Does not exists" message rather
			// than the wrapped one getSequence gives.
			ZaldetorSequence.main(new String[0]);
			fail();
		} catch (ZaldetorSequenceException e) {
			assertEquals(LISTED + " Sequence Does not exists", e.getMessage());
		}

		register(10, "psx_seq_test_a,psx_seq_test_b", "id,psx_id");
		PrintStream console = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// main logs to System.err, captured here to find the current value 70, seeded as in the
		// first case.
		System.setErr(new PrintStream(log, true));
		try {
			ZaldetorSequence.main(new String[0]);
		} finally {
			System.setErr(console);
		}
		assertTrue(log.toString(), log.toString().contains(LISTED + " Current value; 70"));
	}

	private static long openFiles() throws IOException {
		// Counts this process's open descriptors through /proc/self/fd, which exists on Linux.
		try (Stream<?> files = Files.list(Paths.get("/proc/self/fd"))) {
			return files.count();
		}
	}

	@Test
	public void connectionsLeaveNoFileOpenBehind() throws Exception {
		long open = openFiles();
		for (int i = 0; i < 50; i++) {
			ZaldetorSequenceUtils.getConnection().close();
		}
		// A leak of one descriptor per connection would add about 50; fewer than 25 new ones
		// passes.
		assertTrue(openFiles() - open < 25);
	}
}
