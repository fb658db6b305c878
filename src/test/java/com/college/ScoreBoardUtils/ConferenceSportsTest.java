/*
 * Checks the Conference enum's per-sport lists, ids, indexes and name look-ups, and
 * Sports.findById, with sport 1 as football and 2 as basketball. For each sport, position, id and
 * look-up must agree for every entry.
 */
package com.college.ScoreBoardUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Conference lists, ids, indexes and look-ups per sport, and Sports.findById. */
public class ConferenceSportsTest {
	@Test
	public void footballListPutsFbsFirstAndBasketballDropsFootballOnlyConferences() {
		// The list size per sport comes from TOP25.total.
		assertEquals(27, Conference.TOP25.total(1));
		assertEquals(33, Conference.TOP25.total(2));
		boolean fcsSeen = false;
		// Once a non-major conference has appeared, no major one may follow it.
		for (int i = 0; i < 27; i++) {
			boolean major = Conference.atIndex(i, 1).isMajor();
			assertFalse("FBS after FCS at " + i, fcsSeen && major);
			fcsSeen |= !major;
		}
		assertSame(Conference.WAC, Conference.atIndex(12, 1));
		assertSame(Conference.BIGSKY, Conference.atIndex(13, 1));
		assertSame(Conference.AMEAST, Conference.atIndex(1, 2));
		// An index of -1 marks a conference absent from that sport's list.
		assertEquals(-1, Conference.IDEPENDENT.index(2));
		assertEquals(-1, Conference.PIONEER.index(2));
		assertEquals(-1, Conference.AMEAST.index(1));
	}

	@Test
	public void idsIndexesAndLookUpsAgreePerSport() {
		for (int sport = 1; sport <= 2; sport++) {
			String[] ids = Conference.getIdArray(sport);
			assertEquals(Conference.TOP25.total(sport), ids.length);
			for (int i = 0; i < ids.length; i++) {
				Conference c = Conference.atIndex(i, sport);
				assertEquals(i, c.index(sport));
				assertEquals(c.id(sport), ids[i]);
				assertSame(c, Conference.findById(ids[i], sport));
			}
		}
		// Ids differ by sport, so the same id "6" finds ACC in basketball but MAC in football.
		assertEquals("1", Conference.ACC.id(1));
		assertEquals("6", Conference.ACC.id(2));
		assertSame(Conference.ACC, Conference.findById("6", 2));
		assertSame(Conference.MAC, Conference.findById("6", 1));
		assertNull(Conference.findById("x1", 2));
		assertNull(Conference.findById("4242", 1));

		// findByName takes the full label or the exact abbreviation; a partial name gives null.
		assertSame(Conference.ACC, Conference.findByName("Atlantic Coast (ACC)"));
		assertSame(Conference.ACC, Conference.findByName("ACC"));
		assertSame(Conference.SOUTHERN, Conference.findByName("SLC"));
		assertNull(Conference.findByName("Atlantic Coast"));

		assertSame(Sports.FOOTBALL, Sports.findById(1));
		assertSame(Sports.BASKETBALL, Sports.findById(2));
		assertNull(Sports.findById(3));
	}
}
