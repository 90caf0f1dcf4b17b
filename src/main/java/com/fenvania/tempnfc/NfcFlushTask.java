/*
 * Timer job that moves files queued in nfc.storedFiles into the static license store, syncs it,
 * then marks each key waiting in MissionCache.sentKeys as sent in the mission database. Nothing
 * happens until both the queue and the license exist. Each entry is removed right after it is
 * added, so a failure partway leaves only the files not yet added in the queue.
 */
package com.fenvania.tempnfc;

import com.fenvania.mission.MissionCache;

import java.util.Map;
import java.util.TimerTask;

class NfcFlushTask extends TimerTask {
    final NFC nfc;

    NfcFlushTask(NFC nfc) {
        this.nfc = nfc;
    }

    @Override
    public void run() {
        if (nfc.storedFiles != null && NFC.license != null) {
            while (nfc.storedFiles.size() > 0) {
                // Takes whichever entry the iterator yields first, so the order depends on the map
                // type.
                Map.Entry<String, byte[]> nextFile = nfc.storedFiles.entrySet().iterator().next();
                NFC.license.addMission(nextFile.getKey(), nextFile.getValue());
                nfc.storedFiles.remove(nextFile.getKey());
            }

            NFC.license.sync();

            if (MissionCache.sentKeys.size() > 0) {
                MyApplication app = (MyApplication)nfc.getApplication();
                MissionDao dao = app.getMissionDao();

                String keyToMark;

                while (MissionCache.sentKeys.size() > 0) {
                    keyToMark = MissionCache.sentKeys.remove(0);

                    dao.markSent(keyToMark);
                }
            }
        }
    }
}
