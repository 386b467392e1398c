// Stand-in for the PDF viewer library's error listener (the library's native PDF engine can't run on this host).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
