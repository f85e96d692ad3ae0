/*
 * Runs an on-screen form designer. It fetches a form and its reference lists from the server and
 * builds a Form model of Page and Field objects. It then shows one page at a time as draggable
 * field views inside formView. Tools dropped from the tools panel become new fields, touches on
 * field views move, select or open them, and the floating edit buttons cut, copy, paste and delete
 * them. Most edits follow one order: empty the canvas, change p.pFields, take a snapshot with
 * addUndo, then add the page's views back. Undo and redo rebuild the Form from those JSON
 * snapshots, and saving posts the recreated form data to the server.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ChoiceListFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.FieldBlindingFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.CAFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.FB_ToolBar;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.FormView;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.PagesView;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.PopupOptionsMenu;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.TextWindow;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.ToolsView;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts.ViewPages;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager.FormManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.PropertyMain;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.PdfViewer;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.pdf.PdfForm;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.BarCodeView;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.HelpButtonView;
import com.quadetec.datatrakdirect.tools.ImageCView;
import com.quadetec.datatrakdirect.tools.LabelView;
import com.quadetec.datatrakdirect.tools.NormTableView;
import com.quadetec.datatrakdirect.tools.NumberSliderView;
import com.quadetec.datatrakdirect.tools.PartialDateView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.tools.SketchpadView;
import com.quadetec.datatrakdirect.tools.TextFieldView;
import com.quadetec.datatrakdirect.tools.VideoCView;
import com.quadetec.datatrakdirect.tools.VsliderView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One touch listener serves the form area, its two scroll containers, the tool views and every
 * field view, and onTouch tells them apart by view id and tag. Back presses are answered through
 * IOnBackPressed.
 */
