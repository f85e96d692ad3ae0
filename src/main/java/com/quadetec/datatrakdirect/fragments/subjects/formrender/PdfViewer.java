/*
 * Shows a stored PDF report in a full-height bottom sheet. setupDialog inflates the layout, binds
 * the views, installs CustomBottomSheetBehaviour and then calls configure. configure reads the
 * title and file name from the arguments, and setRenderer then turns every page into a bitmap
 * inside a card in llContent. setRenderer also records the file in a field that exportTapped later
 * reads to share it through a FileProvider URI. The zoom labels resize llContent by ten percent
 * per tap.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

public class PdfViewer extends BottomSheetDialogFragment {

    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.rlContent)
    RelativeLayout rlContent;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblZoomIn)
    TextView lblZoomIn;
    @BindView(R.id.lblZoomOut)
    TextView lblZoomOut;

    /**
     * Name without extension, taken from the "fileName" argument; setRenderer appends .pdf.
     */
    private String fileName;

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        View contentView = View.inflate(getContext(), R.layout.view_pdf,null);
        dialog.setContentView(contentView);

        // Binding must happen before configure, because configure and setRenderer use the bound
        // fields.
        ButterKnife.bind(this,contentView);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CustomBottomSheetBehaviour behavior = new CustomBottomSheetBehaviour();
        // The sheet's behavior is replaced in the parent's CoordinatorLayout params, so
        // BottomSheetBehavior.from below reads back this custom instance.
        layoutParams.setBehavior(behavior);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        contentView.measure(0,0);
        // A peek height equal to the screen height lets the collapsed sheet show at full height.
        bottomSheetBehavior.setPeekHeight(Utilities.getScreenHeight(getActivity()));
        configure();
    }


    @Override
    public int getTheme()
    {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * Any exception from reading arguments, rendering or styling is caught and logged under
     * "Pdf_con", which can leave the sheet partly set up. Without arguments the title is not set
     * and fileName stays null.
     */
    private void configure()
    {
        try
        {
            if (getArguments()!=null)
            {
                String title = getArguments().getString("title");
                navTitle.setText(title);
                fileName = getArguments().getString("fileName");
            }
            llContent.setVisibility(View.VISIBLE);
            setRenderer();
            lblZoomIn.setBackground(Common.bgDraw(Utilities.dpToPx(15)));
            lblZoomOut.setBackground(Common.bgDraw(Utilities.dpToPx(15)));
        }catch (Exception e)
        {
            Log.e("Pdf_con", e.toString());
        }

    }

    private void setRenderer()
    {
        llContent.setVisibility(View.VISIBLE);
        // Clearing first means a repeated call replaces the pages instead of adding a second copy.
        llContent.removeAllViews();
        rlContent.measure(0,0);
        // The content width is 90% of the screen, for example 972 px on a 1080 px screen. The
        // height follows the pages.
        int llWidth = (int) (Utilities.getScreenWidth(getActivity())*0.9);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(llWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        llContent.setLayoutParams(layoutParams);

        try
        {
            File directory = new File(getContext().getFilesDir()+ File.separator+"Reports");
            // A missing directory returns quietly with llContent empty and file left unchanged, so
            // it is null on the first call.
            if (!directory.exists()){
                return;
            }
            // The path is <filesDir>/Reports/<fileName>.pdf, so fileName "visit" gives
            // Reports/visit.pdf. file is assigned before the existence check, so after a
            // missing-file return it points at the absent path and exportTapped reports it as not
            // existing.
            file = new File(directory,String.format("%s.pdf",fileName));
            if (!file.exists()){
                return;
            }

            // The else branch runs only when the file exists but cannot be read, because the
            // missing cases have already returned.
            if (file.exists() && file.canRead())
            {
                // try-with-resources closes the renderer before the descriptor, in reverse order
                // of opening.
                try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                     PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor))
                {
                    int pageCount = pdfRenderer.getPageCount();
                    for(int i=0;i<pageCount;i++)
                    {
                        // PdfRenderer allows only one open page at a time, so this block closes
                        // each page before the next openPage.
                        try (PdfRenderer.Page page = pdfRenderer.openPage(i))
                        {
                            // Page sizes are in PDF points, so the bitmap has one pixel per point:
                            // a 600 by 800 page gives a 600x800 ARGB_8888 bitmap.
                            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(),page.getHeight(), Bitmap.Config.ARGB_8888);
                            page.render(bitmap,null,null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ImageView imageView = new ImageView(getContext());
                            imageView.setImageBitmap(bitmap);

                            imageView.setLayoutParams(imageParams);
                            imageView.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView.setAdjustViewBounds(true);

                            CardView cardView = new CardView(getContext());
                            cardView.addView(imageView,imageParams);
                            cardView.setRadius(Utilities.dpToPx(2));
                            cardView.setElevation(Utilities.dpToPx(1));

                            // imageParams is changed after the image is added and then reused for
                            // the card, so each card sits in llContent with 5 dp margins on every
                            // side.
                            imageParams.setMargins(Utilities.dpToPx(5), Utilities.dpToPx(5),
                                    Utilities.dpToPx(5), Utilities.dpToPx(5));
                            llContent.addView(cardView,imageParams);
                        }
                    }
                }
            }
            else
            {
                Toast.makeText(getContext(), "File Could not be Generated", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e)
        {
            // Errors are logged, not shown, so pages rendered before the failure stay visible.
            Log.e("setRenderer",e.toString());
        }

    }

    @OnClick(R.id.btnClose)
    void closeTapped()
    {
        dismiss();
    }

    @OnClick(R.id.btnShare)
    void exportTapped()
    {
        // The share intent carries the PDF as a content URI, and the flag grants the receiving app
        // read access to it.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        boolean isExist = false;
        if (file!=null && file.exists() && file.canRead())
        {
            isExist = true;
        }
        if (!isExist)
        {
            Toast.makeText(getContext(), "File Not Exist", Toast.LENGTH_SHORT).show();
            return;
        }

        // getUriForFile throws IllegalArgumentException unless a FileProvider with exactly this
        // authority, covering the Reports directory, is declared.
        Uri uri = FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".my.package.name.provider", file);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Pick an Email provider"));


    }

    @OnClick({R.id.lblZoomIn,R.id.lblZoomOut})
    void zoomTapped(View view)
    {
        // Both zoom labels share this handler: lblZoomIn zooms in, and any other view zooms out.
        boolean isZoomIn = false;
        if (view.getId() == R.id.lblZoomIn)
        {
            isZoomIn = true;
        }
        zoom(isZoomIn);
    }

    /**
     * Set by setRenderer and read by exportTapped; it stays null until setRenderer reaches the
     * file lookup.
     */
    private File file;

    /**
     * Scales from the last measured size, so steps compound and do not cancel. 972 by 2000 grows
     * to 1069 by 2200, and zooming out from there gives 962 by 1980, because each cast truncates.
     * The explicit height replaces the wrap-content height set by setRenderer.
     */
    private void zoom(boolean isZoomIn)
    {
        int measuredWidth = llContent.getMeasuredWidth();
        int measuredHeight = llContent.getMeasuredHeight();
        int width = (int) (measuredWidth + measuredWidth * 0.1);
        if (!isZoomIn)
        {
            width = (int) (measuredWidth - measuredWidth * 0.1);
        }
        int height = (int) (measuredHeight + measuredHeight*0.1);
        if (!isZoomIn)
        {
            height = (int) (measuredHeight - measuredHeight * 0.1);
        }
        llContent.getLayoutParams().width = width;
        llContent.getLayoutParams().height = height;
        llContent.requestLayout();
    }
}
