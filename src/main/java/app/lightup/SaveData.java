/*
 * Reads or writes the 90-byte save block in record 1; an empty store instead gets a new block with
 * byte 2 set to 1, passed through Game.resetState. All errors are swallowed, then closing is
 * attempted.
 */
package app.lightup;

import javax.microedition.rms.RecordStore;

public final class SaveData {

	public static byte[] data;
	private static RecordStore store;

	public static void sync(boolean read) {
		try {
			SaveData.store = RecordStore.openRecordStore("gf_recordset", true);		
			if (SaveData.store.getNumRecords() <= 0) {
				SaveData.data = new byte[90];
				SaveData.data[2] = 1;	
				Game.resetState();
				SaveData.store.addRecord(SaveData.data, 0, 90);
			} else if (read)
				SaveData.data = SaveData.store.getRecord(1);
			else
				SaveData.store.setRecord(1, SaveData.data, 0, 90);
		} catch (Throwable t) { }
		try {
			SaveData.store.closeRecordStore();
		} catch (Throwable t) { }
	}
	
}
