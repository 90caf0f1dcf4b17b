/*
 * Releases the read task's media player as soon as the error sound finishes, so each beep frees
 * its own player.
 */
package com.fenvania.tempnfc;

import android.media.MediaPlayer;

class ErrorSoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final NfcReadTask readTask;

    ErrorSoundCompletionListener(NfcReadTask readTask) {
        this.readTask = readTask;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.readTask.releasePlayer();
    }
}
