package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The search-folder rules: a name is one rule whatever its case, the current
 * rule, blank entries, the include list and the dirty flags of a re-index.
 */
public class RuleTableTest {

	@Test
	public void keepsOneRulePerNameAndItsFlags() {
		final RuleTable rules = new RuleTable();
		assertTrue(rules.isEmpty());
		// An empty table counts as having a blank entry.
		assertTrue(rules.hasBlankEntry());
		rules.put("Docs", "/data/docs", "", true);
		rules.put("mail", "/data/mail", "/data/mail/spam", false);
		// DOCS replaces the patterns of Docs, while the current name stays "Docs".
		rules.put("DOCS", "/data/docs2", "/data/docs2/tmp", false);
		assertEquals(2, rules.size());
		assertEquals("Docs", rules.getCurrentName());
		assertEquals("/data/docs2", rules.getIncludePattern(0));
		assertEquals("/data/docs2/tmp", rules.getExcludePattern(0));
		// The joined include list starts with ';'.
		assertEquals(";/data/docs2;/data/mail", rules.joinIncludePatterns());
		assertFalse(rules.hasBlankEntry());
		rules.put("mail", "/data/mail", "", true);
		assertEquals(1, rules.getIndex());

		assertFalse(rules.hasDirty());
		rules.markAllDirty();
		assertEquals(1, rules.getDirtyValue(1));
		rules.setDirtyValue(0, 0);
		// Putting mail again clears its dirty value, so no rule is dirty.
		rules.put("mail", "/data/mail", "", false);
		assertFalse(rules.hasDirty());
		// Index 5 is past the two rules: the set has no effect and the get gives 0.
		rules.setDirtyValue(5, 1);
		assertEquals(0, rules.getDirtyValue(5));

		rules.put("", "", "", false);
		assertTrue(rules.hasBlankEntry());
	}
}
