/*
 * Loads a user account form from the web service, lets the user edit it, and posts it back.
 * onCreateView reads the Info argument and starts loadForm. loadForm fetches the language list,
 * and processLangData then fetches the account record. processData fills the text fields, builds
 * the country, language, date, time and time-zone dropdowns, attaches change tracking and binds
 * the device table. The save handler checks the required fields, posts the form, and processSave
 * copies the saved format and zone choices back into info. The shared bChanged flag decides
 * whether leaving by either back path first asks for confirmation.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserAccountFragment extends Fragment implements IOnBackPressed
{
	private static final String TAG = "MyUserAccount";

	@BindView(R.id.btnBack)
	ImageButton					btnBack;

	@BindView(R.id.scrollContent)
	ScrollView					scrollContent;

	@BindView(R.id.lblLastName)
	TextView					lblLastName;
	@BindView(R.id.txtLastName)
	EditText					txtLastName;

	@BindView(R.id.lblFirstName)
	TextView					lblFirstName;
	@BindView(R.id.txtFirstName)
	EditText					txtFirstName;

	@BindView(R.id.lblResidence)
	TextView					lblResidence;
	@BindView(R.id.txtResidence)
	EditText					txtResidence;

	@BindView(R.id.lblCity)
	TextView					lblCity;
	@BindView(R.id.txtCity)
	EditText					txtCity;

	@BindView(R.id.lblState)
	TextView					lblState;
	@BindView(R.id.txtState)
	EditText					txtState;

	@BindView(R.id.lblZip)
	TextView					lblZip;
	@BindView(R.id.txtZip)
	EditText					txtZip;

	@BindView(R.id.lblEmail)
	TextView					lblEmail;
	@BindView(R.id.txtEmail)
	EditText					txtEmail;

	@BindView(R.id.lblTelephone)
	TextView					lblTelephone;
	@BindView(R.id.txtTelephone)
	EditText					txtTelephone;

	@BindView(R.id.ddCountry1)
	CSpinner					ddCountry;
	@BindView(R.id.ddLanguage1)
	CSpinner					ddLanguage;
	@BindView(R.id.ddDateFmt1)
	CSpinner					ddDateFmt;
	@BindView(R.id.ddTimeFmt1)
	CSpinner					ddTimeFmt;
	@BindView(R.id.ddTimeZone1)
	CSpinner					ddTimeZone;

	@BindView(R.id.lblSaveAccount)
	TextView					lblSaveAccount;

	@BindView(R.id.navTitle)
	TextView					navTitle;
	@BindView(R.id.btnInfo)
	ImageButton					btnInfo;

	@BindView(R.id.lblDeviceTable)
	TextView					lblDeviceTable;
	@BindView(R.id.tableDevices)
	RecyclerView				tableDevices;

	/**
	 * Read from the "Info" argument. Holds the service base URL, the colors, the country list and
	 * the format and time-zone arrays used for the dropdowns, and receives the saved format and
	 * zone values.
	 */
	private Info				info;
	/**
	 * Created in onCreateView together with info. Shown while a request runs and dismissed when
	 * the responses come back or fail.
	 */
	private AlertDialog			activityIndicator;
	/**
	 * Rebuilt on each save attempt. Every failed check appends a newline followed by its message.
	 */
	private String				errorList = "";
	/**
	 * arrCountryList is taken from info, while arrLangList comes from the first GET and must be
	 * set before processData reads it.
	 */
	private JSONArray			arrCountryList, arrLangList;
	/**
	 * Device entries from the account response, which DeviceAdapter reads by row position.
	 */
	private JSONArray			device_list;
	/**
	 * Becomes true once a field or dropdown is edited. While it is set, both back paths ask before
	 * leaving.
	 */
	private boolean				bChanged;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_my_user_account, container, false);
		ButterKnife.bind(this, view);

		// Only when arguments exist are info and the indicator set up and the form loaded. Without
		// them the inflated view is returned unfilled.
		if (getArguments() != null)
		{
			info = getArguments().getParcelable("Info");
			activityIndicator = Utilities.progressDialog(getContext());
			loadForm();
		}

		return view;
	}

	/**
	 * Applies the colors from info and hides the scroll content, so the form stays hidden until
	 * processData gets an account without error.
	 */
	private void setColors()
	{
		scrollContent.setVisibility(View.GONE);

		navTitle.setText(getString(R.string.my_user_account));
		btnBack.setVisibility(View.VISIBLE);
		btnInfo.setVisibility(View.VISIBLE);

		scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

		lblLastName.setTextColor(info.titleColor);
		lblFirstName.setTextColor(info.titleColor);
		lblEmail.setTextColor(info.titleColor);

		lblResidence.setTextColor(info.titleColor);
		lblCity.setTextColor(info.titleColor);
		lblState.setTextColor(info.titleColor);
		lblZip.setTextColor(info.titleColor);
		lblTelephone.setTextColor(info.titleColor);
		lblDeviceTable.setTextColor(info.titleColor);

		General.makeBuilderButton(lblSaveAccount, info.segColor);

		// For userType 2 the name and residence fields and their labels are hidden. Their values
		// are still filled in and still sent on save.
		if (info.userType == 2)
		{
			lblFirstName.setVisibility(View.GONE);
			lblLastName.setVisibility(View.GONE);
			lblResidence.setVisibility(View.GONE);

			txtFirstName.setVisibility(View.GONE);
			txtLastName.setVisibility(View.GONE);
			txtResidence.setVisibility(View.GONE);
		}
	}

	/**
	 * The two GETs are chained because processData needs arrLangList to build the language
	 * dropdown. The indicator is dismissed if the first request fails or its list can't be read.
	 */
	private void loadForm()
	{
		setColors();
		activityIndicator.show();
		arrCountryList = info.countryList;

		// This is the language list request, and its response goes on to processLangData.
		String wsURL = info.wsURL.concat("/misc/2");
		APIHelper apiHelper = new APIHelper(requireContext(), info);
		apiHelper.jsonObjectGetRequest(wsURL, (result, ok) -> {
			// isAdded is checked because requireContext throws once the fragment is detached,
			// which can happen before the response arrives.
			if (ok && isAdded())
			{
				try
				{
					processLangData(result);
				}
				catch (JSONException e)
				{
					Log.e(TAG, e.toString());
					activityIndicator.dismiss();
				}
			}
			else
			{
				activityIndicator.dismiss();
			}
		});
	}

	private void processLangData(JSONObject result) throws JSONException
	{
		// An error string in the response ends the chain here: the indicator is dismissed and the
		// account request is never made.
		String wsError = General.getErrorFromObject(result);
		if (!wsError.isEmpty())
		{
			activityIndicator.dismiss();
			Utilities.showWsError(requireContext(), getString(R.string.error_getting_languages), wsError);
		}
		else
		{
			// getJSONArray throws if "lang_list" is missing, and loadForm's catch then logs it and
			// dismisses the indicator.
			arrLangList = result.getJSONArray("lang_list");

			String wsURL = info.wsURL.concat("/user/10");
			APIHelper apiHelper = new APIHelper(requireContext(), info);
			apiHelper.jsonObjectGetRequest(wsURL, (accountInfo, ok) -> {
				// Dismissed before the isAdded check, so the dialog closes even if the fragment
				// has already gone.
				activityIndicator.dismiss();
				if (!isAdded()) return;
				if (ok)
				{
					try
					{
						processData(accountInfo);
					}
					catch (JSONException e)
					{
						Log.e(TAG, e.toString());
					}
				}
			});
		}

	}

	private void processData(JSONObject result) throws JSONException
	{
		String wsError = General.getErrorFromObject(result);
		if (!wsError.isEmpty())
		{
			Utilities.showWsError(requireContext(), getString(R.string.error_getting_account_info), wsError);
		}
		else
		{
			// The form becomes visible only after an account response without an error.
			scrollContent.setVisibility(View.VISIBLE);
			txtLastName.setText(General.getStringFromObject(result, "user_last"));
			txtFirstName.setText(General.getStringFromObject(result, "user_first"));
			txtEmail.setText(General.getStringFromObject(result, "user_email"));

			txtResidence.setText(General.getStringFromObject(result, "user_address"));
			txtCity.setText(General.getStringFromObject(result, "user_city"));
			txtState.setText(General.getStringFromObject(result, "user_state"));
			txtZip.setText(General.getStringFromObject(result, "user_zip"));
			txtTelephone.setText(General.getStringFromObject(result, "user_phone"));

			// The watchers are attached after the fields are filled, so the setText calls above do
			// not mark the form as changed.
			addTextChangeListener(txtLastName);
			addTextChangeListener(txtFirstName);
			addTextChangeListener(txtEmail);

			addTextChangeListener(txtResidence);
			addTextChangeListener(txtCity);
			addTextChangeListener(txtState);
			addTextChangeListener(txtZip);
			addTextChangeListener(txtTelephone);

			bChanged = false;
			setChanged(false);

			int user_country_id = General.getIntFromObject(result, "user_country_id");
			int user_lang_id = General.getIntFromObject(result, "user_lang_id");
			// Throws when "device_list" is absent. That stops the dropdowns and device table from
			// being built, and the caller logs the exception.
			device_list = result.getJSONArray("device_list");

			// The United States (id 231) is listed right after the placeholder entry
			JSONArray arr = new JSONArray();
			arr.put(General.makeChoice(String.format("- %s -", getString(R.string.select_country)), 0, true));
			arr.put(General.makeChoice("United States of America", 231, true));

			int co_id;
			String co_name;
			// Entries with id 231 are skipped so that country is not listed twice. For example,
			// ids 5, 231, 7 give the choices 0, 231, 5, 7.
			for (int i = 0; i < arrCountryList.length(); i++)
			{
				JSONObject jsonObject = arrCountryList.getJSONObject(i);
				co_id = General.getIntFromObject(jsonObject, "co_id");
				co_name = General.getStringFromObject(jsonObject, "co_name");

				if (co_id != 231)
				{
					arr.put(General.makeChoice(co_name, co_id, true));
				}
			}

			ddCountry.setFieldValue(arr, -1);
			ddCountry.setEventListener((spinner, position, value) -> setChanged(true));

			arr = new JSONArray();
			arr.put(General.makeChoice(String.format("- %s -", getString(R.string.select_language)), 0, true));

			String lang_desc, strLangID;
			int lang_id;
			for (int i = 0; i < arrLangList.length(); i++)
			{
				JSONObject jsonObject = arrLangList.getJSONObject(i);
				strLangID = General.getStringFromObject(jsonObject, "lang_id");
				lang_desc = General.getStringFromObject(jsonObject, "lang_desc");
				// The id arrives as a string and is converted to an int before it becomes the
				// choice value.
				lang_id = Utilities.convertStringNumber(strLangID);
				arr.put(General.makeChoice(lang_desc, lang_id, true));
			}

			ddLanguage.setFieldValue(arr, -1);
			ddLanguage.setEventListener((spinner, position, value) -> setChanged(true));

			arr = new JSONArray();
			arr.put(General.makeChoice(String.format("- %s -", getString(R.string.select_date_format)), 0, true));

			int date_id;
			String date_fmt;
			for (int i = 0; i < info.dateformatArray.length(); i++)
			{
				JSONObject jsonObject = info.dateformatArray.getJSONObject(i);

				date_id = General.getIntFromObject(jsonObject, "date_id");
				date_fmt = General.getStringFromObject(jsonObject, "date_fmt");
				arr.put(General.makeChoice(date_fmt, date_id, true));
			}

			ddDateFmt.setFieldValue(arr, -1);
			ddDateFmt.setEventListener((spinner, position, value) -> setChanged(true));

			arr = new JSONArray();
			arr.put(General.makeChoice(String.format("- %s -", getString(R.string.select_time_format)), 0, true));

			int time_id;
			String time_fmt;
			for (int i = 0; i < info.timeformatArray.length(); i++)
			{
				JSONObject jsonObject = info.timeformatArray.getJSONObject(i);

				time_id = General.getIntFromObject(jsonObject, "time_id");
				time_fmt = General.getStringFromObject(jsonObject, "time_fmt");
				arr.put(General.makeChoice(time_fmt, time_id, true));
			}

			ddTimeFmt.setFieldValue(arr, -1);
			ddTimeFmt.setEventListener((spinner, position, value) -> setChanged(true));

			arr = new JSONArray();
			arr.put(General.makeChoice(String.format(" - %s %s -", getString(R.string.select), getString(R.string.time_zone)), 0, true));

			int tz_id;
			String tz_desc;
			for (int i = 0; i < info.tzArray.length(); i++)
			{
				JSONObject jsonObject = info.tzArray.getJSONObject(i);
				tz_id = General.getIntFromObject(jsonObject, "tz_id");
				tz_desc = General.getStringFromObject(jsonObject, "tz_desc");
				arr.put(General.makeChoice(tz_desc, tz_id, true));
			}

			ddTimeZone.setFieldValue(arr, -1);
			ddTimeZone.setEventListener((spinner, position, value) -> setChanged(true));

			// Selections are applied only after all five lists exist. Country and language come
			// from the account response, while date format, time format and zone come from info.
			ddCountry.setSelection(user_country_id);
			ddLanguage.setSelection(user_lang_id);

			ddDateFmt.setSelection(info.dateType);
			ddTimeFmt.setSelection(info.timeType);
			ddTimeZone.setSelection(info.userTZ);

			// The table is bound last, after device_list has been set above.
			DeviceAdapter adapter = new DeviceAdapter();
			CommonFunctions.decorateTable(getContext(), 0, tableDevices, adapter);
		}
	}

	/**
	 * Checks the email, time zone, date format and time format, then posts every field to
	 * /user/19. Each dropdown's placeholder has value 0, so a value at or below 0 counts as not
	 * chosen.
	 */
	@OnClick(R.id.lblSaveAccount)
	void setLblSaveAccount()
	{
		errorList = "";
		// Disabled so that further taps cannot start a second save. It is enabled again on a
		// validation failure or when the response arrives.
		lblSaveAccount.setEnabled(false);

		String email = txtEmail.getText().toString().trim();

		if (email.isEmpty())
		{
			addToErrorList(txtEmail);
		}
		else
		{
			clearError(txtEmail);
		}

		if (ddTimeZone.getCurrentValue() <= 0)
		{
			ddTimeZone.setError(true);
			errorList += "\n".concat(getString(R.string.timezone_required));
		}
		else
		{
			ddTimeZone.setError(false);
		}

		if (ddDateFmt.getCurrentValue() <= 0)
		{
			ddDateFmt.setError(true);
			errorList += "\n".concat(getString(R.string.date_format_requied));
		}
		else
		{
			ddDateFmt.setError(false);
		}

		if (ddTimeFmt.getCurrentValue() <= 0)
		{
			ddTimeFmt.setError(true);
			errorList += "\n".concat(getString(R.string.time_format_required));
		}
		else
		{
			ddTimeFmt.setError(false);
		}

		// For example, with an empty email and no time zone chosen, errorList holds a newline, the
		// email message, another newline and the time-zone message, and the alert shows both under
		// the heading.
		if (!errorList.trim().isEmpty())
		{
			String message = String.format("%s: %n%s", getString(R.string.fix_errors_prior_saving_account_info), errorList);
			lblSaveAccount.setEnabled(true);
			Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), message);
		}
		else
		{
			activityIndicator.show();

			// The keys mostly match those read in processData, but country and language go out as
			// user_country and user_lang, and the email is sent untrimmed.
			JSONObject params = new JSONObject();
			try
			{
				params.put("user_email", txtEmail.getText().toString());
				params.put("user_last", txtLastName.getText().toString());
				params.put("user_first", txtFirstName.getText().toString());
				params.put("user_address", txtResidence.getText().toString());
				params.put("user_city", txtCity.getText().toString());
				params.put("user_state", txtState.getText().toString());
				params.put("user_zip", txtZip.getText().toString());
				params.put("user_phone", txtTelephone.getText().toString());
				params.put("user_lang", ddLanguage.getCurrentValue());
				params.put("user_country", ddCountry.getCurrentValue());
				params.put("date_format", ddDateFmt.getCurrentValue());
				params.put("time_format", ddTimeFmt.getCurrentValue());
				params.put("time_zone", ddTimeZone.getCurrentValue());

				String wsURL = info.wsURL.concat("/user/19");
				APIHelper apiHelper = new APIHelper(requireContext(), info);
				apiHelper.jsonObjectPostRequest(wsURL, params, (accountInfo, ok) -> {
					activityIndicator.dismiss();
					if (!isAdded()) return;
					lblSaveAccount.setEnabled(true);
					scrollContent.scrollTo(0, 0);

					// processSave runs only when ok is true; otherwise this callback just
					// re-enables the button and scrolls to the top.
					if (ok)
					{
						processSave(accountInfo);
					}
				});
			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * On success, the changed flag is cleared so that back leaves without a prompt. The chosen
	 * date format, time format and zone are written into info so that later reads of this object
	 * see them.
	 */
	private void processSave(JSONObject result)
	{
		String wsError = General.getErrorFromObject(result);
		if (!wsError.isEmpty())
		{
			Utilities.showWsError(requireContext(), getString(R.string.save_account_failed), wsError);
		}
		else
		{
			setChanged(false);
			info.dateType = ddDateFmt.getCurrentValue();
			info.timeType = ddTimeFmt.getCurrentValue();
			info.userTZ = ddTimeZone.getCurrentValue();
			Utilities.showAlert(getContext(), getString(R.string.account_saved_successfully), getString(R.string.account_info_saved));
		}
	}

	/**
	 * Only assigns bChanged. The text watchers and the dropdown listeners all set it through here.
	 */
	private void setChanged(boolean hasChanged)
	{
		bChanged = hasChanged;
	}

	/**
	 * Only afterTextChanged does any work; the other two TextWatcher callbacks are empty.
	 */
	private void addTextChangeListener(EditText txt)
	{
		txt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Typing marks the form changed, and so does emptying a field.
				if (txt.length() != 0)
				{
					bChanged = true;
					setChanged(true);
				}
				else
				{
					setChanged(true);
				}
			}
		});
	}

	/**
	 * Appends the email-required message whatever view is passed, and gives that view the error
	 * background. clearError restores the empty_box background.
	 */
	private void addToErrorList(View view)
	{
		errorList += "\n".concat(getString(R.string.contact_email_required));
		view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
	}

	private void clearError(View view)
	{
		view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
	}

	/**
	 * The on-screen back button pops the back stack directly when nothing has changed, and
	 * otherwise asks first.
	 */
	@OnClick(R.id.btnBack)
	public void moveBack()
	{
		if (bChanged)
		{
			showAlert();
		}
		else
		{
			getParentFragmentManager().popBackStack();
		}
	}

	/**
	 * Returns true after showing the prompt, so the press is treated as handled. Returning false
	 * leaves the press to the caller.
	 */
	@Override
	public boolean onBackPressed()
	{
		if (bChanged)
		{
			showAlert();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Skipped when detached, because getString and getParentFragmentManager need an attached
	 * fragment. The yes action pops the back stack, and null is passed as the no action.
	 */
	private void showAlert()
	{
		if (getContext() != null)
		{
			String title1 = getString(R.string.changes_not_saved);
			String message1 = getString(R.string.leave_account_manager_before_saving);
			String title2 = getString(R.string.yes);
			String title3 = getString(R.string.no);

			Utilities.customAlert(getContext(), title1, message1, title2, title3, () -> getParentFragmentManager().popBackStack(), null);
		}
	}

	/**
	 * Adds the Android version, the build code and name, and the user ID as menu entries. No click
	 * listener is set, so the entries only display values.
	 */
	@OnClick(R.id.btnInfo)
	void showAppInfo(View view)
	{
		PopupMenu popup = new PopupMenu(getContext(), view);

		Menu menu = popup.getMenu();

		String androidVersion = String.format("Android: %s", Utilities.getAndroidVersion());
		String buildVersionCode = String.format("App Version Code: %s", Utilities.getBuildVersionCode(getContext()));
		String buildVersionName = String.format("App Version Name: %s", Utilities.getBuildVersionName(getContext()));
		String userID = String.format("User ID: %s", info.userID);

		menu.add(androidVersion);
		menu.add(buildVersionCode);
		menu.add(buildVersionName);
		menu.add(userID);

		popup.show();
	}

	/**
	 * Reuses the card_subjects layout and SubjectsViewHolder for device rows, hiding each row's
	 * status and disclosure buttons.
	 */
	private class DeviceAdapter extends RecyclerView.Adapter<SubjectsViewHolder>
	{
		@NonNull
		@Override
		public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
			return new SubjectsViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull SubjectsViewHolder viewHolder, int i)
		{
			try
			{
				// The title reads "name, token", with the name looked up through
				// info.deviceNameFromCode. The detail reads "created - endpoint".
				JSONObject object = device_list.getJSONObject(i);
				String device_type = General.getStringFromObject(object, "device_type");
				String device_token = General.getStringFromObject(object, "device_token");
				String device_name = info.deviceNameFromCode(device_type);
				String date_created = General.getStringFromObject(object, "date_created");
				String endpoint_arn = General.getStringFromObject(object, "endpointarn");

				String lblDevice = String.format("%s, %s", device_name, device_token);
				viewHolder.lblTitle.setText(lblDevice);
				viewHolder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

				lblDevice = String.format("%s - %s", date_created, endpoint_arn);
				viewHolder.lblDetail.setText(lblDevice);
				viewHolder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
				viewHolder.lblDetail.setVisibility(View.VISIBLE);

				viewHolder.lblTitle.setMaxLines(2);
				viewHolder.lblDetail.setMaxLines(2);
				viewHolder.lblTitle.setTextSize(15.0f);
				viewHolder.lblDetail.setTextSize(11.0f);

				viewHolder.btnStatus.setVisibility(View.GONE);
				viewHolder.btnDisclosure.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
			}

		}

		@Override
		public int getItemCount()
		{
			// Zero rows until processData sets device_list.
			return device_list != null ? device_list.length() : 0;
		}
	}
}
