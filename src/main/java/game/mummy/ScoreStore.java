/*
 * Persists one int score in the RMS record store GAMESCORE, which the constructor opens or
 * creates. saveScore writes the value as a 4-byte int into record 1, adding that record if the
 * store is empty. loadScore reads record 1 back. Every exception is swallowed, including one from
 * a store that failed to open, so loading then returns 0.
 */
package game.mummy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore { 
    RecordStore store = null;
    private String recordName = "GAMESCORE"; 

    public ScoreStore() { 
        try { 
            store = RecordStore.openRecordStore(recordName, true);
        } catch(Exception e) { } 
    }

    public final void saveScore(int value) {
        try {  
            int[] records = { value };
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out); 
            for(int idx = 0; idx < records.length; idx++) {
                dout.writeInt(records[idx]);
                dout.flush(); 
                byte[] bytes = out.toByteArray(); 
                // Record IDs start at 1, so entry idx maps to record idx + 1, and setRecord needs
                // that record to exist already.
                if (store.getNumRecords() > idx) {
                    store.setRecord(idx + 1, bytes, 0, bytes.length);
                } else {
                    store.addRecord(bytes, 0, bytes.length);
                }
                // Empties the byte stream so the next record holds only its own int.
                out.reset();
            } 
            out.close();
            dout.close();
        } catch(Exception ex) { } 
    }

    public final int loadScore(int index) { 
        int result = 0; 
        try { 
            // getRecord throws if the record is longer than this 50-byte buffer, and result then
            // stays 0.
            byte[] buffer = new byte[50];
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            DataInputStream din = new DataInputStream(in);
            store.getRecord(1, buffer, 0); 
            result = din.readInt();
            in.reset();
            in.close();
            din.close();
        } catch(Exception ex) { }
        return result;
    }
}
