package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CAlert;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.HelpButtonView;
import com.quadetec.datatrakdirect.tools.ImageCView;
import com.quadetec.datatrakdirect.tools.LabelView;
import com.quadetec.datatrakdirect.tools.NewMultiSelectView;
import com.quadetec.datatrakdirect.tools.NormTableView;
import com.quadetec.datatrakdirect.tools.NumberSliderView;
import com.quadetec.datatrakdirect.tools.PainScaleView;
import com.quadetec.datatrakdirect.tools.PartialDateView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.RenderToolBar;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.tools.SignatureView;
import com.quadetec.datatrakdirect.tools.SketchpadView;
import com.quadetec.datatrakdirect.tools.TextFieldView;
import com.quadetec.datatrakdirect.tools.UploadView;
import com.quadetec.datatrakdirect.tools.VideoCView;
import com.quadetec.datatrakdirect.tools.VsliderView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders one page of Form f into rl_container, one view per field. Each view is cached on its
 * Field, so page switches reuse the views instead of rebuilding them. The toolbar tracks the
 * current page, except in the adjudicate window, where page 0 is always used.
 */
public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed {

    public Info info;
    public Page p;
    public ArrayList<Field> fields;

    @BindView(R.id.render_toolbar) public RenderToolBar toolBar;
    @BindView(R.id.rl_container) public RelativeLayout rl_container;
    @BindView(R.id.rl_save_next) SaveAndNext rl_save_next;

    private int maxScreenHeight;
    public int maxScreenWidth;
    public int screenHeight, screenWidth;

    public Dialog activityIndicator;

    public int transID;
    public int formType = 0;
    public int site_id;
    public Form f;

    private JSONArray form_table_list, rand_id_list;
    private boolean use_fixed_date, bReasonReq;
    private String fixed_date;
    private int fixed_date_field_id;
    private boolean bUseAdj;

    public boolean bAdjudicateWindow = false;
    public boolean bReadOnly;
    private JSONArray read_only_reason;

    /**
     * Sets up page and fields based on current page state
     * param bKeepPage    boolean indicating whether or not to keep current page
     * param bReloadMM    boolean indicating whether or not to reload MM
     **/
    private void displayPage(boolean bKeepPage, boolean bReloadMM) {
        // Requires f.pages to hold at least one page. In the adjudicate window currPage is left as
        // is, because displayForm reads page 0 directly.
        if (!bKeepPage && !bAdjudicateWindow) toolBar.currPage = f.pages.get(0);  // if not keeping page, display first
        // Sizes the container from the current max dimensions before the fields are built. After
        // getScreenDimensionsByField the size is compared again, and a second resize runs only
        // when the width or height changed.
        resizeView();
        displayForm();
        if (f.pages.size() > 0 && !bAdjudicateWindow) toolBar.displayPages(); // if not from adjudicate window, display page buttons
        // The MM load is skipped for formType 3 unless a transaction exists (transID > 0).
        if (bReloadMM)
            if (formType != 3 || transID > 0) {
                loadMM();
            }
        float oldWidth = maxScreenWidth;
        float oldHeight = maxScreenHeight;
        getScreenDimensionsByField();
        // check for maxWidth & maxHeight from field dimensions and resize as needed
        if (oldWidth != maxScreenWidth || oldHeight != maxScreenHeight)
            resizeView();
    }

    private void resizeView() {
        // Sizes are held in dp and converted to pixels. This runs before the null check, so the
        // container is sized even when no form is loaded.
        rl_container.getLayoutParams().width = Utilities.dpToPx(maxScreenWidth);
        rl_container.getLayoutParams().height = Utilities.dpToPx(maxScreenHeight);
        if (f == null) return;
        // The save-and-next bar appears only for forms with formSaveDraft 1 and more than one
        // page.
        if (f.formSaveDraft == 1 && f.pages.size() > 1) {
            rl_save_next.setVisibility(View.VISIBLE);
            rl_save_next.adjustControls();
        } else rl_save_next.setVisibility(View.GONE);
    }

    private void displayROWindow() throws Exception {
        if (bUseAdj || bAdjudicateWindow) return; // don't display if using adjudication or already from adjudicate window
        // Reasons are numbered from 1, so a second entry "x" shows as "2. x".
        String[] reasonArray = new String[read_only_reason.length()];
        for (int i = 0; i < read_only_reason.length(); i++) {
            reasonArray[i] = String.format("%s. %s", i + 1, read_only_reason.getString(i));
        }
        CAlert alert = new CAlert(requireContext());
        alert.showRoAlert(reasonArray);
        alert.show();
    }

    /**
     * Displays all fields on the current page on the form
     **/
    public void displayForm() {
        try {
            // Field views are cached in Field.fldView and re-added on later passes. Clearing the
            // container first detaches them, since Android's addView throws when a child still has
            // a parent.
            rl_container.removeAllViews();
            rl_container.setMinimumHeight(screenHeight);
            rl_container.setMinimumWidth(screenWidth);

            // Android  Focus on View after removing all Controls (first child)
            View v = new View(requireContext());
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utilities.dpToPx(1), Utilities.dpToPx(1));
            rl_container.addView(v, params);

            // In the adjudicate window only the first page is shown, and toolBar.currPage is
            // ignored.
            p = bAdjudicateWindow ? f.pages.get(0) : toolBar.currPage; // if adjudicate window, just get first page otherwise currPage

            fields = p.pFields;

            for (Field field : fields) {
                displayField(field, rl_container);
            }
            rl_container.setVisibility(View.INVISIBLE); // hide form until it is redisplayed
            redisplayForm();
            // Reasons are fetched only for formType 3 when a reason is required, the form is
            // editable, it is not a handoff and the user is not a patient.
            if (formType == 3 && bReasonReq && !bReadOnly && !info.bHandoff && !info.bPatient)
                getReasons();
        } catch (Exception ex) {
            Log.e("FormRenderFrag", ex.toString());
        }
    }

    /**
     * Acts as a controller method and delegates displaying a field based on the type.
     * param field object
     * param page relative layout object
     **/
    private void displayField(Field field, RelativeLayout rel) throws Exception {
        // Field types not listed here get no view. SKETCHPAD and IMAGELABEL share the sketchpad
        // view, and TEXT, NUMBER and EMAIL share the text view.
        switch (field.fType) {
            case SIGNATURE:
                displaySignatureView(field, rel);
                break;
            case LABEL:
                displayLabel(field, rel);
                break;
            case SEP:
                displaySep(field, rel);
                break;
            case SKETCHPAD:
            case IMAGELABEL:
                displaySketchPad(field, rel);
                break;
            case SELECT:
                displaySelect(field, rel);
                break;
            case CHECK:
                displayCheckBoxField(field, rel);
                break;
            case MULTISELECT:
                displayMultiSelect(field, rel); // load field data within
                break;
            case UPLOAD:
                displayUploadField(field, rel);
                break;
            case DATETIME:
                displayDateTime(field, rel);
                break;
            case PARTDATE:
                displayPartDate(field, rel);
                break;
            case SLIDER:
                displaySliderField(field, rel);
                break;
            case PAINSCALE:
                displayPainScaleField(field, rel);
                break;
            case TEXT:
            case NUMBER:
            case EMAIL:
                displayTextField(field, rel);
                break;
            case IMAGE:
                displayImageField(field, rel);
                break;
            case RADIO:
                displayRadioField(field, rel);
                break;
            case MEMO:
                displayMemoField(field, rel);
                break;
            case TABLE:
                displayTableField(field, rel);
                break;
            case VSLIDER:
                displayVSliderField(field, rel);
                break;
            case HELPBUTTON:
                displayHelpButtonField(field, rel);
                break;
            case AV:
                displayAVField(field, rel);
                break;
            case AUDIO:
                displayAudioField(field, rel);
                break;
            case BARCODE:
                displayBarcodeField(field, rel);
                break;
        }
    }

    /**
     * Displays a label field based on a label object
     * param field the label object
     * param page relative layout
     **/
    private void displayLabel(Field field, RelativeLayout rel) {
        // The first display creates and initialises the view. Later displays reuse the cached
        // view, recompute its dimensions and re-add it, so its state is kept.
        if (field.fldView == null) {
            LabelView label = new LabelView(requireContext());
            label.init(field, this);
            field.fldView = label;
            rel.addView(label);
        } else {
            LabelView lblView = (LabelView) field.fldView;
            lblView.buildFieldDimensions();
            rel.addView(lblView);
        }
    }

    /**
     * Displays a separator field on the page of the current form
     * param field the separator field
     * param rel the relative layout to be displayed upon
     */
    private void displaySep(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            LabelView label = new LabelView(requireContext());
            label.bIsSep = true;
            label.init(field, this);
            field.fldView = label;
            rel.addView(label);
        } else {
            LabelView lblView = (LabelView) field.fldView;
            lblView.buildFieldDimensions();
            rel.addView(lblView);
        }
    }

    /**
     * Displays a signature field on the page of the current form
     * param field the signature field
     * param rel the relative layout to be displayed upon
     */

    private void displaySignatureView(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            SignatureView sigView = new SignatureView(requireContext());
            sigView.init(field, this);
            field.fldView = sigView;
            rel.addView(sigView);
        } else {
            SignatureView sigView = (SignatureView) field.fldView;
            sigView.buildFieldDimensions();
            rel.addView(sigView);
        }
    }

    /**
     * Displays a sketchpad field on the page of the current form
     * param field sketchpad field
     * param rel the relative layout to be displayed upon
     */
    private void displaySketchPad(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            SketchpadView sketchpad = new SketchpadView(requireContext());
            sketchpad.init(field, this);
            field.fldView = sketchpad;
            rel.addView(sketchpad);
        } else {
            SketchpadView sketchpad = (SketchpadView) field.fldView;
            sketchpad.buildFieldDimensions();
            rel.addView(sketchpad);
        }
    }

    /**
     * Displays a select field on the page of the current form
     * param field select field
     * param rel relative layout to be displayed upon
     */
    private void displaySelect(Field field, RelativeLayout rel) throws Exception {
        if (field.fldView == null) {
            int dataValue = Utilities.convertStringNumber(getFieldData(field, false)); // retrieve old data value beforehand
            // Only fields with fldSpecial above 1000 load inventory items as their choices.
            if (field.fldSpecial > 1000) getInvItemsAsChoices(field);
            SelectView select = new SelectView(requireContext());
            select.init(field, this);
            // Any change in the select marks the form as changed.
            select.setEventListener(() -> setFormChanged(true));
            field.fldView = select;
            rel.addView(select);
            select.displayCurrentValue(dataValue);
        } else {
            // Because displayForm empties the container first, a reused view is normally re-added
            // here. If a view with this field's tag is already present, only its dimensions are
            // rebuilt.
            if (rl_container.findViewWithTag(field.fldID) != null) {
                ((SelectView) field.fldView).buildFieldDimensions();
                // already on screen
            } else {
                ((SelectView) field.fldView).buildFieldDimensions();
                rel.addView(field.fldView);
            }
        }
        // Runs after fldView is set, for both new and reused views.
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a multi-select field on the page of the current form
     * param field multi-select field
     * param rel the relative layout to be displayed upon
     */
    private void displayMultiSelect(Field field, RelativeLayout rel) throws Exception {
        if (field.fldView == null) {
            // Unlike the select, inventory choices are loaded here before the stored value is
            // read.
            if (field.fldSpecial > 1000) getInvItemsAsChoices(field);
            String strSelected = getFieldData(field, false); // retrieve old data value beforehand
            NewMultiSelectView msv = new NewMultiSelectView(requireContext());
            msv.init(field, this);
            field.fldView = msv;
            rel.addView(msv);
            msv.displaySelected(strSelected);
        } else {
            ((NewMultiSelectView) field.fldView).buildFieldDimensions();
            rel.addView(field.fldView);
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays an upload field on the page of the current form
     * param field upload field
     * param rel  the relative layout to be displayed upon
     */
    private void displayUploadField(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            UploadView uploadView = new UploadView(requireContext());
            uploadView.init(field, this);
            field.fldView = uploadView;
            rel.addView(uploadView);
        } else {
            ((UploadView) field.fldView).buildFieldDimensions();
            rel.addView(field.fldView);
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Requests the inventory items for an inventory select field
     * @param field the current field
     * @param input selected value passed in
     */
    private void checkInventoryItemField(Field field, int input) throws Exception {
        JSONObject inventoryItems = new JSONObject();
        // Inventory selects carry the inventory key offset by 1000 in fldSpecial, so fldSpecial
        // 1005 sends inv_key 5.
        inventoryItems.put("inv_key", field.fldSpecial - 1000);
        inventoryItems.put("site_id", site_id);
        // value is sent as a string
        inventoryItems.put("value", String.valueOf(input));

        // the field is not something that is passed through, so it just needs to be referenced in the listener
        JSONObject fldToItems = new JSONObject();
        fldToItems.put("field", field);

        String wsURL = info.wsURL.concat("/inventory/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(wsURL, inventoryItems, (result, bSuccess) -> {
            if (bSuccess) {
                try {
                    returnItems(result, fldToItems);
                } catch (JSONException e) {
                    Log.e("FormRenderFrag", e.toString());
                }
            } else {
                // call failed dismiss indicator
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Uses the input to create JSON choices for the inventory items.
     * @param result inventory item list
     * @param fldToItems JSONObject holding the field
     * @throws JSONException when reading JSON
     */
    private void returnItems(JSONObject result, JSONObject fldToItems) throws JSONException {
        // The Field travels inside the JSONObject as a plain Java object and is read back with a
        // cast. It is never serialized.
        Field field = (Field) fldToItems.get("field");

        String wsError = General.getErrorFromObject(result);
        if (!wsError.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.return_inventory_items_failed), wsError);
        }

        // getJSONArray throws JSONException when "item_list" is absent. The request callback
        // catches and logs it.
        JSONArray itemList = result.getJSONArray("item_list");
        // An empty item_list leaves the field's choices and view unchanged, but the form is still
        // redisplayed below.
        if (itemList.length() > 0) {
            int defaultValue = General.getIntFromObject(result, "fld_value");
            // Replaces any earlier choices. Each item maps item_id to "value" and item_value to
            // "text", so item_id 7 with item_value "Kit A" becomes {"value":7,"text":"Kit A"}.
            field.fldChoices = new JSONArray();

            for (int i = 0; i < itemList.length(); i++) {
                JSONObject choice = new JSONObject();
                JSONObject individualItem = itemList.getJSONObject(i);
                int itemId = General.getIntFromObject(individualItem, "item_id");
                String itemValue = General.getStringFromObject(individualItem, "item_value");
                choice.put("value", itemId);
                choice.put("text", itemValue);
                field.fldChoices.put(choice);
            }
            // A new SelectView replaces the cached one so it is built from the new choices.
            // fld_value from the response becomes its selected value.
            SelectView sv = new SelectView(requireContext());
            sv.init(field, this);
            sv.displayCurrentValue(defaultValue);

            field.fldView = sv;
            checkAddFieldError(field, field.fldView);
        }
        redisplayForm();
    }

    /**
     * Displays a date time field on the page of the current form
     * param field date time field
     * param rel the relative layout to be displayed upon
     */
    private void displayDateTime(Field field, RelativeLayout rel) throws Exception {

        if (field.fldView == null) {
            String data = getFieldData(field, true);
            DateTimeView dateTime = new DateTimeView(requireContext());
            dateTime.init(field, this);
            dateTime.setDate(data);
            field.fldView = dateTime;
            rel.addView(dateTime);

            // The field matching f.formVDField is locked, with no eraser or chooser, for userType
            // 2, for a handoff, or when it is the configured fixed-date field.
            if (f.formVDField == field.fldID && (info.userType == 2 || info.bHandoff || (use_fixed_date && (field.fldID == fixed_date_field_id)))) {
                dateTime.btnEraser.setVisibility(View.GONE);
                dateTime.btnChoose.setVisibility(View.GONE);
                // The fixed date text is written only outside a handoff. setFixedDate(true) still
                // applies in every locked case.
                if (use_fixed_date && (field.fldID == fixed_date_field_id) && !info.bHandoff)
                    dateTime.txtDate.setText(fixed_date);
                dateTime.setFixedDate(true);
            }
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((DateTimeView) field.fldView).buildFieldDimensions();
            } else {
                DateTimeView dtv = (DateTimeView) field.fldView;
                dtv.buildFieldDimensions();
                rel.addView(dtv);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a partial date field on the page of the current form
     * param field partial date field
     * param rel the relative layout to be displayed upon
     */
    private void displayPartDate(Field field, RelativeLayout rel) throws Exception {
        if (field.fldView == null) {
            String data = getFieldData(field, true);
            // A null value becomes empty so split is safe, and "" splits into one part and sets no
            // date. "a-b-c" gives three parts and is applied. "a-b" and "a-b-" both give two
            // parts, since trailing empty strings are dropped, and are ignored.
            data = data == null ? "" : data;

            PartialDateView pd = new PartialDateView(requireContext());
            pd.init(field, this);

            String[] sDateParts = data.split("-");
            if (sDateParts.length == 3) {
                pd.setDate(sDateParts);
            }
            field.fldView = pd;
            rel.addView(pd);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((PartialDateView) field.fldView).buildFieldDimensions();
            } else {
                PartialDateView pd = (PartialDateView) field.fldView;
                pd.buildFieldDimensions();
                rel.addView(pd);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a text field on the page of the form
     * for text, number, email
     * param field the field's text field
     * param rel the relative layout to be displayed upon
     */
    private void displayTextField(Field field, RelativeLayout rel) throws Exception {
        if (field.fldView == null) {
            String fieldData = getFieldData(field, false);
            TextFieldView textView = new TextFieldView(requireContext());
            textView.init(field, this);
            textView.setText(fieldData);
            field.fldView = textView;
            rel.addView(textView);

            // Runs after setText, so a value allocated in rand_id_list overrides the stored one.
            // Reused views are not repopulated.
            checkRandIDAutoPopulate(field);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                ((TextFieldView) field.fldView).buildFieldDimensions();
            } else {
                ((TextFieldView) field.fldView).buildFieldDimensions();
                rel.addView(field.fldView);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a pain scale field on the page of the current form
     * param field pain scale field
     * param rel the relative layout to be displayed upon
     */
    private void displayPainScaleField(Field field, RelativeLayout rel) throws Exception {
        String fieldData = getFieldData(field, false);
        // A missing or blank value becomes "-1", so the bubble receives -1. The value is reapplied
        // on every display, including for reused views.
        if (fieldData == null || fieldData.trim().isEmpty()) fieldData = "-1";
        int dataValue = Utilities.convertStringNumber(fieldData);
        if (field.fldView == null) {
            PainScaleView painView = new PainScaleView(requireContext());
            painView.init(field, this);
            field.fldView = painView;
            rel.addView(painView);
            painView.setBubble(dataValue);
            checkRandIDAutoPopulate(field);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                PainScaleView painView = (PainScaleView) field.fldView;
                painView.buildFieldDimensions();
                painView.setBubble(dataValue);
            } else {
                PainScaleView painView = (PainScaleView) field.fldView;
                painView.buildFieldDimensions();
                painView.setBubble(dataValue);
                rel.addView(field.fldView);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Checks for the field in the list of random ID RI values.
     * If found, a text field's value is set.
     * @param field the current field
     */
    private void checkRandIDAutoPopulate(Field field) throws Exception {
        // A null or empty list leaves the field untouched.
        if (rand_id_list == null || rand_id_list.length() <= 0) return;
        int fld_id = 0;
        JSONObject curRI;
        for (int i = 0; i < rand_id_list.length(); i++) {
            curRI = rand_id_list.getJSONObject(i);
            fld_id = General.getIntFromObject(curRI, "fld_id");
            if (fld_id == field.fldID) {
                String randVal = General.getStringFromObject(curRI, "alloc_ri");
                // Only TextFieldView views receive the value, and other view types are left
                // unchanged. The first entry with a matching fld_id wins.
                if (field.fldView instanceof TextFieldView) {
                    ((TextFieldView) field.fldView).setText(randVal);
                }
                break;
            }
        }
    }

    /**
     * Displays the slider field on the page of the current form
     * param field slider field
     * param rel the relative layout to be displayed upon
     */

    private void displaySliderField(Field field, RelativeLayout rel) throws Exception {

        // The stored value is read on every display and is reapplied to a reused slider as well.
        String dataValue = getFieldData(field, true);

        if (field.fldView == null) {
            NumberSliderView sliderView = new NumberSliderView(requireContext());
            sliderView.init(field, this);
            sliderView.setValue(dataValue);
            field.fldView = sliderView;
            rel.addView(sliderView);
        } else {
            NumberSliderView sliderView = (NumberSliderView) field.fldView;
            sliderView.buildFieldDimensions();
            sliderView.setValue(dataValue);
            rel.addView(sliderView);
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays the image field on the page of the current form
     * param field image field
     * param rel the relative layout to be displayed upon
     */
    private void displayImageField(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            ImageCView imageView = new ImageCView(requireContext());
            imageView.init(field, this);
            field.fldView = imageView;
            rel.addView(imageView);
        } else {
            ImageCView imageView = (ImageCView) field.fldView;
            imageView.buildFieldDimensions();
            rel.addView(imageView);
        }
    }

    /**
     * Displays a radio field on the page of the current form
     * param field radio field
     * param rel the relative layout to be displayed upon
     * Throws new Exception
     */
    private void displayRadioField(Field field, RelativeLayout rel) throws Exception {
        String fieldData = getFieldData(field, false);

        if (field.fldView == null) {
            RadioView radioView = new RadioView(requireContext());
            radioView.init(field, this);
            radioView.setSelectedRadioButton(fieldData);
            field.fldView = radioView;
            rel.addView(radioView);
        } else {
            RadioView radioButton = (RadioView) field.fldView;
            // Here the view is re-added before its dimensions are rebuilt. The stored selection is
            // not reapplied on reuse.
            rel.addView(radioButton);
            radioButton.buildFieldDimensions();
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a checkbox field on the page of the current form
     * either checked or unchecked as specified by the field data
     * param field the checkbox field
     * param rel the relative layout to be displayed upon
     * Throws new Exception
     */
    private void displayCheckBoxField(Field field, RelativeLayout rel) throws Exception {
        String dataValue = getFieldData(field, true);

        // Only the exact, case-sensitive text "Checked" checks the box. dataValue must not be
        // null.
        boolean bChecked = dataValue.equals("Checked");

        if (field.fldView == null) {
            CheckBoxView checkView = new CheckBoxView(requireContext());
            checkView.init(field, this);
            checkView.checkBox.setChecked(bChecked);
            field.fldView = checkView;
            rel.addView(checkView);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((CheckBoxView) field.fldView).buildFieldDimensions();
            } else {
                CheckBoxView checkView = (CheckBoxView) field.fldView;
                checkView.buildFieldDimensions();
                rel.addView(checkView);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a memo field on the current form
     *
     * @param field the memo field to add.
     * @param rel the relative layout to add the field upon.
     */
    private void displayMemoField(Field field, RelativeLayout rel) throws Exception {
        if (field.fldView == null) {
            String fieldData = getFieldData(field, true);
            TextFieldView textView = new TextFieldView(requireContext());
            textView.init(field, this);
            textView.setText(fieldData);
            field.fldView = textView;
            rel.addView(textView);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((TextFieldView) field.fldView).buildFieldDimensions();
            } else {
                TextFieldView textView = (TextFieldView) field.fldView;
                textView.buildFieldDimensions();
                rel.addView(textView);
            }

        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Gets the Table's name and JSONArray of values using the ID of the passed in table
     * Once the information has been retrieved, we create the Normtable Object to create columns, rows
     * and other important facts for the table we're trying to add.
     *
     * @param field the table to add
     * @param rel the relative layout to add the field upon.
     */
    private void displayTableField(Field field, RelativeLayout rel) throws Exception {
        int i;
        int iID;
        JSONArray jaTableData = null;
        String strTableName = null;
        JSONObject jo;
        // form_table_list must be non-null. If no entry's table_id equals fldID, the table name
        // and data stay null and are handed to the view as null.
        for (i = 0; i < (form_table_list.length()); i++) {
            jo = form_table_list.getJSONObject(i);
            iID = General.getIntFromObject(jo, "table_id");
            if (iID == field.fldID) {
                strTableName = General.getStringFromObject(jo, "table_name");
                jaTableData = jo.getJSONArray("table_data");
                break;
            }
        }

        if (field.fldView == null) {
            NormTableView normTableView = new NormTableView(requireContext());
            normTableView.tableName = strTableName;
            normTableView.tableData = jaTableData;
            normTableView.init(field, this);
            // The tag is the field ID, so the findViewWithTag check below can find this view on
            // later passes.
            normTableView.setTag(field.fldID);
            field.fldView = normTableView;

            rel.addView(normTableView);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                NormTableView tableFldView = (NormTableView) field.fldView;
                tableFldView.rebuildTable();

            } else {

                NormTableView tableFldView = (NormTableView) field.fldView;

                rel.addView(tableFldView);
                // A non-null but empty row list triggers a first load. A null list, or one that
                // already has rows, is rebuilt instead.
                if (tableFldView.tableDataArray != null && tableFldView.tableDataArray.isEmpty())
                    tableFldView.loadView(); // no rows loaded yet
                else
                    tableFldView.rebuildTable();

            }
        }

    }

    /**
     * Displays a vertical slider field on the page of the current form
     * @param field vslider field
     * @param rel relative layout to be displayed upon
     * @throws Exception
     */
    private void displayVSliderField(Field field, RelativeLayout rel) throws Exception {
        String fieldData = getFieldData(field, true);

        // No cached view is reused here. Each display builds a new slider and replaces fldView.
        VsliderView vslider = new VsliderView(requireContext());
        vslider.init(field, this);
        vslider.setValue(fieldData);
        field.fldView = vslider;
        rel.addView(vslider);
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a help button on the form instead of a normal
     * Question field.
     * @param field A question object
     * @param rel the relative layout where the buttons will be displayed
     */
    private void displayHelpButtonField(Field field, RelativeLayout rel) {
        if (field.fldView == null) {

            HelpButtonView helpView = new HelpButtonView(requireContext());
            helpView.init(field, this);

            field.fldView = helpView;
            rel.addView(helpView);
        } else {
            HelpButtonView helpView = (HelpButtonView) field.fldView;
            helpView.buildFieldDimensions();
            rel.addView(helpView);
        }
    }

    /**
     * Displays audio/video capture on the page of the current form
     * @param field the audio/video field
     * @param rel the relative layout to be displayed upon
     */
    private void displayAVField(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            VideoCView videoView = new VideoCView(requireContext());
            videoView.init(field, this);

            field.fldView = videoView;
            rel.addView(videoView);
        } else {
            VideoCView videoView = (VideoCView) field.fldView;

            videoView.buildFieldDimensions();
            rel.addView(videoView);
        }
    }

    /**
     * Displays an audio field on the page of the current form
     * @param field the field object
     * @param rel a relative layout element
     */
    private void displayAudioField(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            AudioView audioView = new AudioView(requireContext());
            audioView.init(field, this);

            field.fldView = audioView;
            rel.addView(audioView);
        } else {
            AudioView audioView = (AudioView) field.fldView;
            audioView.buildFieldDimensions();
            rel.addView(audioView);
        }
    }

}
