/*
 * Stores which randomization, form and text field go with an inventory product, using four
 * dropdowns filled from one web service response. loadForm fetches the lists for info.invID.
 * processWSCallProds fills the product, randomization and form dropdowns with the saved choices
 * selected. buildFieldDD then derives the field choices from the selected form. Changing the
 * product posts the new choice and reloads everything for it, while saveTapped posts all four
 * values once each is set.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class InvToRandFragment extends Fragment {
    private static final String TAG = "InvToRandFragment";

    /**
     * Arguments parcel. Its invID picks the product that is loaded, and it is overwritten when the
     * product changes or when none was chosen.
     */
    private Info info;
    private AlertDialog activityIndicator;

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.scrollContent)
    ScrollView scrollContent;

    @BindView(R.id.ddProduct)
    CustomDD ddProduct;

    @BindView(R.id.ddRand)
    CustomDD ddRand;

    @BindView(R.id.ddForm)
    CustomDD ddForm;

    @BindView(R.id.ddField)
    CustomDD ddField;

    @BindView(R.id.lblSave)
    TextView lblSave;

    /**
     * Lists from the last load. field_list is instead rebuilt from form_list whenever the form
     * choice changes.
     */
    private JSONArray inv_list;
    private JSONArray rand_list;
    private JSONArray form_list;
    private JSONArray field_list;

    /**
     * Saved selections from the response, used to preselect ddRand, ddForm and ddField.
     */
    private int randID;
    private int randForm;
    private int randField;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_invto_rand, container, false);
        ButterKnife.bind(this, root);

        configure();

        return root;
    }

    private void configure() {
        Bundle bundle = getArguments();

        if(bundle != null)
        {
            info = bundle.getParcelable("Info");
        }

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.inv_to_rand));
        activityIndicator = Utilities.progressDialog(requireContext());

        // Hidden until processWSCallProds gets a response without an error and makes it visible,
        // so empty dropdowns never show.
        scrollContent.setVisibility(View.GONE);

        General.makeBuilderButton(lblSave, ContextCompat.getColor(requireContext(), R.color.seg_color));

        loadForm();
    }


    private void loadForm() {
        // The product ID is part of the path, e.g. invID 7 gives wsURL + "/inventory/10/7".
        String url = String.format("%s/inventory/10/%s", info.wsURL, info.invID);

        activityIndicator.show();
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (obj, isSuccess) -> {
            activityIndicator.dismiss();
            if (isSuccess) {
                try {
                    processWSCallProds(obj);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processWSCallProds(JSONObject obj) throws Exception {
        String error = General.getErrorFromObject(obj);
        // On error the content stays hidden and no dropdown is filled.
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_data), error);
        } else {
            scrollContent.setVisibility(View.VISIBLE);

            inv_list = General.getJsonArrayFormObject(obj, "inv_list");
            form_list = General.getJsonArrayFormObject(obj, "form_list");
            rand_list = General.getJsonArrayFormObject(obj, "rand_list");

            randID = General.getIntFromObject(obj, "rand_id");
            randForm = General.getIntFromObject(obj, "rand_form");
            randField = General.getIntFromObject(obj, "rand_field");

            // With no product chosen (invID 0 or less), the first listed product becomes the
            // selection. Its inv_id is then both shown and used by later reloads.
            if (info.invID <= 0 && inv_list.length() > 0) {
                JSONObject o = inv_list.getJSONObject(0);
                info.invID = General.getIntFromObject(o, "inv_id");
            }

            JSONArray choices1 = new JSONArray();
            // Every dropdown starts with a blank choice of value -1, which saveTapped treats as
            // nothing selected.
            choices1.put(General.makeChoice("", -1, false));

            for (int i = 0; i < inv_list.length(); i++) {
                JSONObject o = inv_list.getJSONObject(i);
                int iid = General.getIntFromObject(o, "inv_id");
                String name = General.getStringFromObject(o, "inv_name");
                choices1.put(General.makeChoice(name, iid, true));
            }

            ddProduct.setFieldValue(choices1, info.invID);
            // Changing the product posts it at once and then reloads the whole form for the new
            // product.
            ddProduct.setEventListener((view, choiceJSON, value) -> ddProductChanged());

            JSONArray choices2 = new JSONArray();
            choices2.put(General.makeChoice("", -1, false));

            for (int i = 0; i < rand_list.length(); i++) {
                JSONObject o = rand_list.getJSONObject(i);
                int iid = General.getIntFromObject(o, "rand_id");
                String name = General.getStringFromObject(o, "rand_name");
                choices2.put(General.makeChoice(name, iid, true));
            }
            ddRand.setFieldValue(choices2, randID);


            JSONArray choices3 = new JSONArray();
            choices3.put(General.makeChoice("", -1, false));
            for (int i = 0; i < form_list.length(); i++) {
                JSONObject o = form_list.getJSONObject(i);
                int idd = General.getIntFromObject(o, "form_id");
                String name = General.getStringFromObject(o, "form_name");
                choices3.put(General.makeChoice(name, idd, true));
            }
            ddForm.setFieldValue(choices3, randForm);
            // ddField is filled only by buildFieldDD, which runs from this listener and once here
            // for the loaded form.
            ddForm.setEventListener((view, choiceJSON, value) -> ddFormChanged());
            buildFieldDD();

        }
    }

    private void ddFormChanged() {
        buildFieldDD();
    }

    private void buildFieldDD() {
        try {
            // Read from the dropdown rather than randForm, so it follows the user's current pick.
            int selectedForm = ddForm.getCurrentValue();

            // Reset first, so a form ID with no match, including the blank -1, leaves only the
            // blank field choice.
            field_list = new JSONArray();

            for (int i = 0; i < form_list.length(); i++) {
                JSONObject o = form_list.getJSONObject(i);
                int form_id = General.getIntFromObject(o, "form_id");
                if (form_id == selectedForm) {
                    field_list = General.getJsonArrayFormObject(o, "form_fields");
                    break;
                }
            }

            JSONArray chcs2 = new JSONArray();
            chcs2.put(General.makeChoice("", -1, false));
            for (int i = 0; i < field_list.length(); i++) {
                JSONObject jField = field_list.getJSONObject(i);
                String type = General.getStringFromObject(jField, "type");
                // Only fields of type text are offered and others are skipped. For example, a text
                // field with _uid_ 15 and fname Kit becomes the choice Kit with value 15.
                if (type.equals("text")) {
                    int field_uid = General.getIntFromObject(jField, "_uid_");
                    String field_name = General.getStringFromObject(jField, "fname");
                    chcs2.put(General.makeChoice(field_name, field_uid, true));
                }
            }

            // randField is preselected again on each rebuild, including after the user picks
            // another form.
            ddField.setFieldValue(chcs2, randField);
        } catch (Exception e) {
            Log.e("buildFieldDD", e.toString());
        }
    }

    private void ddProductChanged() {
        JSONObject o = new JSONObject();
        try {
            activityIndicator.show();

            // The request is sent as soon as the product dropdown changes, before Save is tapped.
            o.put("inv_id", ddProduct.getCurrentValue());
            String url = info.wsURL.concat("/inventory/21");

            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(url,o, (obj, isSuccess) ->{
                activityIndicator.dismiss();
                if(isSuccess) {
                    processSaveProduct(obj);
                }
            });

        } catch (Exception e) {
            Log.e("ddProductChanged", e.toString());
        }
    }

    private void processSaveProduct(JSONObject obj) {
        String error = General.getErrorFromObject(obj);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_product_failed), error);
        } else {
            // The current value is read again when the response arrives, not when the request was
            // sent. The form then shows that product's link.
            info.invID = ddProduct.getCurrentValue();
            loadForm();
        }

    }

    @OnClick(R.id.lblSave)
    public void saveTapped() {

        try {
            // Checks run in dropdown order and only the first blank one is reported. For example,
            // a product chosen with no randomization shows only the randomization alert and sends
            // nothing.
            if(ddProduct.getCurrentValue() == -1) {
                Utilities.showAlert(requireContext(), getString(R.string.product_required), getString(R.string.product_required_desc));
            }
            else if(ddRand.getCurrentValue() == -1) {
                Utilities.showAlert(requireContext(), getString(R.string.rand_required), getString(R.string.rand_required_desc));
            }
            else if(ddForm.getCurrentValue() == -1) {
                Utilities.showAlert(requireContext(), getString(R.string.form_required), getString(R.string.form_required_desc));
            }
            else if(ddField.getCurrentValue() == -1) {
                Utilities.showAlert(requireContext(), getString(R.string.field_required), getString(R.string.field_required_desc));
            }
            else {
                activityIndicator.show();

                JSONObject o = new JSONObject();
                o.put("inv_id", ddProduct.getCurrentValue());
                o.put("rand_id", ddRand.getCurrentValue());

                o.put("form_id", ddForm.getCurrentValue());
                o.put("field_id", ddField.getCurrentValue());

                // Posts the four selected IDs. On success the form is not reloaded, and only a
                // non-empty error string produces a message.
                String url = info.wsURL.concat("/inventory/30");

                APIHelper api = new APIHelper(requireContext(), info);
                api.jsonObjectPostRequest(url,o, (obj, isSuccess) ->{
                    activityIndicator.dismiss();
                    if(isSuccess) {
                        String error = General.getErrorFromObject(obj);
                        if (!error.isEmpty()) {
                            Utilities.showWsError(requireContext(), getString(R.string.save_product_failed), error);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("SaveTapped", e.toString());
        }
    }
}
