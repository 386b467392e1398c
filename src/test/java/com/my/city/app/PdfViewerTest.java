package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.PDFView;
import com.my.city.app.beans.Menus;
import com.my.city.app.common.CommonFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J24: a PDF link of the city's content opens in the PDF viewer with each of its pages. */
public class PdfViewerTest extends WithCityServer {

    @Test
    public void theSeededPdfTabShowsEveryPage() throws Exception {
        Host.chooseCity(MAPLE_FALLS);
        assertEquals("Success", Host.runGetMain());
        MainActivity main = (MainActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.pump(500);
        main.showHideDrawer(true);
        Host.pump(300);
        ListView sideMenu = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < sideMenu.getCount(); i++) {
            Object row = sideMenu.getItemAtPosition(i);
            if (row instanceof Menus && "Resources".equals(((Menus) row).getmenu_item_name())) {
                sideMenu.performItemClick(null, i, i);
            }
        }
        Host.pump(1000);
        CommonFragment tabs = (CommonFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        tabs.mPager.setCurrentItem(2);
        // the tab starts its download a second after it is built
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor(() -> find(tabs.mPager, PDFView.class) != null, 20000);
        PDFView pdf = find(tabs.mPager, PDFView.class);
        assertEquals(2, ((ViewGroup) pdf.getChildAt(0)).getChildCount());
    }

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
