// Stand-in for RadaeePDF's PDFReader (not served; a PDF renderer): a View that shows the open document
// plainly, as white pages side by side, each with its number.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;

public class PDFReader extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Document document;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(32f);
    }

    /** Shows the document; the right-to-left flag and the listener are not used by the plain pages. */
    public void PDFOpen(Document document, boolean rtol, Object listener) {
        this.document = document;
        invalidate();
    }

    /** Closes the reader. */
    public void PDFClose() {
        document = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = document == null ? 0 : document.getPageCount();
        if (pages == 0) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        float width = (float) getWidth() / pages;
        for (int page = 0; page < pages; page++) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(page * width + 4, 4, (page + 1) * width - 4, getHeight() - 4, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(page + 1), page * width + width / 2, getHeight() / 2f, paint);
        }
    }
}
