// Small stand-in for the PDF viewer library's PDFView: the served library renders through its own native PDF
// engine, which can't be loaded on this host. This one reads the document with Apache PDFBox (pure Java) off
// the main thread, draws each page as an image one view wide, and then, on the main thread, shows the pages
// and calls the load listener with the page count, or the error listener when the document can't be read.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ScrollView {

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public void load() {
            // Pages are drawn once at the view or screen width, whichever is larger; unlike the
            // library, zooming does not redraw them.
            int width = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
            Handler main = new Handler(Looper.getMainLooper());
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                List<Bitmap> images = new ArrayList<>();
                try (PDDocument document = Loader.loadPDF(stream.readAllBytes())) {
                    PDFRenderer renderer = new PDFRenderer(document);
                    for (int i = 0; i < document.getNumberOfPages(); i++) {
                        BufferedImage image = renderer.renderImage(i, width / document.getPage(i).getMediaBox().getWidth());
                        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                        images.add(Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888));
                    }
                } catch (Throwable t) {
                    main.post(() -> {
                        if (onError != null) {
                            onError.onError(t);
                        }
                    });
                    return;
                }
                main.post(() -> show(images));
            });
        }

        private void show(List<Bitmap> images) {
            pages.removeAllViews();
            for (Bitmap image : images) {
                ImageView view = new ImageView(getContext());
                view.setAdjustViewBounds(true);
                view.setImageBitmap(image);
                pages.addView(view);
            }
            if (onLoad != null) {
                onLoad.loadComplete(images.size());
            }
        }
    }
}