@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("unused")
public class FB_Fragment extends Fragment implements IOnBackPressed, View.OnTouchListener {
    private final static String TAG = "FB_Fragment";
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblDone) TextView lblDone;
    /**
     * lblSave is bound to the view with id lblExit; its text switches between save and the icon
     * toggle text, and saveTapped branches on that text.
     */
    @BindView(R.id.lblExit) TextView lblSave;
    /**
     * The five edit buttons sit stacked under btnExpand and slide out 45 dp apart when showFABMenu
     * opens them.
     */
    @BindView(R.id.btnPaste) FloatingActionButton btnPaste;
    @BindView(R.id.btnExpand) FloatingActionButton btnExpand;
    @BindView(R.id.btnSelectAll) FloatingActionButton btnSelectAll;
    @BindView(R.id.btnCut) FloatingActionButton btnCut;
    @BindView(R.id.btnCopy) FloatingActionButton btnCopy;
    @BindView(R.id.btnDelete) FloatingActionButton btnDelete;
    /**
     * Canvas holding the current page's field views; its drag listener turns tool drops into
     * fields and its touch listener records where a tap began.
     */
    @BindView(R.id.form_view) RelativeLayout formView;
    /**
     * Parent of the side panels (tools, properties, pages); displayExtViews keeps at most one of
     * them, tagged ExtView, in it at a time.
     */
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    @BindView(R.id.toolbar) FB_ToolBar toolBar;
    @BindView(R.id.scrollPages) HorizontalScrollView scrollPages;
    @BindView(R.id.ll_contentParent) LinearLayout ll_contentParent;
    /**
     * Vertical and horizontal scrollers around the canvas; requestInterceptTouchEvent stops both
     * from taking over a touch while a field or tool is dragged.
     */
    @BindView(R.id.scrollParent) ScrollView container_main;
    @BindView(R.id.scrollContent) HorizontalScrollView container_parent;
    /**
     * Snapshots of the whole form data as JSON text, oldest first. undoPtr indexes the snapshot
     * undo loads next, or -1 when there is none; redoPtr indexes the snapshot last loaded by undo
     * or redo, or equals the stack size right after a new snapshot.
     */
    private ArrayList<String> undoStack;
    private int undoPtr,redoPtr;
    private Info info;
    public boolean bCloudMode;
    /**
     * Access level from the fragment arguments; it is sent with every server request and decides a
     * new form's type, where level 1 or 2 gives type 1 and any other level type 3.
     */
    private int level;
    /**
     * Form data last read from the server, a new blank form or an undo snapshot; initializeForm
     * and reloadForm build f from it, and formChanged rebuilds from whatever it holds.
     */
    public JSONObject formData;
    @SuppressWarnings("unused")
    public int lineHeight;
    /**
     * Table that received the last drop onto a table view; createNewField adds the new cell field
     * to it while isTableField is set.
     */
    private NormTableView ntvc;
    // A form built before the system load reply arrives is named as the reply handler would.
    private String bnFormName = "New Form";
    public String formName;
    /**
     * formID, formType, formVersion and formParent hold the server's reply; a formID at or below
     * zero hides the dictionary button.
     */
    private int FORMWIDTH,FORMHEIGHT,formID,formType,formVersion,formParent;
    @SuppressWarnings("FieldCanBeLocal")
    private int GONE,VISIBLE,verStatus;
    public String verText;
    /**
     * canAddLbl lets a plain tap on the canvas drop a label there; saveNeeded drives the asterisks
     * on Done and the leave prompts; bExiting makes addUndo do nothing.
     */
    public  boolean canAddLbl,previewOn,bUseVC,saveNeeded,bExiting;
    /**
     * Screen size in dp; a new form and a new separator take it as their size, and forms with
     * origin 1 are never made smaller than it.
     */
    public int screenWidth, screenHeight;
    private JSONArray device_list, role_list, rl_list,interval_list, rand_list, adjudicator_form_list;
    /**
     * Flat list of every field on every page, rebuilt through General.buildMasterFieldList2 at the
     * start of each method that needs the whole form.
     */
    public ArrayList<Field> masterFields;
    // The cut or copied fields as the text of a one-page form's data, like an undo snapshot, so each
    // paste parses them into new fields that share nothing with the page.
    private String cutBuffer;
    /**
     * Field the last touch landed on, or null; properties, options and the edit buttons act on it
     * before falling back to selectedFields.
     */
    public Field currField;
    /**
     * IDs of the fields picked by select all or taken from currField; null or empty means nothing
     * is selected, and delete and paste reset it to null.
     */
    public ArrayList<Integer> selectedFields;
    /**
     * f is the model being edited, p the page on screen and currPage its index in f.pages;
     * reloadForm finds p again by pageID after rebuilding f.
     */
    public Form f;
    public Page p;
    public int currPage;
    private PopupWindow popUpOptions;
    /**
     * isFABOpen tracks the edit buttons; isTableField is set only while a drop onto a table is
     * handled; noEditEnd is raised while pageTapped switches pages.
     */
    private boolean isFABOpen,isTableField,noEditEnd;
    /**
     * Canvas position of the last touch down, moved 10 dp up and left, where a label added by a
     * tap is placed.
     */
    private final int[] lastTouchDownXY = new int[2];
    /**
     * Distance between the raw touch point and a field's margins at touch down, so a dragged field
     * keeps the point where it was grabbed; lastcaid is only stored and returned.
     */
    private int _xDelta,_yDelta,lastcaid;
    /**
     * Progress dialog shown around each server call; setColors makes it once and later calls reuse
     * it.
     */
    private AlertDialog activityIndicator;

    public int getLastcaid() { return lastcaid; }

    public void setLastcaid(int lastcaid) { this.lastcaid = lastcaid; }

    public FB_Fragment() {
        this.VISIBLE = View.VISIBLE;
        this.GONE = View.GONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Info carries the server address used by every request; any arguments at all switch on
        // bCloudMode.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            if (info != null) {
                info.setDevice(requireActivity());
            }
            level = bundle.getInt("Level");
            bCloudMode = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fb, container, false);
        // Views must be bound before setColors, which sets them up and also starts the server
        // load.
        ButterKnife.bind(this, view);
        setColors();
        return view;
    }

    public Info getInfo() {
        return info;
    }

    @OnClick(R.id.btnExpand) void expandTapped() {
        // Each tap flips the edit button fan between open and closed.
        isFABOpen = !isFABOpen;
        showFABMenu(isFABOpen);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation closes the fan, since the open offsets run up in portrait and left in
        // landscape and would point the wrong way.
        isFABOpen = false;
        showFABMenu(false);
    }

    /**
     * Opens the five edit buttons in a column above btnExpand in portrait and in a row to its left
     * in landscape, each 45 dp further out: delete at 45, paste at 90, copy at 135, cut at 180 and
     * select all at 225. Closing resets both axes, so a fan opened in either orientation folds
     * back fully.
     */
    private void showFABMenu(boolean isFABOpen) {
        btnExpand.setImageDrawable(ContextCompat.getDrawable(getContext(),isFABOpen ? R.drawable.cancel : R.drawable.ic_edit_svg));
        if (isFABOpen) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                btnSelectAll.animate().translationY(Utilities.dpToPx(-225));
                btnCut.animate().translationY(Utilities.dpToPx(-180));
                btnCopy.animate().translationY(Utilities.dpToPx(-135));
                btnPaste.animate().translationY(Utilities.dpToPx(-90));
                btnDelete.animate().translationY(Utilities.dpToPx(-45));
            } else {
                btnSelectAll.animate().translationX(Utilities.dpToPx(-225));
                btnCut.animate().translationX(Utilities.dpToPx(-180));
                btnCopy.animate().translationX(Utilities.dpToPx(-135));
                btnPaste.animate().translationX(Utilities.dpToPx(-90));
                btnDelete.animate().translationX(Utilities.dpToPx(-45));
            }
        } else {
            btnSelectAll.animate().translationY(0);
            btnCut.animate().translationY(0);
            btnCopy.animate().translationY(0);
            btnPaste.animate().translationY(0);
            btnDelete.animate().translationY(0);
            btnSelectAll.animate().translationX(0);
            btnCut.animate().translationX(0);
            btnCopy.animate().translationX(0);
            btnPaste.animate().translationX(0);
            btnDelete.animate().translationX(0);
        }
    }

    /**
     * Sets up the labels, drag and touch listeners and the toolbar, fixes a 1024 by 768 default
     * size, reads the screen size in dp and starts load. It runs from onCreateView, so each new
     * view starts a fresh server load.
     */
    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));

        lblSave.setVisibility(View.VISIBLE);
        lblSave.setText(getString(R.string.save));

        navTitle.setText(getString(R.string.form_builder));
        formView.setOnDragListener(new MyDragListener());

        formView.setOnTouchListener(this);
        container_main.setOnTouchListener(this);
        container_parent.setOnTouchListener(this);

        toolBar.init(this);
        FORMHEIGHT = 768;
        FORMWIDTH = 1024;
        screenWidth = Utilities.pxToDp(Utilities.getScreenWidth(requireActivity()));
        screenHeight = Utilities.pxToDp(Utilities.getScreenHeight(requireActivity()));

        // The dialog is only made when none exists, so a rebuilt view reuses the same one.
        activityIndicator = activityIndicator != null ? activityIndicator : Utilities.progressDialog(getContext());

        load();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main thread a few milliseconds after the view exists. If the system load
        // reply has not arrived yet, formData is still null and a blank one-page "New Form" shows
        // until processSystemLoad rebuilds it.
        handler.postDelayed(() -> initializeForm(true), 5);
    }

    /**
     * Posts the level to /system/6 and hands a successful reply to processSystemLoad; a failed
     * call only dismisses the progress dialog, leaving the blank form from onViewCreated on
     * screen.
     */
    private void load() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("level", level);
            String wsUrl = info.wsURL.concat("/system/6");
            activityIndicator.show();
            new APIHelper(requireContext(), this.info).jsonObjectPostRequest(wsUrl, jsonObject, (response,status) -> {
                activityIndicator.dismiss();
                if (status) {
                    // A reply that cannot be processed is logged, so the editor keeps whatever
                    // form it was showing.
                    try { processSystemLoad(response); } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Reads the form and all reference lists from the reply, then rebuilds the editor on page 0.
     * An error text in the reply shows a dialog and leaves the current form untouched.
     */
    private void processSystemLoad(JSONObject response) throws Exception {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            String error_message = getString(R.string.error_getting_form_name);
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), error_message, error);
            return;
        }

        bnFormName = General.getStringFromObject(response, "form_name");
        // A blank or all-space name from the server falls back to New Form, the name a new form
        // gets before any reply.
        bnFormName =  bnFormName.trim().isEmpty() ? "New Form" : bnFormName;
        role_list = General.getJsonArrayFormObject(response, "role_list");
        adjudicator_form_list = General.getJsonArrayFormObject(response, "adjudicator_forms");
        device_list = General.getJsonArrayFormObject(response, "device_list");
        interval_list = General.getJsonArrayFormObject(response, "int_list");
        rl_list = General.getJsonArrayFormObject(response, "review_level_config");
        bUseVC = General.getBooleanFromObject(response, "prot_man");
        rand_list = General.getJsonArrayFormObject(response, "rand_list");
        // The conditional-action screens offer these: notification messages, distribution lists,
        // constants and external variables.
        info.messageList = General.getJsonArrayFormObject(response, "msg_list");
        info.distList = General.getJsonArrayFormObject(response, "dl_list");
        info.constantList = General.getJsonArrayFormObject(response, "const_list");
        info.externList = General.getJsonArrayFormObject(response, "ext_list");

        formID = General.getIntFromObject(response, "form_id");
        formParent = General.getIntFromObject(response, "form_parent");
        formType = General.getIntFromObject(response, "form_type");

        formVersion = General.getIntFromObject(response, "ver_id");
        verStatus = General.getIntFromObject(response, "ver_status");
        verText = General.getStringFromObject(response, "ver_text");
        // The study type is kept out of the form fields and copied into formData below, so
        // Form.init sees it.
        int study_type = General.getIntFromObject(response, "form_study_type");
        if (!bUseVC) {
            verStatus = 1;
        }

        formName = General.getStringFromObject(response, "form_name");
        String formDataString = General.getStringFromObject(response, "form_data");
        // A blank form_data leaves formData as it was, so initializeForm reuses the blank form
        // built earlier or creates one.
        if (!formDataString.trim().isEmpty()) {
            formData = new JSONObject(formDataString);
            formData.put("form_study_type", study_type);
        }

        currPage = 0;
        initializeForm(false);
        // The dictionary button only appears for a form the server already knows, meaning a formID
        // above zero.
        toolBar.btnDictionary.setVisibility(formID <= 0 ? GONE : VISIBLE);
    }

    /**
     * Builds f from formData, or from a new blank form when formData is null or empty, then starts
     * a fresh undo stack holding only this state. Views are made for the fields of every page so
     * each field has a fldView, then the canvas is emptied and only page p's views are added back.
     * read is passed true by onViewCreated and only adds a readForm call.
     */
    private void initializeForm(boolean read) {
        removeAllFieldsFromPage();

        if (read) {
            readForm();
        }
        if (formData == null || formData.length() == 0) {
            initializeNewForm();
        }

        f = new Form();
        f.init(info,formData, this);
        lineHeight = Math.max(f.formLineHeight, 30);
        p = f.pages.get(0);

        undoStack = new ArrayList<>();
        addUndo();
        // addUndo marks the form unsaved, so the flag is cleared right after to show a freshly
        // loaded form as unchanged.
        saveNeeded = false;
        displayLeftNavButton();

        for (Page page: f.pages) {
            for (Field field: page.pFields) {
                // Frames come from dp positions and sizes; a field at fldX 20 and fldY 40 gets
                // those, converted to pixels, as its left and top margins.
                field.fldFrame = new RelativeLayout.LayoutParams(Utilities.dpToPx(field.fldWidth), Utilities.dpToPx(field.fldHeight));
                field.fldFrame.setMargins(Utilities.dpToPx(field.fldX), Utilities.dpToPx(field.fldY), 0, 0);
                createFieldControl(field, false);
            }
        }

        // Drops the views of the other pages that the loop just added, before displayPageControls
        // adds page p's again.
        formView.removeAllViews();
        displayPageControls();
        lolightFields();
        buildOtherFields();
        checkWebFormDimensions();
    }

    private void buildOtherFields() {
    }

    /**
     * For a form with origin 1, sets the form size to reach the furthest field edge but not below
     * the screen size. Example: a field at fldX 900 with width 200 on an 800 dp wide screen gives
     * formWidth 1100; if every field ends by 600, formWidth is 800. Forms with other origins keep
     * their stored size. masterFields is rebuilt here for every origin.
     */
    private void checkWebFormDimensions() {
        masterFields = General.buildMasterFieldList2(f.pages);
        if (f.formOrigin == 1) {
            int maxX = 0;
            int maxY = 0;

            for (Field m : masterFields) {
                int x = m.fldX + m.fldWidth;
                if (x > maxX) {
                    maxX = x;
                }
                int y = m.fldY + m.fldHeight;
                if (y > maxY) {
                    maxY = y;
                }
            }
            int width = maxX >= screenWidth ? maxX : screenWidth;
            int height = maxY >= screenHeight ? maxY : screenHeight;

            f.formWidth = width;
            f.formHeight = height;
        }
    }

    private void readForm() { }

    /**
     * Shows a button per page in preview. A form whose only page is titled Page 1 gets no buttons,
     * but the strip is still made visible.
     */
    private void displayPages() {
        scrollPages.removeAllViews();

        boolean bNoButtons = false;
        ArrayList<String> pageTitles = new ArrayList<>();
        for (Page page: f.pages) {
            pageTitles.add(page.pageTitle);
        }

        if (pageTitles.size() == 1 && pageTitles.get(0).equals("Page 1")) {
            bNoButtons = true;
        }

        if (!bNoButtons) {
            ViewPages viewPages = new ViewPages(getContext());
            viewPages.init(pageTitles);
            viewPages.setListener(this::pageTapped);
            LinearLayout.LayoutParams plopt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollPages.addView(viewPages,plopt);
        }
        scrollPages.setVisibility(VISIBLE);
    }

    private void removeAllPageButtons() {
        scrollPages.removeAllViews();
    }

    public void addFontSelectionView() { }

    /**
     * Switches the canvas to the page at index. Tapping the page already shown returns before
     * anything is rebuilt; otherwise General.updateNormTableData runs before the old page's views
     * are removed.
     */
    public void pageTapped(int index) {
        if (toolBar != null) {
            toolBar.setPartialColor();
        }
        for (Page page: f.pages) {
            // True only when index is both currPage and the position of p, that is, the page
            // already on screen.
            if (currPage == index && page == p && f.pages.indexOf(page) == index) {
                p = page;
                return;
            }
        }
        General.updateNormTableData(f);

        noEditEnd = true;
        Page pv = null;
        int c = 0;
        // Walks the pages with a counter to find the one at index and makes it current.
        for (Page page: f.pages) {
            if (c == index) {
                currPage = index;
                pv = page;
            }
            c++;
        }

        formView.removeAllViews();
        displayPage(pv);
    }

    /**
     * Appends a page with a fresh ID, makes it current and shows its empty canvas. The undo stack
     * restarts from the new state, so undo cannot step back past adding a page. It always returns
     * true.
     */
    public boolean addNewPage(String title) {
        removeAllFieldsFromPage();

        Page page = new Page();
        page.pFields = new ArrayList<>();
        page.pageFields = new JSONArray();
        page.pageID = getPageID();
        page.pageTitle = title;
        f.pages.add(page);
        p = page;
        currPage = f.pages.size() - 1;
        undoStack = new ArrayList<>();
        addUndo();
        displayPageControls();
        return true;
    }

    /**
     * Compares titles ignoring case, so Intro and INTRO count as the same page title.
     */
    private boolean isPageTitleExist(String title) {
        for (Page page: f.pages) {
            if (page.pageTitle.toLowerCase().equals(title.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from page count plus one and moves up until no page uses the ID. Example: pages with
     * IDs 1 and 3 give a first guess of 3, which is taken, so the scan restarts with 4 and returns
     * it. An empty form returns 1 without scanning.
     */
    private int getPageID() {
        int newPageId = f.pages.size() + 1;
        boolean bOK = f.pages.isEmpty();
        while (!bOK) {
            for (Page page: f.pages) {
                if (page.pageID == newPageId) {
                    newPageId++;
                    bOK = false;
                    break;
                } else {
                    bOK = true;
                }
            }
        }
        return newPageId;
    }

    /**
     * Replaces the canvas contents with the views of pV, with every field unhighlighted.
     */
    private void displayPage(Page pV) {
        noEditEnd = false;
        this.removeAllFieldsFromPage();
        p = pV;
        displayPageControls();
        lolightFields();
        noEditEnd = false;
    }

    /**
     * Gives each field on p a frame from its dp position and size and adds its view to the canvas.
     * The canvas must not already hold these views, which is why callers empty it first.
     */
    private void displayPageControls() {
        for (Field field: p.pFields) {
            field.fldFrame = new RelativeLayout.LayoutParams(Utilities.dpToPx(field.fldWidth),Utilities.dpToPx(field.fldHeight));
            field.fldFrame.setMargins(Utilities.dpToPx(field.fldX),Utilities.dpToPx(field.fldY),0,0);
            createFieldControl(field,false);
        }
    }

    private void removeAllFieldsFromPage() {
        formView.removeAllViews();
    }

    /**
     * Appends the current form as a JSON snapshot, with both scroll positions set to 0, and points
     * undoPtr at the snapshot before it. A snapshot taken after an undo is still appended at the
     * end of the stack. Example: with snapshots A and B, adding C gives undoPtr 1 and redoPtr 3,
     * so undo is on and redo off. Each call also marks the form unsaved.
     */
    public void addUndo() {
        try {
            if (bExiting) {
                return;
            }

            JSONObject formDataCache = f.recreateFormData();
            formDataCache.put("scrollYPos",0f);
            formDataCache.put("scrollXPos",0f);
            String dataString = formDataCache.toString();
            if (dataString == null) {
                return;
            }

            undoStack = undoStack == null ? new ArrayList<>() : undoStack;
            undoStack.add(dataString);
            // Undo needs at least one earlier snapshot, so it is enabled only from the second
            // entry on; setUndoButtons then sets both buttons from the pointers.
            setButtonState(toolBar.btnUndo, undoStack.size() >= 2);

            undoPtr = undoStack.size() - 2;
            redoPtr = undoStack.size();
            setUndoButtons();
            displayUndoStack();
            saveNeeded = true;
            displayLeftNavButton();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //if container tapped clear out current pointer
        if (view.getId() == R.id.scrollParent || view.getId() == R.id.scrollContent) {
            closeOptions();
            return false;
        }
        if (view.getId() == R.id.form_view) {
            closeOptions();
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // The stored point is shifted 10 dp up and left of the finger; formViewTapped
                // reads it later.
                lastTouchDownXY[0] = (int)event.getX() - Utilities.dpToPx(10);
                lastTouchDownXY[1] = (int)event.getY() - Utilities.dpToPx(10);
            }
            return false;
        }
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();
        String viewTag = view.getTag() != null ? String.valueOf(view.getTag()) : "";

        // Tool views carry a tag containing Tool; the dragged view itself is passed as local state
        // so the drop handler can read its tag.
        if (viewTag.contains("Tool")) {
            switch (event.getAction() & (MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN:
                    requestInterceptTouchEvent();
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    // startDragAndDrop exists from API level 24 (N); older systems use startDrag
                    // with the same arguments.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        view.startDragAndDrop(data, shadowBuilder, view, 0);
                    } else {
                        view.startDrag(data, shadowBuilder, view, 0);
                    }
                    view.setVisibility(VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    requestInterceptTouchEvent();
                    break;
            }
            if (formView != null) {
                formView.invalidate();
            }
            return true;
        }
        else {
            switch (event.getAction() & (MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN:
                    requestInterceptTouchEvent();
                    RelativeLayout.LayoutParams lParams = view.getLayoutParams() instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) view.getLayoutParams() : null;
                    if (lParams != null) {
                        // Only views laid out in a RelativeLayout have margins to move, so other
                        // views are selected but not given a grab offset.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                    }
                    handleTap(view);
                    break;
                case MotionEvent.ACTION_UP:
                    // A press released within 200 ms is a tap and opens the field's popup menu; a
                    // longer press ends a drag, and the new position becomes an undo step.
                    if ((event.getEventTime() - event.getDownTime()) < 200) {
                        onFieldTap(view);
                        return true;
                    } else {
                        saveNeeded = true;
                        addUndo();
                        requestInterceptTouchEvent();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    requestInterceptTouchEvent();
                    RelativeLayout.LayoutParams layoutParams;
                    if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Example: touch down at raw x 500 on a field with leftMargin 200 gives
                        // _xDelta 300, and moving to raw x 560 sets leftMargin 260. The view is
                        // only laid out again while both new margins are above zero, but
                        // currField's dp position follows every move.
                        int lm = X - _xDelta;
                        int tm = Y - _yDelta;
                        layoutParams.leftMargin =  lm;
                        layoutParams.topMargin = tm;
                        if ((X - _xDelta) > 0 && (Y - _yDelta) > 0) {
                            view.setLayoutParams(layoutParams);
                        }
                        if (currField != null) {
                            currField.fldX = Utilities.pxToDp(lm);
                            currField.fldY = Utilities.pxToDp(tm);
                        }
                    }
                    break;
            }

            if (formView != null) {
                formView.invalidate();
            }
            return true;
        }
    }

    /**
     * A long press on the form opens the edit menu (select all, cut, copy, paste, delete).
     */
    private void showOptions() {
        isFABOpen = true;
        showFABMenu(true);
    }

    /**
     * Makes the field behind view current, highlights only it and shows the field's popup menu.
     * Nothing happens while the property panel is open or when the view is a FormView.
     */
    public void onFieldTap(View view) {
        if (rl_content.findViewWithTag("ExtView") instanceof PropertyMain || view instanceof FormView) {
            return;
        }

        closeOptions();
        // The view is matched against the fields of the current page only.
        currField = General.getFieldFromView(General.buildPageFieldList(p.pFields), view);
        lolightFields();
        if (currField != null) {
            highlightField(currField);
        }

        int offsetY = Utilities.dpToPx(40);
        PopupOptionsMenu pou = new PopupOptionsMenu(getContext());
        pou.init(this,view);
        popUpOptions = new PopupWindow(pou,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popUpOptions.setElevation(Utilities.dpToPx(15));
        popUpOptions.setOutsideTouchable(true);
        // The menu is shifted up by the view's height plus 40 dp and then down by the menu's own
        // reported height.
        popUpOptions.showAsDropDown(view, 0, -(view.getHeight() + offsetY) + pou.getHeight());
    }

    /**
     * Both scrollers are told not to intercept, so a drag on a field or tool is not taken over as
     * a scroll.
     */
    public void requestInterceptTouchEvent() {
        container_main.requestDisallowInterceptTouchEvent(true);
        container_parent.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Touch down on a field makes it current and empties the multi-selection, so cut, copy and
     * delete then work on this field alone.
     */
    private void handleTap(View view) {
        closeOptions();
        currField = General.getFieldFromView(General.buildPageFieldList(p.pFields), view);
        selectedFields = new ArrayList<>();
    }

    /**
     * Returns false for a null type; otherwise adds a field at x, y in dp through createNewField.
     */
    private boolean addField(String fieldType, int x, int y) {
        return  fieldType != null && createNewField(fieldType,x,y);
    }

    /**
     * When the view that received the drop is a NormTableView, the field is added as a cell of
     * that table and true is returned so the drop handler adds no page field.
     */
    private boolean checkForTableField(int posX, int posY, String fieldType, View destView) {
        isTableField = false;
        if (destView instanceof NormTableView) {
            ntvc = (NormTableView) destView;
            isTableField = true;
            createNewField(fieldType,posX,posY);
            return true;
        }
        return false;
    }

    /**
     * Closes any side panel, then builds a field of the given tool type with default settings. In
     * a table, labels, VSLIDER, separators, image labels, help buttons, tables, audio and AV
     * fields are refused with an alert; other types become a cell of ntvc. Outside a table the
     * field gets a wrap-content frame at x, y, its create method inserts it into p.pFields and
     * shows it, and it becomes the highlighted current field.
     */
    private boolean createNewField(String fieldType,int x, int y) {
        removeExternalViews();
        FType type = Common.getType(fieldType);
        if (isTableField) {
            if (type == FType.LABEL || type == FType.VSLIDER || type == FType.SEP ||  type == FType.IMAGELABEL || type == FType.HELPBUTTON || type == FType.TABLE || type == FType.AUDIO || type == FType.AV) {
                Utilities.showAlert(getContext(),"Field Type Not Supported","This field type is not supported within tables.");
                isTableField = false;
                return false;
            }
            Field field = new Field();
            initializeField(type,x,y,field);
            ntvc.addField(field);
            // The table flag is cleared on every path so the next drop starts as a page field.
            isTableField = false;
            lolightFields();
            selectedFields = null;
            return true;
        }
        else {
            Field field = new Field();
            initializeField(type,x,y,field);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Utilities.dpToPx(x);
            lp.topMargin = Utilities.dpToPx(y);
            field.fldFrame = lp;
            currField = field;
            createFieldControl(field, true);
            highlightField(currField);
        }
        return true;
    }

    /**
     * Builds the data of a one-page empty form sized to the screen and named bnFormName, with form
     * type 1 for level 1 or 2 and 3 otherwise. A failure is logged and leaves formData holding the
     * keys put before it.
     */
    private void initializeNewForm() {
        try {
            formData = new JSONObject();
            formData.put("name", bnFormName);
            int newFormType = (level == 1 || level == 2) ? 1 : 3;
            formData.put("form_type", newFormType);
            formData.put("seq", "10");
            formData.put("sub_btn_text", "Save");
            formData.put("tooltip", "Subject Form");
            formData.put("width_px", screenWidth);
            formData.put("height_px", screenHeight);
            formData.put("relation", "2");
            formData.put("location", "2");
            formData.put("dategran", "4");
            formData.put("form_prefix", "demo_");
            formData.put("form_review_1", "0");
            formData.put("form_review_2", "0");
            formData.put("form_review_3", "0");
            formData.put("form_review_4", "0");
            formData.put("form_review_5", "0");

            JSONArray pageArray = new JSONArray();
            JSONObject firstPage = new JSONObject();
            firstPage.put("title", "Page 1");
            firstPage.put("_uid_", "1");
            firstPage.put("objects", new JSONArray());
            pageArray.put(firstPage);
            formData.put("pages", pageArray);

            f = new Form();
            f.init(info, formData, this);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Gives a new field its ID and a unique name and fills every setting with a default: 60 dp
     * wide, lineHeight high, flags off through numberWithBool(false), -1 for unset references and
     * empty choice and range objects. The create method for the type then overrides size and other
     * values.
     */
    private void initializeField(FType fieldType, int x, int y, Field field) {
        field.fType = fieldType;
        field.fldID = makeFieldID();
        // The ID is set first because makeFieldName builds the name from it.
        field.fldName = makeFieldName(field);
        field.fldLabelWrapText = General.numberWithBool(false);
        field.fldText = getString(R.string.new_label_field);
        field.fldMaxLength = 10;
        field.fldFontSize = 10;
        field.fldX = x;
        field.fldY = y;
        field.fldReportLabel = "";
        field.fldOriginalY = field.fldY;
        field.fldWidth = 60;
        field.fldSize = field.fldHeight = lineHeight;
        field.fldLogCol = General.numberWithBool(false);
        field.fldReq = General.numberWithBool(false);
        field.fldValue = "";
        field.fldToolTip = "";
        field.fldLabel = "";
        field.fldHidden = General.numberWithBool(false);
        field.fldDisabled = General.numberWithBool(false);
        field.fldTrigger = General.numberWithBool(false);
        field.fldPVTrigger = General.numberWithBool(false);
        field.fldCAs = new JSONArray();
        field.fldSpecial = -1;
        field.fldRelatedID = -1;
        field.fldBarCode = -1;
        field.fldChoices = new JSONArray();
        field.fldOrient = 0;
        field.fldTimeType = 1;
        field.fldRange = new JSONObject();
        field.fldDecimalPlaces = 0;
        field.fldComputed = General.numberWithBool(false);
        field.fldSlider = General.numberWithBool(false);
        field.fldULType = -1;
        field.fldSepType = -1;
        field.fldTableName = "";
        field.fldTableFixedRows = General.numberWithBool(false);
        field.fldTableMaxRows = 0;
        field.fldTableFields = new JSONArray();
        field.fldImgID = -1;
        field.fldBrushSize = 2;
        field.fldColor = "#000000";
        field.fldBold = General.numberWithBool(false);
        field.fldItalic = General.numberWithBool(false);
    }

    /**
     * Builds the name from the form's field prefix, which becomes fld_ when blank, and the field
     * ID. On a clash with any field in the form the attempt count is appended, so if fld_5 is
     * taken the name becomes fld_5_1, and if that is taken too, fld_5_1_2.
     */
    private String makeFieldName(Field field) {
        if (f.formFieldPrefix == null || f.formFieldPrefix.trim().isEmpty()) {
            f.formFieldPrefix = "fld_";
        }
        String fName = String.format("%s%s",f.formFieldPrefix,field.fldID);
        masterFields = General.buildMasterFieldList2(f.pages);
        boolean bOK = masterFields.isEmpty();
        int i = 0;
        while (!bOK) {
            for (Field fld : masterFields) {
                bOK = true;
                if (fld.fldName.equals(fName)) {
                    bOK = false;
                    break;
                }
            }
            i++;
            fName =  bOK ? fName  : String.format("%s_%s", fName, i);
        }
        return fName;
    }

    /**
     * Returns one more than the highest field ID in the form, counting the cells of table fields
     * that have a NormTableView, or 1 when the form has no fields. Example: fields 3 and 7 and a
     * table cell 12 give 13. Cell fields are read from the colArray of the first entry of the
     * table's tableDataArray.
     */
    public int makeFieldID() {
        int fid = 1;
        try {
            masterFields = General.buildMasterFieldList2(f.pages);
            if (masterFields.isEmpty()) {
                return fid;
            }
            fid = 1;
            for (Field fld: masterFields) {
                fid = (fld.fldID > fid) ? fld.fldID : fid;
                if (fld.fType != FType.TABLE && fld.fType != FType.NEWTABLE) {
                    continue;
                }
                NormTableView ntv = (NormTableView) fld.fldView;
                if (ntv == null) {
                    continue;
                }
                ArrayList<JSONObject> cArray = ntv.tableDataArray;
                JSONObject jCol = cArray.get(0);
                if (jCol != null && jCol.length() > 0) {
                    JSONArray row_array = jCol.getJSONArray("colArray");
                    for (int ij = 0; ij < row_array.length(); ij++) {
                        JSONObject jsonField = row_array.getJSONObject(ij);
                        Field cellField = (Field) jsonField.get("field");
                        fid = (cellField.fldID > fid) ? cellField.fldID : fid;
                    }
                }
            }
            fid += 1;
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }

        return fid;
    }

    /**
     * Removes the highlight from every field on the current page that has a view.
     */
    private void lolightFields() {
        for (Field fld: p.pFields) {
            if (fld.fldView != null) {
                hiLight(fld, false);
            }
        }
    }

    public void highlightField(Field field) {
        if (field.fldView != null) {
            hiLight(field, true);
        }
    }

    /**
     * Highlighting uses the colour held in info.hlColor.
     */
    private void hiLight(Field field, boolean bOn) {
        Common.hilightFields(field, bOn, info.hlColor);
    }

    /**
     * Selects every field on the current page by ID and clears currField, so cut, copy and delete
     * act on the whole page.
     */
    @OnClick(R.id.btnSelectAll) void selectAllTapped() {
        currField = null;
        selectedFields = new ArrayList<>();
        for (Field fld: p.pFields) {
            selectedFields.add(fld.fldID);
            highlightField(fld);
        }
        setPasteButton();
    }

    /**
     * Uses currField when set, otherwise the existing selection. The fields are written to
     * cutBuffer before deleteSelectedFields removes them, so a cut is one undo step and the fields
     * can be pasted back.
     */
    @OnClick(R.id.btnCut) void cutTapped() {
        if (currField == null && (selectedFields == null || selectedFields.isEmpty())) {
            String msg = "Please select fields to Cut";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (currField != null) {
            selectedFields = new ArrayList<>();
            selectedFields.add(currField.fldID);
        }

        cutBuffer = copySelectedFields();

        deleteSelectedFields();
        setPasteButton();
    }

    /**
     * Like cut but leaves the page unchanged; currField, when set, replaces any earlier selection.
     */
    @OnClick(R.id.btnCopy) void copyTapped() {
        if (currField == null && (selectedFields == null || selectedFields.isEmpty())) {
            String msg = "Please select fields to Copy";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (currField != null) {
            selectedFields = new ArrayList<>();
            selectedFields.add(currField.fldID);
        }

        cutBuffer = copySelectedFields();
        setPasteButton();
    }

    /** The selected fields as the text of a one-page form's data, or null if they can't be written. */
    private String copySelectedFields() {
        try {
            JSONObject data = f.recreateFormData();
            JSONArray objects = data.getJSONArray("pages").getJSONObject(f.pages.indexOf(p)).getJSONArray("objects");
            JSONArray fields = new JSONArray();
            for (Integer fldID: selectedFields) {
                Field field = General.getFieldFromID(p.pFields, fldID);
                fields.put(objects.getJSONObject(p.pFields.indexOf(field)));
            }
            return data.put("pages", new JSONArray().put(new JSONObject().put("objects", fields))).toString();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    private void setPasteButton() {
    }

    /**
     * Pasted fields keep their IDs unless the ID is already used anywhere in the form, including
     * table cells. Names are made unique except for labels and tables. Page views are cleared
     * first because insertField changes the field list and displayPageControls re-adds every view.
     * Each paste parses the buffer into new fields, as undo rebuilds a form from a snapshot.
     */
    @OnClick(R.id.btnPaste) void pasteTapped() {
        // An empty buffer shows a short message and leaves the page unchanged.
        if (cutBuffer == null || cutBuffer.isEmpty()) {
            String msg = "No fields to Paste";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }

        removeAllFieldsFromPage();
        Form copy = new Form();
        try {
            // A buffer that fails to parse is logged, and the copy is then used as it stands.
            copy.init(info, new JSONObject(cutBuffer), null);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        // Example: pasting a copy of field 7 into a form whose highest ID is 20 gives it 21, while
        // a field 7 that was cut and then pasted keeps 7 because its ID is free again.
        for (Field fld: copy.pages.get(0).pFields) {
            if (fldIDExists(fld.fldID)) {
                fld.fldID = makeFieldID();
            }
            if (fld.fType != FType.LABEL && fld.fType != FType.TABLE && fld.fType != FType.NEWTABLE) {
                // Example: a pasted field named weight in a form that already has weight becomes
                // weight_1.
                fld.fldName = makeUnique(fld.fldName);
            }
            insertField(fld);
        }
        selectedFields = null;
        addUndo();
        displayPageControls();
        lolightFields();
        formView.requestLayout();
    }

    /**
     * Checks the IDs of fields on every page and the _uid_ of every cell in each table's
     * fldTableFields. A page field match returns at once; a table-cell match is recorded and the
     * scan goes on. An error while reading cells is logged and the answer is whatever was found
     * before it.
     */
    private boolean fldIDExists(int fldID) {
        masterFields = General.buildMasterFieldList2(f.pages);
        if (masterFields.isEmpty()) {
            return false;
        }
        boolean bFound = false;
        try {
            for (Field fld: masterFields) {
                if (fld.fldID == fldID) {
                    return true;
                }
                if (fld.fType != FType.TABLE && fld.fType != FType.NEWTABLE) {
                    continue;
                }
                JSONArray tableFields = fld.fldTableFields;
                for (int ij = 0; ij < tableFields.length(); ij++) {
                    if (General.getIntFromObject(tableFields.getJSONObject(ij), "_uid_") == fldID) {
                        bFound = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return bFound;
    }

    /**
     * Deletes currField or, when there is none, the selection. A table cell is removed as its
     * table's column: the cell view's tag holds the owning table's field ID and the cell view's id
     * names the column.
     */
    @OnClick(R.id.btnDelete) void deleteTapped() {
        if (currField == null && (selectedFields == null || selectedFields.isEmpty())) {
            String msg = "Please select fields to Delete";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (currField == null || currField.tableField) {
            if (currField != null) {
                int nid = Utilities.convertStringNumber(String.valueOf(currField.fldView.getTag()));
                for (Field f : p.pFields) {
                    if (f.fldID == nid) {
                        NormTableView ntv = (NormTableView) f.fldView;
                        if (ntv != null) {
                            ntv.deleteColumn(currField.fldView.getId());
                        }
                    }
                }
            }
            else {
                deleteSelectedFields();
            }
        }
        else {
            selectedFields = new ArrayList<>();
            selectedFields.add(currField.fldID);
            deleteSelectedFields();
        }
    }

    /**
     * Consumes the long press, so no click follows, and opens the edit buttons.
     */
    @OnLongClick(R.id.form_view) boolean formLongClicked() {
        setPasteButton();
        showOptions();
        return  true;
    }

    /**
     * Clears popups, side panels, highlights and the keyboard. When label mode is on, a new label
     * is placed at the stored touch point, converted to dp, as one undo step; taps within about 10
     * dp of the left or top edge, and a tap before any touch down, leave that point not positive
     * and add nothing.
     */
    @OnClick(R.id.form_view) void formViewTapped() {
        closeOptions();
        if (toolBar != null) {
            toolBar.setPartialColor();
        }
        removeExternalViews();
        lolightFields();
        Common.hideKeyboard(requireActivity());

        if (canAddLbl && lastTouchDownXY[0] > 1 && lastTouchDownXY[1] > 0) {
            if (addField("label", Utilities.pxToDp(lastTouchDownXY[0]), Utilities.pxToDp(lastTouchDownXY[1]))) {
                saveNeeded = true;
                addUndo();
            }
        }
    }

    /**
     * Writes a new title into a label's text or a separator's title and resizes the view; an empty
     * title is ignored. Labels with fldAsIs set keep their own fit and others are refit, while
     * separators rebuild their dimensions. Both types are shown by a LabelView.
     */
    public void populateLabelField(Field field, String title) {
        if (title.length() <= 0) {
            return;
        }
        if (field.fType == FType.LABEL) {
            field.fldText = title;
        } else if (field.fType == FType.SEP) {
            field.fldSepTitle = title;
        }

        LabelView lbv = (LabelView) field.fldView;
        if (field.fType == FType.LABEL) {
            boolean bAsIs = General.boolWithNumber(field.fldAsIs);
            if (bAsIs) {
                lbv.fitAsIs();
            } else {
                lbv.fitLabelField(false);
            }
        }
        else {
            lbv.buildFieldDimensions();
        }
    }

    /**
     * Opens the property panel for currField.
     */
    public void showProperties() {
        closeOptions();
        displayExtViews("Properties",true);
    }

    /**
     * Opens the text editor on the label's stored styled text; the callback writes the edit back
     * and makes it one undo step.
     */
    public void lblEditTapped() {
        closeOptions();
        Field fld = currField;
        if (fld != null && fld.fldView != null && fld.fldView instanceof LabelView) {
            TextWindow textWindow = new TextWindow();
            textWindow.lblText = fld.fldAttText;
            textWindow.setCallBack(text -> {
                // The field keeps the styled text as HTML, which the label view and the saved form
                // read back.
                fld.fldText = Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
                fld.fldAttText = fld.fldText;
                ((LabelView) fld.fldView).setText(text);
                saveNeeded = true;
                addUndo();
            });
            textWindow.show(getParentFragmentManager(), null);
        }
    }

    /**
     * Opens the conditional-action dialog with this fragment as target and request code 101; it
     * cannot be dismissed by tapping outside.
     */
    public void caTapped() {
        closeOptions();
        CAFragment caf = new CAFragment();
        caf.setCancelable(false);
        caf.setTargetFragment(this,101);
        caf.show(Objects.requireNonNull(requireActivity().getSupportFragmentManager()),null);
    }

    /**
     * Opens the choice list dialog with this fragment as target and request code 1.
     */
    public void choicesTapped() {
        closeOptions();
        ChoiceListFragment choiceListFragment = new ChoiceListFragment();
        choiceListFragment.setTargetFragment(this,1);
        choiceListFragment.show(Objects.requireNonNull(requireActivity().getSupportFragmentManager()),null);
    }

    /**
     * Fetches the blinded roles of currField, then opens the blinding dialog. currField must be
     * set, since its ID is part of the address, as in form/1/level/formID/fieldID.
     */
    public void blindingTapped() {
        closeOptions();

        String wsURL = String.format("%s/form/1/%s/%s/%s",info.wsURL,getLevel(),f.formID,currField.fldID);
        activityIndicator.show();
        new APIHelper(requireContext(),info).jsonObjectGetRequest(wsURL, (response,status) -> {
            activityIndicator.dismiss();
            if (status) {
                try {
                    moveToFieldBlinding(response);
                } catch (JSONException e) {
                    Log.e("PropMain",e.toString());
                }
            }
        });
    }

    /**
     * An error text in the reply shows a dialog. Otherwise the dialog gets the level, form ID,
     * Info, the full role list and the blinded roles, which default to an empty array when the
     * reply has none.
     */
    private void moveToFieldBlinding(JSONObject object) throws JSONException {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            String error_message = getContext().getString(R.string.error_blinding_roles);
            Utilities.showWsError(requireContext(), error_message, error);
            return;
        }
        JSONArray blindedArray = object.has("role_list") ? object.getJSONArray("role_list") : new JSONArray();
        Bundle bundle = new Bundle();
        bundle.putInt("level",getLevel());
        bundle.putInt("formID",f.formID);
        bundle.putParcelable("Info",getInfo());
        bundle.putString("role_list",getRoleList().toString());
        bundle.putString("blinded_role_list",blindedArray.toString());

        FieldBlindingFragment caf = new FieldBlindingFragment();
        caf.setField(currField);
        caf.setArguments(bundle);
        caf.show(requireActivity().getSupportFragmentManager(),"bs");
    }

    /**
     * An open property panel writes its edits into the current field when it leaves the window,
     * so closing it before a save puts those edits into the saved form.
     */
    private void saveFieldProperties() {
        if (currField == null) {
            return;
        }
        removeExternalViews();
    }

    /**
     * Loads the snapshot at undoPtr, makes that index the redo position and steps undoPtr back.
     * Example: with A, B, C stacked, undo loads B with redoPtr 1 and undoPtr 0; a second undo
     * loads A and leaves undoPtr -1, which disables undo.
     */
    public void undoTapped() {
        try {
            formView.removeAllViews();
            String theData = undoStack.get(undoPtr);
            redoPtr = undoPtr;
            undoPtr--;
            formData = new JSONObject(theData);
            reloadForm();
            displayUndoStack();
            toolBar.btnRedo.setEnabled(true);
            setUndoButtons();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Steps both pointers forward and loads the snapshot at redoPtr. Continuing the example, redo
     * from A loads B with undoPtr 0 and redoPtr 1, and a second redo loads C, after which redoPtr
     * 2 plus one is not below the size 3, so redo is disabled.
     */
    public void redoTapped() {
        try {
            formView.removeAllViews();

            redoPtr++;
            undoPtr++;
            String theData = undoStack.get(redoPtr);
            formData = new JSONObject(theData);
            reloadForm();
            displayUndoStack();
            setUndoButtons();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Rebuilds f from formData and returns to the page with the same pageID, or to the first page
     * if that ID is gone, then adds its views back. Callers empty the canvas first.
     */
    private void reloadForm() {
        try {
            int pageId = p.pageID;
            JSONArray updated_btn_list = new JSONArray();
            for (Page page: f.pages) {
                JSONObject btnObject = new JSONObject();
                btnObject.put("page_id",page.pageID);
                btnObject.put("page_button",page.pageBtn);
                updated_btn_list.put(btnObject);
            }

            f = new Form();
            f.init(info,formData, this);
            p = null;

            for (Page page: f.pages) {
                if (page.pageID == pageId) {
                   p = page;
                   break;
               }
            }
            p = p == null ? f.pages.get(0) : p;
            displayPageControls();
            lolightFields();
            formView.requestLayout();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Undo is available while undoPtr is 0 or more; redo while a snapshot exists after redoPtr.
     */
    private void setUndoButtons() {
        setButtonState(toolBar.btnUndo,undoPtr >= 0);
        setButtonState(toolBar.btnRedo, (redoPtr + 1) < undoStack.size());
    }

    private void displayUndoStack() { }

    private void setButtonState(ImageButton btn, boolean bEnabled) {
        btn.setEnabled(bEnabled);
        // A disabled button is dimmed to 0.3 alpha; an enabled one is drawn at 0.99.
        btn.setAlpha(bEnabled ? 0.99f : 0.3f);
    }

    /**
     * Done has three jobs picked by its lower-cased text: back leaves preview, done with asterisks
     * asks before leaving an unsaved form, and anything else pops the fragment at once. The checks
     * rely on previewTapped and displayLeftNavButton setting texts that lower-case to back and
     * done **.
     */
    @OnClick(R.id.lblDone) void doneTapped() {
        if (lblDone.getText().toString().toLowerCase().equals("back")) {
            previewOn = false;
            displayLeftNavButton();
            lblSave.setText(Common.valueOf("Save"));
            scrollPages.removeAllViews();
            scrollPages.setVisibility(GONE);
        }
        else {
            if (lblDone.getText().toString().toLowerCase().equals("done **")) {
                Utilities.customAlert(
                    getContext(),
                    getString(R.string.changes_have_not_been_saved),
                    getString(R.string.leave_form_before_saving),
                    getString(R.string.yes),
                    getString(R.string.no),
                    () -> {
                        getParentFragmentManager().popBackStack();
                    }, null
                );
            }
            else {
                getParentFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Dismisses the field popup or sub-options popup if one is showing; both use popUpOptions.
     */
    private void closeOptions() {
        if (popUpOptions != null && popUpOptions.isShowing()) {
            popUpOptions.dismiss();
        }
    }

    @OnClick(R.id.btnAnnotate) void annotateTapped() { }

    /**
     * Discards the open form without asking and starts a blank one; freeMemory clears formData so
     * initializeForm builds a new form.
     */
    public void newForm() {
        removeAllPageButtons();
        freeMemory();
        formData = null;
        initializeForm(false);
        displayPageControls();
        toolBar.btnDictionary.setVisibility(f.formID <= 0 ? GONE : VISIBLE);
    }

    /**
     * Preview mode relabels both header buttons, shows the page strip and returns to the first
     * page.
     */
    public void previewTapped() {
        previewOn = true;
        lblSave.setText(getString(R.string.show_icons));
        lblDone.setText(getString(R.string.back));
        displayPages();
        displayPage(f.pages.get(0));
    }

    /**
     * With unsaved changes, asks first; choosing yes opens the form manager and no stays on the
     * form.
     */
    public void openFormLib() {
        if (saveNeeded) {
            Utilities.customAlert(
                getContext(),
                getString(R.string.changes_not_saved),
                getString(R.string.form_saving_changes),
                getString(R.string.yes),
                getString(R.string.no),
                () -> {loadFormManager(false);}, null
            );
        }
        else {
            loadFormManager(false);
        }
    }

    /**
     * Opens the form manager dialog with the state it needs; bSaveMode is passed both in the
     * arguments and as a field, and the result callback does nothing.
     */
    private void loadFormManager(boolean bSaveMode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putInt("Level",level);
        bundle.putInt("formVersion",formVersion);
        bundle.putString("formName",formName);
        bundle.putBoolean("bCloudMode",bCloudMode);
        bundle.putBoolean("bSaveMode",bSaveMode);
        bundle.putBoolean("bUseVC",bUseVC);

        FormManagerFragment fm = new FormManagerFragment();
        fm.setCancelable(false);
        fm.setTargetFragment(this,1);
        fm.bSaveMode = bSaveMode;
        fm.setArguments(bundle);
        fm.setCallBack( result -> { });
        fm.show(Objects.requireNonNull(getParentFragmentManager()),null);
    }

    /**
     * Rebuilds the editor from the current formData, then calls setDefaultForm, which posts the
     * form's id, type, version and level to /formcreate/3 and shows any error returned.
     */
    public void formChanged() {
        removeAllPageButtons();
        removeAllFieldsFromPage();
        initializeForm(false);
        setDefaultForm();
        toolBar.btnDictionary.setVisibility(formID <= 0 ? GONE : VISIBLE);
    }

    /**
     * Clears form state before a new form starts. f must not be null on entry, because its name is
     * cleared before f itself is dropped.
     */
    private void freeMemory() {
        formName = "";
        formParent = -1;
        f.formName = "";
        currField = null;
        formData = null;
        f = null;
        saveNeeded = false;
        masterFields = null;
        selectedFields = null;
    }

    /**
     * With saveNeeded true, the Done label shows its text followed by two asterisks, which
     * doneTapped checks before leaving.
     */
    public void displayLeftNavButton() {
        String txt = getString(R.string.done);
        txt = saveNeeded ? String.format("%s **",txt) : txt;
        lblDone.setText(Common.valueOf(txt));
    }

    /**
     * Prints the open form blank (print mode 3) followed by its data dictionary and validation
     * reports, the dictionary coming from /datadictionary/1, and shows the file.
     */
    @OnClick(R.id.btnExport) void exportPdfTapped() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("form_id", formID);
            jsonObject.put("ver_id", formVersion);
            jsonObject.put("level", level);
            activityIndicator.show();
            String wsUrl = info.wsURL.concat("/datadictionary/1");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(wsUrl, jsonObject, (response, status) -> {
                if (!status) {
                    activityIndicator.dismiss();
                    return;
                }
                PdfForm pdfForm = new PdfForm();
                pdfForm.setContext(requireContext(), info);
                pdfForm.setPrintMode(3);
                pdfForm.dd_list = General.getJsonArrayFormObject(response, "dd_list");
                pdfForm.f = f;
                pdfForm.formType = f.formType;
                pdfForm.mainFormID = formID;
                pdfForm.mainFormName = f.formName;
                pdfForm.level = level;
                pdfForm.setCallBack(pdfForm::displayCRF);
                pdfForm.setListener(() -> {
                    activityIndicator.dismiss();
                    Bundle args = new Bundle();
                    args.putString("title", f.formName);
                    args.putString("fileName", "CaseReportForm");
                    PdfViewer viewer = new PdfViewer();
                    viewer.setArguments(args);
                    viewer.show(getParentFragmentManager(), null);
                });
                pdfForm.loadPDFFormData();
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Exports the data dictionary of a saved form as a spreadsheet; a formID of -1 does nothing.
     * Form 42, for example, is exported as FormDataDictionary_42.xlsx.
     */
    public void moveToDataDictionary() {
        if (formID == -1) {
            return;
        }
        String filename = String.format("FormDataDictionary_%s.xlsx",formID);
        Bundle bundle = Common.exportBundle(
                info,
                -4,
                formID,
                filename
        );

        Common.exportFile(requireActivity(),bundle,activityIndicator);

    }

    /**
     * In edit mode the label reads save and a tap saves; in preview it shows the icons toggle text
     * and the tap toggles icons instead. A subject form (type 3) with no visit date field picks
     * one through setVisitDate and refuses to save when none exists. The form is marked origin 2,
     * the property panel is closed, table data is written back and the rebuilt data is posted to
     * /formcreate/1.
     */
    @OnClick(R.id.layoutInfo) public void saveTapped() {
        if (lblSave.getText().toString().toLowerCase().equals("save")) {
            try {
                if (f.formType == 3 && f.formVDField <= 0) {
                    if (!setVisitDate()) {
                        Utilities.showAlert(getContext(), getString(R.string.visit_date_field_required), getString(R.string.subject_based_form));
                        return;
                    }
                }
                activityIndicator.show();
                f.formOrigin = 2;
                saveFieldProperties();
                General.updateNormTableData(f);
                JSONObject formDataToSave = f.recreateFormData();
                Form form = f;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("form_data",formDataToSave.toString());
                jsonObject.put("form_type",form.formType);
                // A missing study type is stored as -1 on the form and sent as -1.
                form.formStudyType = form.formStudyType != null ? form.formStudyType : Integer.valueOf(-1);
                jsonObject.put("form_study_type", form.formStudyType.intValue());
                jsonObject.put("form_id",form.formID);
                jsonObject.put("level",level);
                jsonObject.put("form_name",form.formName);
                jsonObject.put("form_parent",formParent);
                // Only forms with a parent above zero are flagged as child forms.
                if (formParent > 0) {
                    jsonObject.put("child_form",1);
                }
                jsonObject.put("form_seq",form.formSeq);
                String urlString = info.wsURL.concat("/formcreate/1");
                new APIHelper(requireContext(),info).jsonObjectPostRequest(urlString,jsonObject, (response,status) -> {
                    activityIndicator.dismiss();
                    if (status) {
                        try {
                            validateResult(response);
                        } catch (JSONException e) {
                            Log.e(TAG,e.toString());
                        }
                    }
                });
            } catch (Exception e){
                Log.e(TAG, e.toString());
            }
        }
        else {
            queryPreview();
        }
    }

    /**
     * saveNeeded is cleared only when the reply has no error text, so the unsaved marker stays
     * after a failed save. A new form takes the id the reply gives it, so the next save updates it.
     */
    private void validateResult(JSONObject result) throws JSONException {
        String error = General.getStringFromObject(result,"error");
        error = error.trim();
        if (!error.isEmpty()) {
            String title = getString(R.string.form_save_failed);
            Utilities.showWsError(requireContext(), title, error);
            return;
        }
        int savedID = General.getIntFromObject(result, "form_id");
        if (savedID > 0) {
            formID = savedID;
            f.formID = savedID;
            toolBar.btnDictionary.setVisibility(VISIBLE);
        }
        saveNeeded = false;
        displayLeftNavButton();
    }

    /**
     * Reports only failures; a reply without error text is passed over silently.
     */
    private void setDefaultForm() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("form_id",f.formID);
            jsonObject.put("form_type",f.formType);
            jsonObject.put("ver_id",formVersion);
            jsonObject.put("level",getLevel());
            String urlString = info.wsURL.concat("/formcreate/3");
            activityIndicator.show();
            new APIHelper(requireContext(),info).jsonObjectPostRequest(urlString,jsonObject, (response,status) -> {
                activityIndicator.dismiss();
                if (status) {
                    String error = General.getStringFromObject(response,"error");
                    error = error.trim();
                    if (!error.isEmpty()) {
                        Utilities.showWsError(requireContext(), "Set Default Form Failed", error);
                    }
                }
            });
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Makes the first date/time field in masterFields that is not time type 5 the form's visit
     * date field. masterFields is rebuilt from all pages first. Returns false when
     * no such field exists.
     */
    private boolean setVisitDate() {
        FType ftype;
        masterFields = General.buildMasterFieldList2(f.pages);
        for (Field field: masterFields) {
            ftype = field.fType;
            if (ftype == FType.DATETIME) {
                if (field.fldTimeType == 5) {
                    continue;
                }
                f.formVDField = field.fldID;
                return true;
            }
        }
        return false;
    }

    /**
     * Flips f.iconsOn, relabels the button and redraws the page so the field views are rebuilt
     * with the new setting.
     */
    private void queryPreview() {
        f.iconsOn = !f.iconsOn;
        lblSave.setText(String.format("%s", f.iconsOn ? "Hide Icons" : "Show Icons"));
        displayPage(p);
    }

    /**
     * Replaces any open side panel with a new one named by className: the tools list, the property
     * view for currField or the page list. bShow false and unknown names do nothing. The panel
     * slides in from the left and is tagged ExtView so it can be found and removed later.
     */
    public void displayExtViews(String className, boolean bShow) {
        if (!bShow) {
            return;
        }

        if (this.rl_content.findViewWithTag("ExtView") != null) {
            this.rl_content.removeView(this.rl_content.findViewWithTag("ExtView"));
        }

        View extView = null;
        switch (className) {
            case "Tools": {
                ToolsView toolView =  new ToolsView(getContext());
                // Tool views get this fragment as their touch listener, which starts their drag in
                // onTouch.
                toolView.setTouchListener(this);
                extView = toolView;
                break;
            }
            case "Properties": {
                extView = Common.propertyView(currField, this, getContext());
                break;
            }
            case "Pages": {
                PagesView pagesView = new PagesView(getContext());
                extView = pagesView;
                ((PagesView) extView).init(this);
                break;
            }

            default:
                break;
        }

        if (extView != null) {
            extView.setTag("ExtView");
            Animation slideLeftToRight = AnimationUtils.loadAnimation(getContext(),R.anim.slide_in_left);
            extView.startAnimation(slideLeftToRight);
            this.rl_content.addView(extView);
            extView.requestLayout();
            extView.bringToFront();
        }
    }


    /**
     * Slides the open side panel out, hides the keyboard and removes it. Closing any panel except
     * the property panel also clears currField.
     */
    public void removeExternalViews() {
        View obj = rl_content.findViewWithTag("ExtView");
        if (obj != null) {
            if (toolBar != null) {
                toolBar.setPartialColor();
            }
            Animation slideRightToLeft = AnimationUtils.loadAnimation(getContext(),R.anim.slide_out_right);
            obj.startAnimation(slideRightToLeft);
            Common.hideKeyboard(requireActivity());
            boolean isPropertyView = obj instanceof PropertyMain;
            rl_content.removeView(obj);
            if (!isPropertyView) {
                currField = null;
            }
        }
    }

    /**
     * Handles a choice in the sub-options popup, where the option view's tag names the kind and
     * its id carries the value. Type flips a select to a radio or back, stores the id as
     * orientation and makes a new view; any key other than Type or Label is a date/time type
     * change.
     */
    private void optionTapped(String theKey, int sender) {
        closeOptions();
        if (currField == null || currField.fldView == null) {
            return;
        }

        if (theKey.equals("Type")) {
            currField.fldOrient = sender;
            currField.fType = currField.fType == FType.SELECT ? FType.RADIO : FType.SELECT;
            // The old view is removed from its parent and cleared, so createFieldControl makes a
            // view of the new type.
            if (currField.fldView != null && currField.fldView.getParent() != null) {
                ViewGroup parentView = (ViewGroup) currField.fldView.getParent();
                parentView.removeView(currField.fldView);
                currField.fldView = null;
            }
            createFieldControl(currField, false);
        }
        else if (theKey.equals("Label")) {
            Log.e("HaveToDO","");
        }
        else {
            datetimeTypeChange(sender);
        }
    }

    /**
     * Time type 5 turns the field into a partial date 150 dp wide; other values make a date/time
     * field. The form's visit date field may not become a partial date. Table cells only rebuild
     * their table, while page fields get a new view that is added, made touchable and highlighted.
     * Each change is one undo step.
     */
    private void datetimeTypeChange(int sender) {
        try {
            if (currField.fldTimeType == sender) {
                return;
            }
            if (sender == 5) {
                if (f.formVDField == currField.fldID) {
                    Utilities.showAlert(getContext(),getContext().getString(R.string.visit_partial_date),getContext().getString(R.string.partial_date_type));
                    return;
                }
            }
            currField.fldTimeType = sender;
            if (currField.tableField) {
                NormTableView ntv = General.getTableFromField(currField,p.pFields);
                ntv.rebuildTable();
            }
            else {
                if (currField.fldView != null) {
                    formView.removeView(currField.fldView);
                }
                currField.fldView = null;
                currField.fType = sender == 5 ? FType.PARTDATE : FType.DATETIME;
                if (sender == 5) {
                    currField.fldWidth = 150;
                    createPartDateFieldControl(currField, false);
                } else {
                    createDateTimeFieldControl(currField, false);
                }
                addFieldGesture(currField);
                highlightField(currField);
            }
            saveNeeded = true;
            addUndo();
        }
        catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Without a dialog, a tap on a radio field flips its orientation between 0 and 1 and redraws
     * it. Otherwise a popup of options for the field's view opens under it, and a tapped option is
     * greyed and passed to optionTapped.
     */
    public void showSubOptions(boolean bShowDialog) {
        closeOptions();
        if (currField == null) {
            return;
        }
        int ivalue = 0;

        //toggle if radio
        if (!bShowDialog && currField.fldView instanceof RadioView) {
            ivalue = currField.fldOrient == 1 ? 0 : 1;
            currField.fldOrient = ivalue;
            ((RadioView) currField.fldView).setOrient();
            return;
        }

        View.OnClickListener optionsOnClickListener = view -> {
            view.setBackgroundColor(Color.LTGRAY);
            String key = view.getTag() != null ? String.valueOf(view.getTag()) : "";
            optionTapped(key,view.getId());
        };
        LinearLayout popView = Common.getSubOptions(this.currField.fldView, optionsOnClickListener);

        popUpOptions = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popUpOptions.setElevation(Utilities.dpToPx(20));
        popUpOptions.setElevation(8);

        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        popUpOptions.setBackgroundDrawable(colorDrawable);

        popUpOptions.showAsDropDown(currField.fldView, 0, 0);
    }

    /**
     * Deletes currField, or removes a table cell as its table's column; with no currField a
     * selection is left as it is. An alert is shown when neither a current field nor a selection
     * exists.
     */
    public void deleteFields() {
        if (currField == null && (selectedFields == null || selectedFields.isEmpty())) {
            if (selectedFields == null ||selectedFields.isEmpty()) {
                Utilities.showAlert(getContext(), getString(R.string.nothing_to_delete), getString(R.string.no_fields_to_delete));
                return;
            }
        }

        if (currField == null || currField.tableField) {
            if (currField != null) {
                int nid = Utilities.convertStringNumber(String.valueOf(currField.fldView.getTag()));
                for (Field f: p.pFields) {
                    if (f.fldID == nid) {
                        NormTableView ntv = (NormTableView) f.fldView;
                        if (ntv != null) {
                            ntv.deleteColumn(currField.fldView.getId());
                        }
                    }
                }
            }
        }
        else {
            selectedFields = new ArrayList<>();
            selectedFields.add(currField.fldID);
            deleteSelectedFields();
        }
    }

    /**
     * Removes each selected ID from p.pFields and redraws the page as one undo step. The canvas is
     * emptied first so displayPageControls can add the remaining views again.
     */
    private void deleteSelectedFields() {
        removeAllFieldsFromPage();
        for (Integer fldID: selectedFields) {
            Field field = General.getFieldFromID(p.pFields, fldID);
            p.pFields.remove(field);
        }
        selectedFields = null;
        addUndo();
        displayPageControls();
        lolightFields();
    }

    /**
     * Appends a counter to fName until no field in the form has the name, ignoring case, and the
     * counter always goes on the original name. Example: with Age and age_1 present, age becomes
     * age_2.
     */
    private String makeUnique(String fName) {
        masterFields = General.buildMasterFieldList2(f.pages);
        boolean bOK = false;
        int i = 0;
        String uidStr = fName;

        while (!bOK) {
            bOK = true;
            for (Field sField: masterFields) {
                if( sField.fldName.toLowerCase().equals(uidStr.toLowerCase())) {
                    bOK = false;
                    i = i + 1;
                    uidStr = String.format("%s_%s",fName,i);
                    break;
                }
            }

        }
        return uidStr;
    }

    /**
     * Adds the field's view to the canvas and routes its touches to onTouch; a field without a
     * view is skipped.
     */
    public void addFieldGesture(Field field) {
        if (field.fldView != null) {
            formView.addView(field.fldView);
            field.fldView.setOnTouchListener(this);
        }
    }

    // keeps the page fields ordered by Y, then by X on the same row
    private void insertField(Field field) {
        int x = field.fldX;
        int y = field.fldY;

        boolean bBelow = false;
        boolean bOK = false;
        int index = 0;

        // The first pass stops at the first field on the same row or below. Example: fields at y
        // 10, 20 (x 5), 20 (x 50) and 30; a new field at y 20 stops at index 1.
        for (Field f: p.pFields) {
            int pY = f.fldY;
            if (y < pY) {
                bBelow = true;
                bOK = true;
            }
            if (y < pY || y == pY) {
                break;
            }
            index += 1;
        }
        // On the same row the scan moves right past fields with a smaller x, so in the example a
        // new field at x 30 lands at index 2, before x 50. A field below every other field is
        // appended.
        while (!bBelow && index < p.pFields.size()) {
            Field f = p.pFields.get(index);
            int pX = f.fldX;
            int pY = f.fldY;
            if (y != pY || x <= pX) {
                bOK = true;
                break;
            }
            index += 1;
        }

        if (bOK && p.pFields.size() > index) {
            p.pFields.add(index,field);
        }
        else if (!bOK) {
            p.pFields.add(field);
        }
        else {
            Log.e("error", "*********** Bad Insert here for insert field");
        }
    }

    /**
     * Makes or rebuilds the view for a field by type and adds it to the canvas. With bNew the
     * type's defaults are applied and the field is inserted into p.pFields; otherwise an existing
     * view only recomputes its size. Errors while building are logged, and the view, if any, is
     * still added; types without a case get no view.
     */
    private void createFieldControl(Field field, boolean bNew) {
        try {
            switch (field.fType) {
                case TEXT:
                case EMAIL:
                case NUMBER:
                    createTextFieldControl(field, bNew);
                    break;

                case MEMO:
                    createMemoFieldControl(field, bNew);
                    break;

                case LABEL:
                    createLabelFieldControl(field, bNew);
                    break;

                case SEP:
                    createSeparatorFieldControl(field, bNew);
                    break;

                case SELECT:
                    createSelectFieldControl(field, bNew);
                    break;

                case RADIO:
                    createRadioFieldControl(field, bNew);
                    break;

                case DATETIME:
                    createDateTimeFieldControl(field, bNew);
                    break;

                case PARTDATE:
                    createPartDateFieldControl(field, bNew);
                    break;

                case CHECK:
                    createCheckboxFieldControl(field, bNew);
                    break;

                case AUDIO:
                    createAudioFieldControl(field, bNew);
                    break;

                case SKETCHPAD:
                    createSketchPadFieldControl(field, bNew);
                    break;

                case IMAGE:
                    createImageFieldControl(field, bNew);
                    break;

                case SIGNATURE:
                    createSignatureFieldControl(field, bNew);
                    break;

                case VSLIDER:
                    createVSliderFieldControl(field, bNew);
                    break;

                case AV:
                    createAVFieldControl(field, bNew);
                    break;

                case BARCODE:
                    createBarCodeFieldControl(field, bNew);
                    break;

                case HELPBUTTON:
                    createHelpButtonFieldControl(field, bNew);
                    break;

                case IMAGELABEL:
                    createImagelabelFieldControl(field, bNew);
                    break;

                case TABLE:
                    createTableFieldControl(field, bNew);
                    break;

                case SLIDER:
                    createSliderFieldControl(field, bNew);
                    break;

                default:
                    break;

            }
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        addFieldGesture(field);
    }

    /**
     * A new signature pad is 550 by 100 dp with empty text; signatures use the same SketchpadView
     * as sketch pads and image labels.
     */
    private void createSignatureFieldControl(Field field, boolean bNew) {
        SketchpadView sv;
        if (bNew) {
            field.fType = FType.SIGNATURE;
            field.fldText = "";
            field.fldWidth = 550;
            field.fldHeight = 100;
            insertField(field);
        }

        sv = (SketchpadView) field.fldView;
        if (sv == null) {
            sv = new SketchpadView(getContext());
            sv.init(field, this);
            field.fldView = sv;
        }
        else {
            sv.buildFieldDimensions();
        }
    }

    /**
     * A new audio field is 262 by 110 dp; an existing view only recomputes its size.
     */
    private void createAudioFieldControl(Field field, boolean bNew) {
       AudioView av;
        if (bNew) {
            field.fType = FType.AUDIO;
            field.fldText = "";
            field.fldWidth = 262;
            field.fldHeight = 110;
            insertField(field);
        }

        av = (AudioView) field.fldView;
        if (av == null) {
           av = new AudioView(getContext());
            av.init(field, this);
            field.fldView = av;
        }
        else {
           av.buildFieldDimensions();
        }
    }

    /**
     * A new AV field is 354 by 397 dp and is shown by a VideoCView.
     */
    private void createAVFieldControl(Field field, boolean bNew) {
       VideoCView vcv;
        if (bNew) {
            field.fType = FType.AV;
            field.fldText = "";
            field.fldWidth = 354;
            field.fldHeight = 397;
            insertField(field);
        }

        vcv = (VideoCView) field.fldView;
        if (vcv == null) {
           vcv = new VideoCView(getContext());
            vcv.init(field, this);
            field.fldView = vcv;
        }
        else {
           vcv.buildFieldDimensions();
        }
    }

    /**
     * A new VSLIDER field is 300 by 400 dp with 10 steps of 10 starting at 0, set tick and ball
     * sizes, and its descriptors and score title taken from string resources.
     */
    private void createVSliderFieldControl(Field field, boolean bNew) {
        VsliderView csv;
        if (bNew) {
            field.fType = FType.VSLIDER;
            field.fldText = "";
            field.fldWidth = 300;
            field.fldHeight = 400;
            field.fldTickMajorWidth = 15;
            field.fldTickMajorHeight = 2;
            field.fldTickMinorWidth = 10;
            field.fldTickMinorHeight = 1;
            field.fldNumberMinorTicks = 10;
            field.fldSpaceBetweenTicks = 1;
            field.fldBallSize = 15;
            field.fldUpperDescriptor = getString(R.string.worst_health);
            field.fldLowerDescriptor = getString(R.string.best_health);
            field.fldNumberSteps = 10;
            field.fldStepIncrement = 10;
            field.fldStartStep = 0;
            field.fldBoxWidth = 100;
            field.fldScoreLabelTitle = getString(R.string.your_health_today);
            field.fldHideScoreBox = 0;
            insertField(field);
        }

        csv = (VsliderView) field.fldView;
        if (csv == null) {
            csv = new VsliderView(getContext());
            csv.init(field, this);
            field.fldView = csv;
        }
        else {
            csv.buildFieldDimensions();
        }
    }

    /**
     * A new sketch pad is 216 by 286 dp.
     */
    private void createSketchPadFieldControl(Field field, boolean bNew) {
       SketchpadView sv;
        if (bNew) {
            field.fType = FType.SKETCHPAD;
            field.fldText = "";
            field.fldWidth = 216;
            field.fldHeight = 286;
            insertField(field);
        }

        sv = (SketchpadView) field.fldView;
        if (sv == null) {
           sv = new SketchpadView(getContext());
            sv.init(field, this);
            field.fldView = sv;
        }
        else {
           sv.buildFieldDimensions();
        }
    }

    /**
     * A new image label is 300 by 300 dp and is drawn with a SketchpadView.
     */
    private void createImagelabelFieldControl(Field field, boolean bNew) {
       SketchpadView sv;
        if (bNew) {
            field.fType = FType.IMAGELABEL;
            field.fldText = "";
            field.fldWidth = 300;
            field.fldHeight = 300;
            insertField(field);
        }

        sv = (SketchpadView) field.fldView;
        if (sv == null) {
           sv = new SketchpadView(getContext());
            sv.init(field, this);
            field.fldView = sv;
        }
        else {
           sv.buildFieldDimensions();
        }
    }

    /**
     * A new help button is 100 by 40 dp, with a help window size of 80, a default help address and
     * its report label from a string resource.
     */
    private void createHelpButtonFieldControl(Field field, boolean bNew) {
       HelpButtonView hbv;
        if (bNew) {
            field.fType = FType.HELPBUTTON;
            field.fldText = "";
            field.fldReportLabel = getString(R.string.help_button);
            field.fldWidth = 100;
            field.fldHeight = 40;
            field.fldHelpWindowSize = 80;
            field.fldHelpURL = "http://www.formhelp.example";
            insertField(field);
        }

        hbv = (HelpButtonView) field.fldView;
        if (hbv == null) {
           hbv = new HelpButtonView(getContext());
            hbv.init(field, this);
            field.fldView = hbv;
        }
        else {
           hbv.buildFieldDimensions();
        }
    }

    /**
     * A new barcode field sets its barcode type to -1 and keeps the 60 by lineHeight size from
     * initializeField.
     */
    private void createBarCodeFieldControl(Field field, boolean bNew) {
       BarCodeView bcv;
        if (bNew) {
            field.fType = FType.BARCODE;
            field.fldBarcodeType = -1;
            insertField(field);
        }

        bcv = (BarCodeView) field.fldView;
        if (bcv == null) {
           bcv = new BarCodeView(getContext());
            bcv.init(field, this);
            field.fldView = bcv;
        }
        else {
           bcv.buildFieldDimensions();
        }
    }

    /**
     * A new image field is 180 by 220 dp.
     */
    private void createImageFieldControl(Field field, boolean bNew) {
       ImageCView ic;
         if (bNew) {
            field.fType = FType.IMAGE;
            field.fldText = "";
            field.fldWidth = 180;
            field.fldHeight = 220;
            insertField(field);
        }

        ic = (ImageCView) field.fldView;
        if (ic == null) {
           ic = new ImageCView(getContext());
            ic.init(field, this);
            field.fldView = ic;
        }
        else {
           ic.buildFieldDimensions();
        }
    }

    /**
     * New email fields get 80 characters at 250 dp, numbers 6 characters at 60 dp, and other text
     * fields 15 characters at the default 60 dp. The text is cleared and the size set to
     * lineHeight after the field is placed in the page list.
     */
    private void createTextFieldControl(Field fld, boolean bNew) {
       TextFieldView tfv;
        if (bNew) {
            switch (fld.fType) {
                case EMAIL:
                    fld.fldMaxLength = 80;
                    fld.fldWidth = 250;
                    break;
                case NUMBER:
                    fld.fldWidth = 60;
                    fld.fldMaxLength = 6;
                    break;
                default:
                    fld.fldMaxLength = 15;
                    break;
            }
            insertField(fld);
            fld.fldText = "";
            fld.fldSize = lineHeight;
        }

        tfv = (TextFieldView) fld.fldView;
        if (tfv == null) {
           tfv = new TextFieldView(getContext());
            tfv.init(fld, this);
            fld.fldView = tfv;
        }
        else {
           tfv.buildFieldDimensions();
        }
    }

    /**
     * A new memo is a multi-line text view of 400 by 100 dp holding up to 1000 characters.
     */
    private void createMemoFieldControl(Field fld, boolean bNew) {
       TextFieldView mfv;
        if (bNew) {
            fld.fType = FType.MEMO;
            fld.fldText = "";
            fld.fldWidth = 400;
            fld.fldHeight = 100;
            fld.fldMaxLength = 1000;
            insertField(fld);
        }

        mfv = (TextFieldView) fld.fldView;
        if (mfv == null) {
           mfv = new TextFieldView(getContext());
            mfv.init(fld, this);
            fld.fldView = mfv;
        }
        else {
           mfv.buildFieldDimensions();
        }
    }

    /**
     * A new label gets its own fresh ID, 18 point black text and New Label as styled text.
     * Whenever a LabelView is made, fldSize is set to 14 first, replacing the lineHeight set for a
     * new label.
     */
    private void createLabelFieldControl(Field fld, boolean bNew) {
       LabelView llb;
        RelativeLayout.LayoutParams frame = fld.fldFrame;
        if (bNew) {
            fld.fType = FType.LABEL;
            fld.fldID = makeFieldID();
            fld.fldSize = lineHeight;
            fld.fldBold = 0;
            fld.fldFontSize = 18;
            fld.fldItalic = 0;
            fld.fldColor = "#000000";
            fld.fldAttText = "New Label";
            insertField(fld);
        }

        llb = (LabelView) fld.fldView;
        if (llb == null) {
           fld.fldSize = 14;
           llb = new LabelView(getContext());
            llb.init(fld, this);
            fld.fldView = llb;
        }
        else {
           llb.buildFieldDimensions();
        }
    }

    /**
     * A new separator spans the screen from x 0, 40 dp high, titled Title. Its y comes from the
     * frame's top margin, so the frame must be set before the call; a top margin of 200 px is
     * converted back to dp.
     */
    private void createSeparatorFieldControl(Field fld, boolean bNew) {
       LabelView svf;
        RelativeLayout.LayoutParams frame = fld.fldFrame;
        if (bNew) {
            fld.fType = FType.SEP;
            fld.fldID = makeFieldID();
            fld.fldSepTitle =  "Title";
            fld.fldX = 0;
            fld.fldY = Utilities.pxToDp(frame.topMargin);
            fld.fldSize = 38;
            fld.fldHeight = 40;
            fld.fldWidth = screenWidth;
            insertField(fld);
        }

        svf = (LabelView) fld.fldView;
        if (svf == null) {
           svf = new LabelView(getContext());
            svf.init(fld, this);
            fld.fldView = svf;
        }
        else {
           svf.buildFieldDimensions();
        }
    }

    /**
     * A new select starts with the two choices One and Two.
     */
    public void createSelectFieldControl(Field fld, boolean bNew) {
       SelectView skv;
        if (bNew) {
            String [] items = {"One","Two"};
            fld.fldChoices = General.makeChoices(items);
            fld.fType = FType.SELECT;
            insertField(fld);
        }

        skv = (SelectView) fld.fldView;
        if (skv == null) {
           skv = new SelectView(getContext());
           skv.init(fld, this);
           fld.fldView = skv;
        }
        else {
           skv.buildFieldDimensions();
        }
    }

    /**
     * A new slider is 320 by 30 dp with a range of 0 to 100 and up to 3 characters.
     */
    private void createSliderFieldControl(Field field, boolean bNew) {
       NumberSliderView nsv;
        if (bNew) {
            field.fType = FType.SLIDER;
            field.fldText = "";
            field.fldWidth = 320;
            field.fldHeight = 30;
            field.fldMaxLength = 3;
            JSONObject jRange = new JSONObject();
            try {
                jRange.put("min",0);
                jRange.put("max",100);
            }
            catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
            field.fldRange = jRange;
            insertField(field);
        }

        nsv = (NumberSliderView) field.fldView;
        if (nsv == null) {
           nsv = new NumberSliderView(getContext());
            nsv.init(field, this);
            field.fldView = nsv;
        }
        else {
           nsv.buildFieldDimensions();
        }
    }

    /**
     * A new radio field starts with the choices One and Two in orientation 0, one line high.
     */
    private void createRadioFieldControl(Field field, boolean bNew) {
       RadioView rcv;
        if (bNew) {
            String [] items = {"One","Two"};
            field.fldChoices = General.makeChoices(items);
            field.fldOrient = 0;
            field.fldSize = lineHeight;
            field.fType = FType.RADIO;
            insertField(field);
        }

        rcv = (RadioView) field.fldView;
        if (rcv == null) {
           rcv = new RadioView(getContext());
            rcv.init(field, this);
            field.fldView = rcv;
        }
        else {
           rcv.buildFieldDimensions();
        }
    }

    /**
     * A new date/time field starts with time type 1; type 5 is kept for partial dates.
     */
    private void createDateTimeFieldControl(Field fld, boolean bNew) {
       DateTimeView dtv;
        if (bNew) {
            fld.fType = FType.DATETIME;
            fld.fldTimeType = 1;
            insertField(fld);
        }

        dtv = (DateTimeView) fld.fldView;
        if (dtv == null) {
           dtv = new DateTimeView(getContext());
            dtv.init(fld, this);
            fld.fldView = dtv;
        }
        else {
           dtv.buildFieldDimensions();
        }
    }

    /**
     * A new partial date keeps the size it was given; datetimeTypeChange sets it to 150 dp wide.
     */
    private void createPartDateFieldControl(Field fld, boolean bNew) {
       PartialDateView pdv;
        if (bNew) {
            fld.fType = FType.PARTDATE;
            insertField(fld);
        }

        pdv = (PartialDateView) fld.fldView;
        if (pdv == null) {
           pdv = new PartialDateView(getContext());
            pdv.init(fld, this);
            fld.fldView = pdv;
        }
        else {
           pdv.buildFieldDimensions();
        }
    }

    /**
     * A new checkbox is a square whose side is lineHeight.
     */
    private void createCheckboxFieldControl(Field field, boolean bNew) {
       CheckBoxView cb;

        if (bNew) {
            field.fType = FType.CHECK;
            field.fldHeight = field.fldWidth = lineHeight;
            insertField(field);
        }

        cb = (CheckBoxView) field.fldView;
        if (cb == null) {
            cb = new CheckBoxView(getContext());
            cb.init(field, this);
            field.fldView = cb;
        }
        else {
            cb.buildFieldDimensions();
        }
    }

    /**
     * A new table starts 30 dp high with width -1. An existing table view is rebuilt from its own
     * data, and any error there is logged.
     */
    private void createTableFieldControl(Field field, boolean bNew) {
       NormTableView ntv;
        if (bNew) {
            field.fType = FType.TABLE;
            field.fldText = "";
            field.fldWidth = -1;
            field.fldHeight = 30;
            insertField(field);
        }

        ntv = (NormTableView) field.fldView;
        if (ntv == null) {
           ntv = new NormTableView(getContext());
            ntv.init(field, this);
            field.fldView = ntv;
           ntv.requestLayout();
        }
        else {
            try {
                ntv.rebuildTable();
               ntv.requestLayout();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the host goes on with its own back handling.
        return false;
    }

    /**
     * Turns a drop of a tool view on the canvas into a new field. Only ACTION_DROP does work;
     * returning true for the other events keeps this listener receiving the drag. The tool's tag
     * with Tool- removed names the field type passed to Common.getType.
     */
    class MyDragListener implements View.OnDragListener
    {
        @Override
        public boolean onDrag(View v, DragEvent event)
        {
            if (event.getAction() != DragEvent.ACTION_DROP) {
                return true;
            }
            View view = (View) event.getLocalState();
            String name = view.getTag() != null ? String.format("%s", view.getTag().toString()) : "";
            name = name.contains("Tool-") ? name.replace("Tool-","") : name;
            view.setVisibility(View.VISIBLE);

            // The drop point marks the tool's centre: dropping at x 400 px with a tool 120 px wide
            // places the field at 340 px, converted to dp. A width of 0 or less is treated as 2.
            int width = view.getWidth() <= 0 ? 2 : view.getWidth();
            int x = Utilities.pxToDp((int) event.getX() - width / 2);
            int y = Utilities.pxToDp((int) event.getY());
            // A tool view without a tag gives an empty name and the drop adds nothing.
            if (!(name.equals(""))) {
                if (!checkForTableField(x,y, name,v)) {
                    if (addField(name, x, y)) {
                        saveNeeded = true;
                        addUndo();
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On phones the screen may rotate while the builder is shown; onPause locks it back to
        // portrait.
        if (!Utilities.isTablet(requireContext())) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Utilities.isTablet(requireContext())) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the popup so it is not left showing after the fragment is destroyed.
        closeOptions();
    }

    public JSONArray getRoleList() {
        // Each list getter returns a new empty array while the reply has not filled the list, so
        // callers can iterate without a null check.
        return this.role_list == null ? new JSONArray() : this.role_list;
    }

    public JSONArray getDeviceList() {
        return this.device_list == null ? new JSONArray() : this.device_list;
    }

    public JSONArray getIntervalList() {
        return this.interval_list == null ? new JSONArray() : this.interval_list;
    }

    public JSONArray getRlList() {
        return this.rl_list == null ? new JSONArray() : this.rl_list;
    }

    public JSONArray getRandList() {
        return this.rand_list == null ? new JSONArray() : this.rand_list;
    }

    public JSONArray getAdjudicatorFormList() {
        return this.adjudicator_form_list == null ? new JSONArray() : this.adjudicator_form_list;
    }

    public int getFormID() {
        return formID;
    }

    public int getFormType() {
        return formType;
    }

    public int getFormVersion() {
        return formVersion;
    }

    /**
     * The setters only store values; the toolbar and the form model are not refreshed by them.
     */
    public void setFormVersion(int ver_id) {
        formVersion = ver_id;
    }

    public int getLevel() {
        return level;
    }

    public void setFormID(int formID) {
        this.formID = formID;
    }

    public void setFormParent(int formParent) {
        this.formParent = formParent;
    }

    public void setFormType(int form_type) {
        this.formType = form_type;
    }

    public void setVerStatus(int verStatus) {
        this.verStatus = verStatus;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
