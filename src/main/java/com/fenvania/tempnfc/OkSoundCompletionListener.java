/*
 * Frees the read task's media player as soon as the OK sound finishes, so each beep releases its
 * own player.
 */
package com.fenvania.tempnfc;

import android.media.MediaPlayer;

class OkSoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final NfcReadTask readTask;

    OkSoundCompletionListener(NfcReadTask readTask) {
        this.readTask = readTask;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.readTask.releasePlayer();
    }
}
