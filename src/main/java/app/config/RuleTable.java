/*
 * Holds rules as four parallel lists that share one position: name, include pattern, exclude
 * pattern and a dirty flag. It also tracks the position of the current rule. put matches names
 * ignoring case and either replaces an existing rule's patterns or appends a new rule, clearing
 * its dirty flag in both cases. markAllDirty sets every flag to 1. Callers read rules by position
 * from 0 to size()-1, and size counts include patterns.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

import ui.Utils;

/**
 * This class is to store rules and be used for search and reindex.
 *
 */
public final class RuleTable {
	private List includePatterns;
	private List excludePatterns;
	private List names;
	private List dirty;
	int index = 0; // current active index

	public final boolean hasDirty() {
		for (int i = 0; i < dirty.size(); i++) {
			// Any nonzero value counts as dirty, not just 1.
			if ((Integer) dirty.get(i) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Setter for the dirty flag
	 */
	public final void setDirtyValue(final int item, final int value) {
		// Out-of-range items are ignored without error.
		if (item >= 0 && item < dirty.size()) {
			dirty.set(item, value);
			Utils.log("set dirty: " + item + " value:" + value); // $NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-5$
		}
	}

	public final int getDirtyValue(final int item) {
		int value = 0;
		// An out-of-range item reads as 0.
		if (item >= 0 && item < dirty.size()) {
			value = (Integer) dirty.get(item);
		}
		return value;
	}

	public RuleTable() {
		initLists();
	}

	public final void setIndex(final int idx) {
		index = idx;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Joins the non-empty include patterns into one string, each preceded by ';'
	 */
	public final String joinIncludePatterns() {
		String fileTypes = ""; // $NON-NLS-1$
		// Null and empty patterns are skipped, and every kept pattern gets a leading separator:
		// ["*.txt", "", "*.doc"] gives ";*.txt;*.doc".
		for (final String pattern : (List<String>) includePatterns) {
			if (pattern != null && pattern.length() != 0) {
				fileTypes = fileTypes + ";" + pattern; // $NON-NLS-1$
			}
		}

		return fileTypes;
	}

	public final String getCurrentName() {
		// There is no bounds check, so with no rules, or with an index set past the end by
		// setIndex, this throws IndexOutOfBoundsException.
		return (String) names.get(index);
	}

	public final void initLists() {
		includePatterns = new ArrayList();
		excludePatterns = new ArrayList();
		names = new ArrayList();
		dirty = new ArrayList();
	}

	public final void markAllDirty() {
		// Rebuilding the list from names leaves exactly one flag per rule, each set to 1.
		dirty.clear();
		for (int i = 0; i < names.size(); i++) {
			dirty.add(1);
			Utils.log("set All dirty: item[" + i + "] value:1"); // $NON-NLS-1$ //$NON-NLS-3$
		}
	}

	/*
	 * Return true if there are no rules
	 */
	public final boolean isEmpty() {
		final int count = includePatterns.size();
		if (count == 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Return true if there are no rules or there are empty entries
	 */
	public final boolean hasBlankEntry() {
		if (includePatterns.size() == 0 || names.size() == 0) {
			return true;
		}
		for (int i = 0; i < includePatterns.size(); i++) {
			if (((String) includePatterns.get(i)).isEmpty()) {
				return true;
			}
		}
		for (int j = 0; j < names.size(); j++) {
			if (((String) names.get(j)).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public final int size() {
		return includePatterns.size();
	}

	public final String getName(final int i) {
		return (String) names.get(i);
	}

	public final String getIncludePattern(final int i) {
		return (String) includePatterns.get(i);
	}

	public final String getExcludePattern(final int i) {
		return (String) excludePatterns.get(i);
	}

	public final void put(final String name, final String includePattern, final String excludePattern,
			final boolean setCurrent) {
		// Names match ignoring case, so putting "Docs" updates an existing "docs" rule in place
		// and keeps the stored spelling.
		for (int i = 0; i < names.size(); i++) {
			final String nm = (String) names.get(i);
			if (nm.equalsIgnoreCase(name)) {
				includePatterns.set(i, includePattern);
				excludePatterns.set(i, excludePattern);
				if (setCurrent) {
					index = i;
				}
				// An updated rule is treated as clean, the same as a newly appended one.
				dirty.set(i, 0);
				Utils.log("set All dirty: item[" + i + "] value:0"); // $NON-NLS-1$ //$NON-NLS-3$
				return;
			}
		}
		names.add(name);
		includePatterns.add(includePattern);
		excludePatterns.add(excludePattern);
		if (setCurrent) {
			index = names.size() - 1;
		}
		dirty.add(0);
		Utils.log("set All dirty: item[" + dirty.size() + "] value:0"); // $NON-NLS-1$ //$NON-NLS-3$
	}
}
