/*
 * Downloads the images for a form's image, signature, sketchpad and image-label fields and gathers
 * them in imageArray as objects holding the bitmap and fld_id. Loading runs in two phases: loadMM
 * requests top-level page fields, then loadTableMM requests the same field kinds for each row of
 * each table field found in form_table_list. mm_load_counter counts outstanding downloads per
 * phase and is polled on the main looper every second; the table phase starts once the first count
 * reaches zero, and onSuccess runs once the second does. Callers set up init, mainFormID,
 * form_table_list and the callback before loadMM.
 */
package com.quadetec.datatrakdirect.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadFormImages {

	private Context mContext;
	private Form f;
	/**
	 * Record key and print mode passed in through init; printMode 2 or 4 selects record-specific
	 * signature and sketchpad images.
	 */
	int pkID, levelID, printMode;
	private Info info;
	public int mainFormID, level, seq;
	private JSONArray formImages;
	/**
	 * Results: one JSON object per non-null image, in the order the downloads report back; loadMM
	 * resets it.
	 */
	public JSONArray imageArray;
	/**
	 * Table data matched by table_id, whose table_data rows carry nt_id. It must be set before the
	 * table phase, or the lookup throws into the catch and onSuccess never runs.
	 */
	public JSONArray form_table_list;
	/**
	 * Requests still pending in the current phase. It goes up per request and down once each
	 * download reports back, in processImageObject on success or directly on failure.
	 */
	private int mm_load_counter;
	private CallBack callBack;

	public LoadFormImages() {}

	public void init(Context context, Info info, Form f, int pkID, int levelID, int printMode) {
		this.mContext = context;
		this.f = f;
		this.pkID = pkID;
		this.levelID = levelID;
		this.printMode = printMode;
		this.info = info;
	}

	@SuppressWarnings("unused")
	public JSONArray getFormImages() {
		return formImages;
	}

	//Load Main Module Image Fields
	public void loadMM() {
		try {
			mm_load_counter = 0;
			imageArray = new JSONArray();
			for(Page page : f.pages) {
				for(Field fld : page.pFields) {
					// Image fields always use the record-specific request, signatures and
					// sketchpads choose by printMode, and image labels always use the static image
					// by fldImgID.
					if(fld.fType == FType.IMAGE) {
						mm_load_counter++;
						loadImageField(fld, -1);
					}
					//Signature (static/dynamic)
					else if(fld.fType == FType.SIGNATURE) {
						mm_load_counter++;
						if(printMode == 2 || printMode == 4)
							loadImageField(fld, -1);
						else
							loadStaticImageField(fld, -1);
					}

					//Sketchpad (static/dynamic)
					else if(fld.fType == FType.SKETCHPAD) {
						mm_load_counter++;
						if(printMode == 2 || printMode == 4)
							loadImageField(fld, -1);
						else
							loadStaticImageField(fld, -1);
					}

					//Image Label Field
					else if(fld.fType == FType.IMAGELABEL) {
						mm_load_counter++;
						loadImageLabelField(fld, -1);
					}
				}
			}
			Handler handler = new Handler(Looper.getMainLooper());
			// Polls on the main looper every second until the counter reaches zero. With no image
			// fields the first poll goes straight on to the table phase.
			handler.postDelayed(this::checkloadMM, 1000);
		}
		catch (Exception e) {
			Log.e("LoadMM_LF", e.toString());
		}
	}

	private void checkloadMM() {
		if(mm_load_counter > 0) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(this::checkloadMM, 1000);
		}
		else {
			//Load Table MM Images and signatures
			loadTableMM();
		}
	}

	//Load Table Main Module Image Fields
	private void loadTableMM() {
		try {
			// The reset is safe because the first phase only ends when its count is zero.
			mm_load_counter = 0;
			for(Page page : f.pages) {
				for(Field field : page.pFields) {
					if(field.fType == FType.TABLE) {
						JSONObject obj = null;
						// The first entry whose table_id matches the field id is used; a table
						// field without an entry is skipped.
						for(int count = 0; count < form_table_list.length(); count++) {
							JSONObject tableObj = form_table_list.getJSONObject(count);
							int formTableID = General.getIntFromObject(tableObj, "table_id");
							if(formTableID == field.fldID) {
								obj = tableObj;
								break;
							}
						}
						if(obj != null) {
							JSONArray formTableData;
							formTableData = General.getJsonArrayFormObject(obj, "table_data");
							// A missing table_data counts as zero rows.
							int arrayLength = formTableData == null ? 0 : formTableData.length();
							for (int count = 0; count < arrayLength; count++) {
								JSONObject fieldDataobj = formTableData == null ? null : formTableData.getJSONObject(count);
								int ntID = General.getIntFromObject(fieldDataobj, "nt_id");

								// Each column definition is rebuilt as a Field for every row, so
								// the count grows per row and column: three rows with two image
								// columns give six requests.
								for (int fIndex = 0; fIndex < field.fldTableFields.length(); fIndex++) {
									JSONObject fldobj = field.fldTableFields.getJSONObject(fIndex);
									//Initializing the field
									Field fld = new Field(fldobj, f, (float) 0.00);

									if (fld.fType == FType.IMAGE) {
										mm_load_counter++;
										loadImageField(fld, ntID);
									}
									//Signature (static/dynamic)
									else if (fld.fType == FType.SIGNATURE) {
										mm_load_counter++;
										if (printMode == 2 || printMode == 4)
											loadImageField(fld, ntID);
										else
											loadStaticImageField(fld, -1);
									}

									//Sketchpad (static/dynamic)
									else if (fld.fType == FType.SKETCHPAD) {
										mm_load_counter++;
										if (printMode == 2 || printMode == 4)
											loadImageField(fld, ntID);
										else
											loadStaticImageField(fld, ntID);
									}

									//Image Label Field
									else if (fld.fType == FType.IMAGELABEL) {
										mm_load_counter++;
										loadImageLabelField(fld, ntID);
									}
								}
							}
						}
						else
							continue;
					}
				}
			}
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(this::checkMMTableLoadProgress, 1000);
		}
		catch (Exception e) {
			Log.e("LF_loadTableMM", e.toString());
		}
	}

	private void checkMMTableLoadProgress() {
		if(mm_load_counter > 0) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(this::checkMMTableLoadProgress, 1000);
		}
		else {
			// Without a callback the load finishes silently.
			if(callBack != null)
				callBack.onSuccess();
		}
	}

	//Static Image Field
	private void loadStaticImageField(Field fld, int ntID) throws Exception {
		// Static requests name only the field's image id, so every table row gets the same
		// picture.
		String api_url = String.format("%s/image/%s/1/1", this.info.wsURL, fld.fldImgID);
		APIHelper api = new APIHelper(mContext, this.info);
		api.downLoadMediaFile(api_url, (imageData, success) -> {
			// On failure the request is counted as done here; on success processImageObject
			// decrements instead, so each request lowers the counter once.
			if(!success)
				mm_load_counter--;
			if(success) {
				try {
					processImageObject(imageData, fld);
				}
				catch (Exception e) {
					Log.e("", e.toString());
				}
			}
		});
	}

	//Dynamic Image Field
	private void loadImageField(Field fld, int ntID) {
		int fID = fld.fldID;
		int rID = pkID;
		int rowID = ntID;
		int createType = 3;
		// Example with mainFormID 5, field 12, pkID 40 and top-level ntID -1:
		// wsURL/image/3/5/12/40/-1/1.
		String api_url = String.format("%s/image/%s/%s/%s/%s/%s/%s", this.info.wsURL, createType, mainFormID, fID, rID, rowID, 1);
		APIHelper api = new APIHelper(mContext, this.info);
		api.downLoadMediaFile(api_url, (imageData, success) -> {
			if(!success)
				mm_load_counter--;
			if(success) {
				try {
					processImageObject(imageData, fld);
				}
				catch (Exception e) {
					Log.e("", e.toString());
				}
			}
		});
	}

	//Process Image Object
	private void processImageObject(Bitmap bitmap, Field field) throws Exception {
		// Decremented before the null check so an empty download still counts as finished; only
		// non-null bitmaps are stored.
		mm_load_counter--;
		if(bitmap == null)
			return;
		JSONObject imgObject = new JSONObject();
		// The Bitmap object itself goes into the JSON object, next to the field id.
		imgObject.put("image", bitmap);
		imgObject.put("fld_id", field.fldID);
		imageArray.put(imgObject);
	}

	//Image Label Field
	private void loadImageLabelField(Field fld, int ntID) throws Exception {
		// Same static request as loadStaticImageField, keyed only by fldImgID.
		String api_url = String.format("%s/image/%s/1/1", this.info.wsURL, fld.fldImgID);
		APIHelper api = new APIHelper(mContext, this.info);
		api.downLoadMediaFile(api_url, (imageData, success) -> {
			if(!success)
				mm_load_counter--;
			if(success) {
				try {
					processImageObject(imageData, fld);
				}
				catch (Exception e) {
					Log.e("", e.toString());
				}
			}
		});
	}

	//process image label object
	private void processImageLabelObject(byte[] imageData, Field fld, int ntID) throws Exception {
		mm_load_counter--;
		JSONObject imgObject = new JSONObject();
		// Stores raw bytes instead of a Bitmap, under the same keys as processImageObject.
		imgObject.put("image", imageData);
		imgObject.put("fld_id", fld.fldID);
		imageArray.put(imgObject);
	}

	/**
	 * Must be set before the table phase ends to receive onSuccess.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		void onSuccess();
	}
}
