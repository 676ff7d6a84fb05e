/*
 * Holds numbering state for nested heading levels 1 to 6: one counter per level, the level the
 * list currently sits at, and the level of the entry being placed. Setters and the increment
 * ignore levels outside 1..6 and leave the field unchanged; currentLevel starts at 0.
 */
package dlab.web.text.formatters;

import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.util.Arrays;

public class HeadingLevelTracker implements Serializable {

	private static final long serialVersionUID = 1L;
	private int[] levelCounter = new int[6];
	private int currentLevel;
	private int descriptorLevel;

	public void incrementLevelCounter(int level, int increment) {
		if ((level >= 1) && (level <= 6))
			levelCounter[level - 1] += increment;
	}

	public void resetLevelCounters() {
		// Level L is stored at index L-1, so starting at index descriptorLevel clears only deeper
		// levels: descriptorLevel 2 zeroes levels 3 to 6.
		for (int _level = getDescriptorLevel(); _level < 6; _level++)
			levelCounter[_level] = 0;
	}

	public int getLevelCounter(int level) {
		if ((level >= 1) && (level <= 6))
			return levelCounter[level - 1];
		return -1;
	}

	public void setCurrentLevel(int currentLevel) {
		if ((currentLevel >= 1) && (currentLevel <= 6))
			this.currentLevel = currentLevel;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setDescriptorLevel(int level) {
		if ((level >= 1) && (level <= 6))
			descriptorLevel = level;
	}

	public int getDescriptorLevel() {
		return descriptorLevel;
	}

	/**
	 * Joins the counters of levels 1 to currentLevel with dots: counters 2 and 3 with currentLevel
	 * 2 give "2.3", and currentLevel 0 gives an empty string.
	 */
	public String getLevelCounter() {
		StringBuilder _levelCounter = new StringBuilder();
		for (int _level = 0; _level < getCurrentLevel(); _level++) {
			_levelCounter.append(levelCounter[_level]); 
			if (_level < getCurrentLevel() - 1)
				_levelCounter.append(".");
		}
		return _levelCounter.toString();
	}
	
	@Override
	public String toString() {
		TextMessageMap _log = new TextMessageMap();
		_log.add("levelCounter", Arrays.toString(levelCounter));
		_log.add("currentLevel", getCurrentLevel());
		_log.add("descriptorLevel", getDescriptorLevel());
		return super.toString();
	}	
}
