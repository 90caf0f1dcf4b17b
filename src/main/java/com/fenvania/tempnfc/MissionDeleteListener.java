package com.fenvania.tempnfc;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Removes a mission's file from its storage and its row from the mission log.
 */
class MissionDeleteListener implements DialogInterface.OnClickListener {
    final MissionArchive archive;
    private final int storageType;
    private final String fileName;
    private final long missionId;

    MissionDeleteListener(MissionArchive archive, int storageType, String fileName, long missionId) {
        this.archive = archive;
        this.storageType = storageType;
        this.fileName = fileName;
        this.missionId = missionId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StorageMethod storage = StorageMethod.create((MyApplication) archive.getApplication(), storageType);
        if (storage != null) {
            storage.remove(fileName);
        }
        archive.getContentResolver().delete(
            Uri.parse(MissionContentProviderEnt.CONTENT_URI + "/" + missionId), null, null);
        dialog.dismiss();
    }
}
