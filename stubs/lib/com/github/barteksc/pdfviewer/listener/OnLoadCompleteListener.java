// Stand-in for the PDF viewer library's load listener (the library's native PDF engine can't run on this host).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
