package com.qq.reader.filebrowser;

import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.text.Collator;

/**
 * 能够将中文按照拼音首字母索引的 SectionIndexer。
 */
public class AlphabetIndexer extends DataSetObserver implements	        SectionIndexer {

	protected BaseAdapter adapter;
	private int             alphabetLength;
	protected CharSequence  alphabet;
	private String[]         sections;
	private Collator collator;
	private SparseIntArray positionCache;

	public AlphabetIndexer(BaseAdapter adapter, CharSequence alphabet) {
		this.adapter = adapter;
		this.alphabet = alphabet;
		alphabetLength = alphabet.length();
		sections = new String[alphabetLength];
		for (int i = 0; i < alphabetLength; i++) {
			sections[i] = Character.toString(this.alphabet.charAt(i));
		}
		// Clear the cached section indices whenever the underlying data
		// changes.
		positionCache = new SparseIntArray(alphabetLength);
		adapter.registerDataSetObserver(this);
		// Get a Collator for the current locale for string comparisons.
		collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
	}

	public Object[] getSections() {
		return sections;
	}
	protected int compareKeys(String word, String key) {
		// 这里将中文文本用户拼音进行对比
		word = PinyinHelper.getInitial(word);
		return collator.compare(word, key);

	}
	/**
	 * Binary search for the first item whose initial is not before the section letter. This
	 * assumes the adapter is sorted by initial. Section 0 and below always map to 0, and sections
	 * past the end clamp to the last letter.
	 */
	public int getPositionForSection(int section) {
		SparseIntArray positionCache = this.positionCache;
		BaseAdapter adapter = this.adapter;
		CharSequence alphabet = this.alphabet;

		if (adapter == null || alphabet == null ||section<=0) {
			return 0;
		}

		// Check bounds
		if (section >= alphabetLength) {
			section = alphabetLength - 1;
		}

		int count = adapter.getCount();
		int start = 0;
		int end = count;
		int pos;

		char letter = alphabet.charAt(section);
		String targetLetter = Character.toString(letter);
		int key = letter;

		// Check map
		if (Integer.MIN_VALUE != (pos = positionCache.get(key, Integer.MIN_VALUE))) {
			// Is it approximate? Using negative value to indicate that it's
			// an approximation and positive value when it is the accurate
			// position.
			if (pos < 0) {
				pos = -pos;
				end = pos;
			} else {
				// Found in cache
				return pos;
			}
		}

		// Not found (approximation), so do a binary search
		// Optimization to limit the search (so not full binary search)
		// Assumes the section letters are in order (jumps are in right
		// direction only)
		if (section > 0) {
			char prevLetter = alphabet.charAt(section - 1);
			int prevKey = prevLetter;
			int prevLetterPos = positionCache.get(prevKey, Integer.MIN_VALUE);
			if (prevLetterPos != Integer.MIN_VALUE) {
				start = Math.abs(prevLetterPos);
			}
		}

		pos = (start + end) / 2;

		while (pos < end) {
			// Get letter at pos
			String curName = adapter.getItem(pos).toString();
			if (curName != null) {
				int diff = compareKeys(curName, targetLetter);
				if (diff != 0) {
					if (diff < 0) {
						// Every item sorts before the target, so the result is count, one past the
						// end.
						if (pos + 1 >= count) {
							pos = count;
							break;
						} else {
							start = pos + 1;
						}
					} else {
						end = pos;
					}
				} else {
					end = pos;
				}
				// Calculate new position to search next
				pos = (start + end) / 2;
			} else {
				if (pos == 0) {
					break;
				} else {
					pos--;
				}
			}
		}

		positionCache.put(key, pos);
		return pos;
	}

	/**
	 * Returns the first letter whose comparison with the item's initial is equal, or 0 when none
	 * matches.
	 */
	public int getSectionForPosition(int position) {
		// 获取指定位置的文本名称，判断其属于字母表中的前缀
		// 无匹配时，返回0。
		String word = adapter.getItem(position).toString();
		int section = 0;
		for (int i = 0; i < alphabetLength; i++) {			
				String temp = Character.toString(alphabet.charAt(i));			
				int compare = compareKeys(word,temp);
				if (compare == 0) {
					section = i;
					break;
				}
			}
		
		return section;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		positionCache.clear();
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		positionCache.clear();
	}


}
