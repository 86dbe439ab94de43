/*
 * Maps a character code to a first-letter byte, using a table read from the raw pinyin resource.
 * The first getInstance call creates the shared instance and loads the table; later calls return
 * that instance and ignore their context. pingYinFirstLetter then indexes the static table.
 */
package com.dortelor.coolmms.control;

import android.content.Context;

import com.dortelor.coolmms.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PinYin {
	private static final int HANZI_START = 19968;
	private static final int HANZI_COUNT = 20902;
	private static byte[] firstLetterArray = null;
	private static PinYin instance = null;
	private Context m_Context = null;

	public PinYin(Context context) {
		m_Context = context;
	}

	public static PinYin getInstance(Context context) {
		if (instance == null) {
			instance = new PinYin(context);
			instance.getLetterArray();
		}
		return instance;
	}

	// Loads the first-letter table from the raw resource
	private void getLetterArray() {
		ArrayList<Byte> list = new ArrayList<Byte>();
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(m_Context.getResources()
					.openRawResource(R.raw.pinyin));
			BufferedReader bufReader = new BufferedReader(inputReader);
			byte c;
			// Each character read is cast to a byte and kept, and reading stops when that byte
			// equals the cast end-of-stream value. If an exception occurs, the table is left
			// unset.
			while ((c = (byte) bufReader.read()) != ((byte) -1)) {
				list.add(c);
			}
			firstLetterArray = new byte[list.size()];
			for (int i = 0; i < firstLetterArray.length; i++) {
				firstLetterArray[i] = list.get(i);
			}
			list.clear();
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Returns '#' for characters outside the table's range
	public char pingYinFirstLetter(int hanzi) {
		// The offset from HANZI_START is the table index, so HANZI_START + 5 reads entry 5. The
		// accepted range, 0 to HANZI_COUNT, includes both ends.
		int code = hanzi - HANZI_START;
		byte value;
		if (code >= 0 && code <= HANZI_COUNT) {
			value = firstLetterArray[code];
		} else {
			value = (byte) '#';
		}

		return (char) (value);

	}

	@Override
	protected void finalize() {
		firstLetterArray = null;
	}
}
