/*
 * Accepts files whose names end in .pro in any letter case, without checking the directory.
 * Lower-casing uses the default locale.
 */
package com.fenvania.tempnfc;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FilenameFilter;

class ProFileFilter implements FilenameFilter {
    final MyApplication app;

    @Override
    @SuppressLint("DefaultLocale")
    public boolean accept(File dir, String filename) {
        return filename.toLowerCase().endsWith(".pro");
    }

    ProFileFilter(MyApplication app) {
        this.app = app;
    }
}
