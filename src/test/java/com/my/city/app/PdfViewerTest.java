/*
 * Opens a PDF entry from the Resources menu and waits until a shown PDFView appears inside the tab
 * pager. It then checks the number of page views under the PDFView's first child. find walks the
 * view tree depth first and returns the first visible view of the asked type.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.my.city.app.common.CommonFragment;

import org.junit.Test;

/** A PDF link of the city's content opens in the PDF viewer with each of its pages. */
public class PdfViewerTest extends WithCityServer {

    @Test
    public void theSeededPdfTabShowsEveryPage() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("menu");
        Host.act("tap:Resources");
        Host.act("tap:City Guide (PDF)");
        CommonFragment tabs = (CommonFragment) Host.shown(main);
        // Up to 20000 ms is allowed for the PDFView to appear and be shown.
        Host.waitFor(() -> find(tabs.mPager, PDFView.class) != null, 20000);
        PDFView pdf = find(tabs.mPager, PDFView.class);
        // The PDFView's first child is a ViewGroup with one child per rendered page, and 2 are
        // expected.
        assertEquals(2, ((ViewGroup) pdf.getChildAt(0)).getChildCount());
    }

    /**
     * Hidden views of the type are skipped, so off-screen pager tabs never match; null comes back
     * when no visible match exists anywhere under view.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
