/*
 * Holds one object's worth of user, host, study, display, device, subject and epro settings as
 * mutable fields, plus a few lookup helpers, and lets the whole object be passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel form a pair: every parceled
 * field is written and read back in exactly the same order, so the two lists must be changed
 * together. The JSON-typed fields and cutBuffer are never written, so a copy rebuilt from a Parcel
 * has them null. rightGranted checks a permission in a JSON rights array, deviceNameFromCode maps
 * a device code string back to a display name, and isReservedWord checks a word against a word
 * list that is built lazily on first use.
 */
package com.quadetec.datatrakdirect.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable state holder: nearly all fields are public and assigned directly by callers, and nothing
 * here checks the combinations. Parcelable support means an instance can go into an Intent or
 * Bundle and come back as a new object holding the parceled values, not the same reference.
 */
public class Info implements Parcelable {
    public String fromString;
    private String userTimeZone;
    private int userAccountManagementRight;
    /**
     * Starting values for objects made with the no-arg constructor; the Parcel constructor
     * overwrites both with whatever was written, so a parceled copy keeps the sender's current
     * values rather than these defaults.
     */
    public int dateType = 4;
    public int timeType = 1;
    /**
     * Default display patterns in date and time pattern-letter form: day, abbreviated month name
     * and four-digit year, and a 12-hour clock with an AM/PM marker. Like the ints above, they are
     * replaced by the parceled values when an object is rebuilt from a Parcel.
     */
    public String dateFmtX = "dd-MMM-yyyy", timeFmtX = "hh:mm a";
    public int userTZ;
    public String displayEmail, userEmail, userPassword;
    public boolean bPatient, userChangePassword, userAgree, bGetTZ, bRemember, bHandoff,
            bConsent;
    public String userLast, userFirst;
    private int userProfileFormID;
    public int userAdminRoleID, userID;
    public String userAdminRoleName;
    public int userAdminRoleHierarchy;
    public String userPlanType;
    public int userRemDays, cons_form_id;
    public JSONObject verObject;
    public int userCurrentHostID;
    public String userCurrentHostName;
    public int userCurrentHostLangID;
    public String userCurrentHostLangName, userCurrentHostLangCultAbbr;
    public int userCurrentHostRoleID;
    public String userCurrentHostRoleName;
    public int userCurrentHostRoleHierarchy;
    public int userCurrentStudyID;
    public String userCurrentStudyName;
    /**
     * Starts as an empty string rather than null, so code reading it on a fresh no-arg instance
     * gets a non-null value; after parceling it holds whatever string was written.
     */
    public String userCurrentStudySchema = "";
    private String userCurrentStudySponsor;
    public int userCurrentStudyRoleID, userCurrentStudyPermRoleID;
    public int userCurrentStudyPermRoleHierarchy;
    public String userCurrentStudyRoleName;
    public int userCurrentStudyRoleHierarchy;
    public int userCurrentStudyRoleType;
    public int userCurrentStudyStatus;
    public String userCurrentStudyStatusTxt;
    public int userType;
    public boolean bRoleSwitch;
    /**
     * These two arrays, like the other JSONArray and JSONObject fields below, are not part of
     * writeToParcel, so an Info recreated from a Parcel has them null and they must be set again
     * if needed.
     */
    public JSONArray userCurrentStudies, userHosts;
    /**
     * All five start at -1 on a no-arg instance and are parceled as ints, so -1 survives a round
     * trip unchanged.
     */
    public int defaultRole = -1, currFormLib = -1, adminRBSAppID = -1, hostRBSAppID = -1,
            studyRBSAppID = -1;
    public String hostInvoiceDate;
    public boolean bHostInvoice;
    public String hostPlanDesc;
    public JSONArray roleChoices, studyRoles;
    /**
     * Not parceled; null on any copy rebuilt by the Parcel constructor.
     */
    public JSONObject subInfoDict, langDict, stConfig, userPrefs, userCurrentHost, userCurrentStudy;
    /**
     * None of these arrays are parceled; a recreated copy starts with every one of them null.
     */
    public JSONArray langArray, dateformatArray, timeformatArray, countryList, externList,
            serverList, messageList, constantList, tzArray, epro_studies, distList,
            study_rights_list, host_rights_list, admin_rights_list, studies, cond, status_history,
            reviewLayers;
    // Colors
    public int bgColor, ubgColor, titleColor, textColor, tableBorderColor, tableBGColor, segColor;
    /**
     * Private and only touched here by the two parcel methods, which still carry them across so
     * their values are not lost in a round trip.
     */
    private int tabBarTintColor, tabBarTextColor,
            formCellColor, formExRec, formNewRec,
            formCellColor_txt, formExRec_txt, formNewRec_txt;
    public int tableTitleColor, tableTextColor, hlColor;
    public String ivLogo;
    private boolean bLandscape;
    // Versions
    private String buildVer, mainVer;
    public String webserviceVersion;
    // Device Info
    public int deviceType, deviceTypeRes, formDeviceType = 1;
    /**
     * Package-private scale factor set by setDevice to 1.2 or 1.1; it stays 0.0 until setDevice
     * runs and is parceled as a double.
     */
    double deviceEnlarge;
    public boolean bSimulator;
    public double coorLatitude, coorLongitude;
    public String deviceToken;
    // host
    public boolean hostExpired;
    private boolean dashBoardLoaded;
    public boolean hostSuspended;
    public String hostSuspendedReason;
    public boolean bNoHost, bNoStudy;
    // Subject
    public int subID;
    private String subProfileID;
    private String subProfileIDText;
    private String subPassword;
    private String subSite;
    private int subSiteID;
    // epro
    public int epro_id;
    public String epro_pin, epro_auth_pin, epro_email;
    /**
     * These two defaults apply only to no-arg instances; the Parcel constructor reads all four
     * strings back, so a rebuilt copy carries the sender's values, including null if the sender
     * had set one to null.
     */
    public String wsURL, wsName, tocWSURL = "https://toc.service.example/api",
            helpWSURL = "https://webdev.service.example/api";
    public String accessKey;
    public boolean bUseTimeOut, use_cohort, userand, usesitedoc, use_inventory, use_consent, bConsentForm;
    public boolean bConsented, bDefInterval, bUseAdj, bDispTL;
    public int stType;
    public boolean groupedVisits, bAuditReason;
    /**
     * Raw list that is not parceled, so it is null on any copy rebuilt from a Parcel.
     */
    public ArrayList cutBuffer;
    public int currServerID;
    /**
     * Lazily filled by buildReserveWords on the first isReservedWord call. It is parceled, and a
     * null array round-trips as null, so a copy made before the first lookup builds its own list
     * later.
     */
    private String[] reservedWords = null;
    public boolean userCurrentStudyEPRO;
    public boolean bEPROAccess, bUseRHR, bUseHRV, bUseSleep, bUseRings, bUseSPO2;
    /**
     * invID, invDirection and rptInvID start at -1 while invSiteID starts at 0; all four are
     * parceled as ints.
     */
    public int invID = -1, invDirection = -1, invSiteID, rptInvID = -1;
    public boolean userNoNote;
    public String userPhone;
    public float userCurrentStudyProgress, userCurrentEnrollmentProgress,
            userCurrentQueryForms, userCurrentWDForms;

    /**
     * Plain constructor: only the field initializers run, so apart from the values given at
     * declaration every int is 0, every boolean false and every reference null.
     */
    public Info() {

    }

    /**
     * Rebuilds an instance from a Parcel by reading values in the exact sequence writeToParcel
     * wrote them; field initializers run first and are then overwritten. Reading one field out of
     * order, or skipping one, shifts every later read onto the wrong value without any error being
     * raised.
     */
    protected Info(Parcel in) {
        // First read pairs with the first write in writeToParcel; keep the two sequences aligned
        // line for line.
        fromString = in.readString();
        userTimeZone = in.readString();
        userAccountManagementRight = in.readInt();
        dateType = in.readInt();
        timeType = in.readInt();
        dateFmtX = in.readString();
        timeFmtX = in.readString();
        userTZ = in.readInt();
        displayEmail = in.readString();
        // userID is read here, between displayEmail and userEmail, not where it is declared,
        // because this is where writeToParcel writes it; the parcel order, not the declaration
        // order, is what must match.
        userID = in.readInt();
        userEmail = in.readString();
        userPassword = in.readString();
        // Booleans travel as single bytes written as 1 or 0; any non-zero byte reads back as true.
        bPatient = in.readByte() != 0;
        userChangePassword = in.readByte() != 0;
        userAgree = in.readByte() != 0;
        bGetTZ = in.readByte() != 0;
        bRemember = in.readByte() != 0;
        bHandoff = in.readByte() != 0;
        bConsent = in.readByte() != 0;
        userLast = in.readString();
        userFirst = in.readString();
        userProfileFormID = in.readInt();
        userAdminRoleID = in.readInt();
        userAdminRoleName = in.readString();
        userAdminRoleHierarchy = in.readInt();
        userPlanType = in.readString();
        userRemDays = in.readInt();
        cons_form_id = in.readInt();
        userCurrentHostID = in.readInt();
        userCurrentHostName = in.readString();
        userCurrentHostLangID = in.readInt();
        userCurrentHostLangName = in.readString();
        userCurrentHostLangCultAbbr = in.readString();
        userCurrentHostRoleID = in.readInt();
        userCurrentHostRoleName = in.readString();
        userCurrentHostRoleHierarchy = in.readInt();
        userCurrentStudyID = in.readInt();
        userCurrentStudyName = in.readString();
        userCurrentStudySchema = in.readString();
        userCurrentStudySponsor = in.readString();
        userCurrentStudyRoleID = in.readInt();
        userCurrentStudyPermRoleID = in.readInt();
        userCurrentStudyPermRoleHierarchy = in.readInt();
        userCurrentStudyRoleName = in.readString();
        userCurrentStudyRoleHierarchy = in.readInt();
        userCurrentStudyRoleType = in.readInt();
        userCurrentStudyStatus = in.readInt();
        userCurrentStudyStatusTxt = in.readString();
        userType = in.readInt();
        bRoleSwitch = in.readByte() != 0;
        defaultRole = in.readInt();
        currFormLib = in.readInt();
        adminRBSAppID = in.readInt();
        hostRBSAppID = in.readInt();
        studyRBSAppID = in.readInt();
        hostInvoiceDate = in.readString();
        bHostInvoice = in.readByte() != 0;
        hostPlanDesc = in.readString();
        bgColor = in.readInt();
        ubgColor = in.readInt();
        titleColor = in.readInt();
        textColor = in.readInt();
        tableBorderColor = in.readInt();
        tableBGColor = in.readInt();
        segColor = in.readInt();
        tabBarTintColor = in.readInt();
        tabBarTextColor = in.readInt();
        formCellColor = in.readInt();
        formExRec = in.readInt();
        formNewRec = in.readInt();
        formCellColor_txt = in.readInt();
        formExRec_txt = in.readInt();
        formNewRec_txt = in.readInt();
        tableTitleColor = in.readInt();
        tableTextColor = in.readInt();
        hlColor = in.readInt();
        ivLogo = in.readString();
        bLandscape = in.readByte() != 0;
        buildVer = in.readString();
        mainVer = in.readString();
        webserviceVersion = in.readString();
        deviceType = in.readInt();
        deviceTypeRes = in.readInt();
        // deviceEnlarge is read with readDouble to match the writeDouble in writeToParcel; using
        // readFloat here would consume a different number of bytes and misalign all later fields.
        deviceEnlarge = in.readDouble();
        bSimulator = in.readByte() != 0;
        coorLatitude = in.readDouble();
        coorLongitude = in.readDouble();
        formDeviceType = in.readInt();
        deviceToken = in.readString();
        hostExpired = in.readByte() != 0;
        dashBoardLoaded = in.readByte() != 0;
        hostSuspended = in.readByte() != 0;
        hostSuspendedReason = in.readString();
        bNoHost = in.readByte() != 0;
        bNoStudy = in.readByte() != 0;
        subID = in.readInt();
        subProfileID = in.readString();
        subProfileIDText = in.readString();
        subPassword = in.readString();
        subSite = in.readString();
        subSiteID = in.readInt();
        epro_id = in.readInt();
        epro_pin = in.readString();
        epro_auth_pin = in.readString();
        epro_email = in.readString();
        invID = in.readInt();
        invDirection = in.readInt();
        invSiteID = in.readInt();
        rptInvID = in.readInt();
        wsURL = in.readString();
        wsName = in.readString();
        tocWSURL = in.readString();
        helpWSURL = in.readString();
        accessKey = in.readString();
        bUseTimeOut = in.readByte() != 0;
        use_cohort = in.readByte() != 0;
        userand = in.readByte() != 0;
        usesitedoc = in.readByte() != 0;
        use_inventory = in.readByte() != 0;
        use_consent = in.readByte() != 0;
        bConsentForm = in.readByte() != 0;
        bConsented = in.readByte() != 0;
        bDefInterval = in.readByte() != 0;
        bUseAdj = in.readByte() != 0;
        bDispTL = in.readByte() != 0;
        stType = in.readInt();
        groupedVisits = in.readByte() != 0;
        bAuditReason = in.readByte() != 0;
        // createStringArray returns null when a null array was written and otherwise a new array
        // with the same entries, so the lazy reservedWords state survives the round trip.
        reservedWords = in.createStringArray();
        currServerID = in.readInt();
        userCurrentStudyEPRO = in.readByte() != 0;
        bEPROAccess = in.readByte() != 0;
        bUseRHR = in.readByte() != 0;
        bUseHRV = in.readByte() != 0;
        bUseSleep = in.readByte() != 0;
        bUseRings = in.readByte() != 0;
        bUseSPO2 = in.readByte() != 0;
        userNoNote = in.readByte() != 0;
        userPhone = in.readString();
        // The four progress values are the last items in the parcel; a new field can be appended
        // after them as long as writeToParcel writes it in the same final position.
        userCurrentStudyProgress = in.readFloat();
        userCurrentEnrollmentProgress = in.readFloat();
        userCurrentQueryForms = in.readFloat();
        userCurrentWDForms = in.readFloat();
    }

    /**
     * Writes every parceled field in the fixed order the Parcel constructor expects. The flags
     * argument is not consulted, so the output is the same whatever flags the caller passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, which also accepts null; the Parcel constructor then
        // reads back null for that field.
        dest.writeString(fromString);
        dest.writeString(userTimeZone);
        dest.writeInt(userAccountManagementRight);
        dest.writeInt(dateType);
        dest.writeInt(timeType);
        dest.writeString(dateFmtX);
        dest.writeString(timeFmtX);
        dest.writeInt(userTZ);
        dest.writeString(displayEmail);
        dest.writeInt(userID);
        dest.writeString(userEmail);
        dest.writeString(userPassword);
        // Each boolean becomes one byte, 1 for true and 0 for false, matching the readByte() != 0
        // test in the constructor.
        dest.writeByte((byte) (bPatient ? 1 : 0));
        dest.writeByte((byte) (userChangePassword ? 1 : 0));
        dest.writeByte((byte) (userAgree ? 1 : 0));
        dest.writeByte((byte) (bGetTZ ? 1 : 0));
        dest.writeByte((byte) (bRemember ? 1 : 0));
        dest.writeByte((byte) (bHandoff ? 1 : 0));
        dest.writeByte((byte) (bConsent ? 1 : 0));
        dest.writeString(userLast);
        dest.writeString(userFirst);
        dest.writeInt(userProfileFormID);
        dest.writeInt(userAdminRoleID);
        dest.writeString(userAdminRoleName);
        dest.writeInt(userAdminRoleHierarchy);
        dest.writeString(userPlanType);
        dest.writeInt(userRemDays);
        dest.writeInt(cons_form_id);
        dest.writeInt(userCurrentHostID);
        dest.writeString(userCurrentHostName);
        dest.writeInt(userCurrentHostLangID);
        dest.writeString(userCurrentHostLangName);
        dest.writeString(userCurrentHostLangCultAbbr);
        dest.writeInt(userCurrentHostRoleID);
        dest.writeString(userCurrentHostRoleName);
        dest.writeInt(userCurrentHostRoleHierarchy);
        dest.writeInt(userCurrentStudyID);
        dest.writeString(userCurrentStudyName);
        dest.writeString(userCurrentStudySchema);
        dest.writeString(userCurrentStudySponsor);
        dest.writeInt(userCurrentStudyRoleID);
        dest.writeInt(userCurrentStudyPermRoleID);
        dest.writeInt(userCurrentStudyPermRoleHierarchy);
        dest.writeString(userCurrentStudyRoleName);
        dest.writeInt(userCurrentStudyRoleHierarchy);
        dest.writeInt(userCurrentStudyRoleType);
        dest.writeInt(userCurrentStudyStatus);
        dest.writeString(userCurrentStudyStatusTxt);
        dest.writeInt(userType);
        dest.writeByte((byte) (bRoleSwitch ? 1 : 0));
        dest.writeInt(defaultRole);
        dest.writeInt(currFormLib);
        dest.writeInt(adminRBSAppID);
        dest.writeInt(hostRBSAppID);
        dest.writeInt(studyRBSAppID);
        dest.writeString(hostInvoiceDate);
        dest.writeByte((byte) (bHostInvoice ? 1 : 0));
        dest.writeString(hostPlanDesc);
        dest.writeInt(bgColor);
        dest.writeInt(ubgColor);
        dest.writeInt(titleColor);
        dest.writeInt(textColor);
        dest.writeInt(tableBorderColor);
        dest.writeInt(tableBGColor);
        dest.writeInt(segColor);
        dest.writeInt(tabBarTintColor);
        dest.writeInt(tabBarTextColor);
        dest.writeInt(formCellColor);
        dest.writeInt(formExRec);
        dest.writeInt(formNewRec);
        dest.writeInt(formCellColor_txt);
        dest.writeInt(formExRec_txt);
        dest.writeInt(formNewRec_txt);
        dest.writeInt(tableTitleColor);
        dest.writeInt(tableTextColor);
        dest.writeInt(hlColor);
        dest.writeString(ivLogo);
        dest.writeByte((byte) (bLandscape ? 1 : 0));
        dest.writeString(buildVer);
        dest.writeString(mainVer);
        dest.writeString(webserviceVersion);
        dest.writeInt(deviceType);
        dest.writeInt(deviceTypeRes);
        // deviceEnlarge goes out as a double; the constructor reads it back with readDouble at the
        // same position.
        dest.writeDouble(deviceEnlarge);
        dest.writeByte((byte) (bSimulator ? 1 : 0));
        dest.writeDouble(coorLatitude);
        dest.writeDouble(coorLongitude);
        dest.writeInt(formDeviceType);
        dest.writeString(deviceToken);
        dest.writeByte((byte) (hostExpired ? 1 : 0));
        dest.writeByte((byte) (dashBoardLoaded ? 1 : 0));
        dest.writeByte((byte) (hostSuspended ? 1 : 0));
        dest.writeString(hostSuspendedReason);
        dest.writeByte((byte) (bNoHost ? 1 : 0));
        dest.writeByte((byte) (bNoStudy ? 1 : 0));
        dest.writeInt(subID);
        dest.writeString(subProfileID);
        dest.writeString(subProfileIDText);
        dest.writeString(subPassword);
        dest.writeString(subSite);
        dest.writeInt(subSiteID);
        dest.writeInt(epro_id);
        dest.writeString(epro_pin);
        dest.writeString(epro_auth_pin);
        dest.writeString(epro_email);
        dest.writeInt(invID);
        dest.writeInt(invDirection);
        dest.writeInt(invSiteID);
        dest.writeInt(rptInvID);
        dest.writeString(wsURL);
        dest.writeString(wsName);
        dest.writeString(tocWSURL);
        dest.writeString(helpWSURL);
        dest.writeString(accessKey);
        dest.writeByte((byte) (bUseTimeOut ? 1 : 0));
        dest.writeByte((byte) (use_cohort ? 1 : 0));
        dest.writeByte((byte) (userand ? 1 : 0));
        dest.writeByte((byte) (usesitedoc ? 1 : 0));
        dest.writeByte((byte) (use_inventory ? 1 : 0));
        dest.writeByte((byte) (use_consent ? 1 : 0));
        dest.writeByte((byte) (bConsentForm ? 1 : 0));
        dest.writeByte((byte) (bConsented ? 1 : 0));
        dest.writeByte((byte) (bDefInterval ? 1 : 0));
        dest.writeByte((byte) (bUseAdj ? 1 : 0));
        dest.writeByte((byte) (bDispTL ? 1 : 0));
        dest.writeInt(stType);
        dest.writeByte((byte) (groupedVisits ? 1 : 0));
        dest.writeByte((byte) (bAuditReason ? 1 : 0));
        // A null reservedWords is written as a null array, so the receiver also starts with it
        // null and builds the list on first use; a built array is written with all its entries.
        dest.writeStringArray(reservedWords);
        dest.writeInt(currServerID);
        dest.writeByte((byte) (userCurrentStudyEPRO ? 1 : 0));
        dest.writeByte((byte) (bEPROAccess ? 1 : 0));
        dest.writeByte((byte) (bUseRHR ? 1 : 0));
        dest.writeByte((byte) (bUseHRV ? 1 : 0));
        dest.writeByte((byte) (bUseSleep ? 1 : 0));
        dest.writeByte((byte) (bUseRings ? 1 : 0));
        dest.writeByte((byte) (bUseSPO2 ? 1 : 0));
        dest.writeByte((byte) (userNoNote ? 1 : 0));
        dest.writeString(userPhone);
        dest.writeFloat(userCurrentStudyProgress);
        dest.writeFloat(userCurrentEnrollmentProgress);
        dest.writeFloat(userCurrentQueryForms);
        dest.writeFloat(userCurrentWDForms);
    }

    /**
     * Returns 0 to declare that the parcel holds no file descriptors, which holds because only
     * strings, numbers, bytes and a string array are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field to rebuild Info
     * objects from a Parcel.
     */
    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the read order defined there applies to
            // every object created this way.
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            // Used when a Parcel holds an array of Info; the slots start null and are filled in by
            // the framework.
            return new Info[size];
        }
    };

    /**
     * Checks whether rightArray contains an entry whose app_id equals appID and, inside that
     * entry's app_rights array, an item whose right_seq equals right, returning that item's
     * granted flag. For example, with rightArray [{app_id:3, app_rights:[{right_seq:2,
     * granted:true}]}], rightGranted(3, 2, rightArray) is true, rightGranted(3, 5, rightArray) is
     * false because the right is missing, and rightGranted(4, 2, rightArray) is false because no
     * app matches.
     */
    public boolean rightGranted(int appID, int right, JSONArray rightArray) {
        try {
            // Scans entries in array order and stops at the first one whose app_id matches, so any
            // later entry with the same app_id is never examined.
            for (int i = 0; i < rightArray.length(); i++) {
                JSONObject obj = rightArray.getJSONObject(i);
                if (General.getIntFromObject(obj, "app_id") == appID) {
                    JSONArray rights = obj.getJSONArray("app_rights");
                    // loop to find right
                    for (int ii = 0; ii < rights.length(); ii++) {
                        JSONObject objRight = rights.getJSONObject(ii);
                        // The first item with a matching right_seq decides the result, even if
                        // later items repeat the same sequence number with a different granted
                        // value.
                        if (General.getIntFromObject(objRight, "right_seq") == right) {
                            boolean granted = General.getBooleanFromObject(objRight, "granted");
                            return granted;
                        }
                    }
                    // The app was found but none of its rights matched, so the answer is false
                    // without looking at the remaining app entries.
                    return false;
                }
            }
            // No entry had the requested app_id.
            return false;
        } catch (Exception ignored) {
        }
        // Reached when anything in the try block throws, for example a null rightArray or an entry
        // missing app_rights or holding it as a non-array; every such failure is reported as not
        // granted rather than propagated.
        return false;
    }

    /**
     * Sets deviceEnlarge from the tablet check: 1.2 when Utilities.isTablet reports a tablet,
     * otherwise 1.1. Until this runs the factor stays at 0.0, or at the parceled value on a
     * rebuilt copy.
     */
    public void setDevice(Context context) {
        deviceEnlarge = (Utilities.isTablet(context)) ? 1.2 : 1.1;
    }

    /**
     * Turns a device code string back into its display name by searching a table of name-to-code
     * pairs, returning "Unknown" when no pair has that code.
     */
    public String deviceNameFromCode(String code) {
        // The table is rebuilt on every call; it maps each display name to its code string, so the
        // lookup below searches values rather than keys.
        Map<String, String> namesMapping = new HashMap<String, String>();
        namesMapping.put("Simulator", "100");
        namesMapping.put("iPod Touch", "101");
        namesMapping.put("iPhone", "102");
        namesMapping.put("iPhone 4", "1");
        namesMapping.put("iPhone 4S", "104");
        namesMapping.put("iPhone 5", "2");
        namesMapping.put("iPhone 5c", "106");
        namesMapping.put("iPhone 5s", "107");
        namesMapping.put("iPhone 6 Plus", "4");
        namesMapping.put("iPhone 6", "3");
        namesMapping.put("iPhone 6S", "108");
        namesMapping.put("iPhone 6S Plus", "109");
        namesMapping.put("iPhone SE", "110");
        namesMapping.put("iPhone 7", "5");
        namesMapping.put("iPhone 7 Plus", "6");
        namesMapping.put("iPhone 8", "7");
        namesMapping.put("iPhone 8 Plus", "8");
        namesMapping.put("iPhone X", "9");
        namesMapping.put("iPhone XS", "11");
        namesMapping.put("iPhone XS Max", "12");
        namesMapping.put("iPhone XR", "13");
        namesMapping.put("iPhone 11", "14");
        namesMapping.put("iPhone 11 Pro", "15");
        namesMapping.put("iPhone 11 Pro Max", "16");
        namesMapping.put("iPad", "10");
        namesMapping.put("iPad 2", "103");
        namesMapping.put("iPad Mini", "105");
        namesMapping.put("iPad Air", "111");
        namesMapping.put("iPad Pro (9.7\")", "113");
        namesMapping.put("iPad Pro (12.9\")", "112");
        namesMapping.put("iPad 5", "114");
        namesMapping.put("iPad Pro2 (12.9\")", "115");
        // Every code in this table is distinct, so each code maps back to at most one name and the
        // order HashMap iterates in cannot change the result.
        namesMapping.put("Android Device", "999999");


        // Reverse lookup by comparing each stored code with the argument; for example, code "102"
        // matches the "iPhone" entry and returns that name. Because the comparison is made on the
        // stored value, a null code simply matches nothing.
        for (String key : namesMapping.keySet()) {
            if (namesMapping.get(key).equals(code)) {
                return key;
            }
        }
        // Fallback for codes that are not in the table, including null.
        return "Unknown";
    }

    // Reserved words
    public boolean isReservedWord(String word) {
        // Builds the word list on first use, so every later call reuses the same array.
        if (reservedWords == null) {
            buildReserveWords();
        }
        // Linear scan over several hundred entries; the result is true as soon as any entry
        // matches, and repeated entries do not change it.
        for (String content : reservedWords) {
            // Both sides are trimmed and upper-cased with Locale.ROOT, so the tabs and spaces
            // padding the stored entries are ignored and matching is case-insensitive without
            // locale-specific case rules. For example, " select " matches the "SELECT\t" entry and
            // "SUB_ID" matches "sub_id ". The word argument must be non-null, since trim is called
            // on it directly.
            if (content.trim().toUpperCase(Locale.ROOT).equals(word.trim().toUpperCase(Locale.ROOT))) {
                return true;
            }
        }
        // No entry matched after normalising both sides.
        return false;
    }

    /**
     * Fills reservedWords with a fixed list. Called only from isReservedWord, and only while the
     * field is null, so the array is created once per object unless a non-null list arrived
     * through the Parcel.
     */
    private void buildReserveWords() {
        // Entries carry trailing tabs and spaces in differing amounts, and the last few are
        // mixed-case, column-style names such as sub_id and form_id; isReservedWord trims and
        // upper-cases each entry before comparing, so none of that padding or casing affects
        // whether a word matches.
        reservedWords = new String[]{"A\t \t", "ABORT\t", "ABS\t \t", "ABSENT\t \t", "ABSOLUTE\t", "ACCESS\t",
                "ACCORDING\t \t", "ACTION\t", "ADA\t \t", "ADD\t", "ADMIN\t", "AFTER\t", "AGGREGATE\t", "ALL\t",
                "ALLOCATE\t \t", "ALSO\t", "ALTER\t", "ALWAYS\t", "ANALYSE\t", "ANALYZE\t", "AND\t", "ANY\t",
                "ARE\t \t", "ARRAY\t", "ARRAY_AGG\t \t", "ARRAY_MAX_CARDINALITY\t \t", "AS\t", "ASC\t",
                "ASENSITIVE\t \t", "ASSERTION\t", "ASSIGNMENT\t", "ASYMMETRIC\t", "AT\t", "ATOMIC\t \t", "ATTRIBUTE\t",
                "ATTRIBUTES\t \t", "AUTHORIZATION\t", "AVG\t \t", "BACKWARD\t", "BASE64\t \t", "BEFORE\t", "BEGIN\t",
                "BEGIN_FRAME\t \t", "BEGIN_PARTITION\t \t", "BERNOULLI\t \t", "BETWEEN\t", "BIGINT\t", "BINARY\t",
                "BIT\t", "BIT_LENGTH\t \t \t \t", "BLOB\t \t", "BLOCKED\t \t", "BOM\t \t", "BOOLEAN\t", "BOTH\t",
                "BREADTH\t \t", "BY\t", "C\t \t", "CACHE\t", "CALL\t \t", "CALLED\t", "CARDINALITY\t \t", "CASCADE\t",
                "CASCADED\t", "CASE\t", "CAST\t", "CATALOG\t", "CATALOG_NAME\t \t", "CEIL\t \t", "CEILING\t \t",
                "CHAIN\t", "CHAR\t", "CHARACTER\t", "CHARACTERISTICS\t", "CHARACTERS\t \t", "CHARACTER_LENGTH\t \t",
                "CHARACTER_SET_CATALOG\t \t", "CHARACTER_SET_NAME\t \t", "CHARACTER_SET_SCHEMA\t \t",
                "CHAR_LENGTH\t \t", "CHECK\t", "CHECKPOINT\t", "CLASS\t", "CLASS_ORIGIN\t \t", "CLOB\t \t", "CLOSE\t",
                "CLUSTER\t", "COALESCE\t", "COBOL\t \t", "COLLATE\t", "COLLATION\t", "COLLATION_CATALOG\t \t",
                "COLLATION_NAME\t \t", "COLLATION_SCHEMA\t \t", "COLLECT\t \t", "COLUMN\t", "COLUMNS\t \t",
                "COLUMN_NAME\t \t", "COMMAND_FUNCTION\t \t", "COMMAND_FUNCTION_CODE\t \t", "COMMENT\t", "COMMENTS\t",
                "COMMIT\t", "COMMITTED\t", "CONCURRENTLY\t", "CONDITION\t \t", "CONDITION_NUMBER\t \t",
                "CONFIGURATION\t", "CONFLICT\t", "CONNECT\t \t", "CONNECTION\t", "CONNECTION_NAME\t \t", "CONSTRAINT\t",
                "CONSTRAINTS\t", "CONSTRAINT_CATALOG\t \t", "CONSTRAINT_NAME\t \t", "CONSTRAINT_SCHEMA\t \t",
                "CONSTRUCTOR\t \t", "CONTAINS\t \t", "CONTENT\t", "CONTINUE\t", "CONTROL\t \t", "CONVERSION\t",
                "CONVERT\t \t", "COPY\t", "CORR\t \t", "CORRESPONDING\t \t", "COST\t", "COUNT\t \t", "COVAR_POP\t \t",
                "COVAR_SAMP\t \t", "CREATE\t", "CROSS\t", "CSV\t", "CUBE\t", "CUME_DIST\t \t", "CURRENT\t",
                "CURRENT_CATALOG\t", "CURRENT_DATE\t", "CURRENT_DEFAULT_TRANSFORM_GROUP\t \t", "CURRENT_PATH\t \t",
                "CURRENT_ROLE\t", "CURRENT_ROW\t \t", "CURRENT_SCHEMA\t", "CURRENT_TIME\t", "CURRENT_TIMESTAMP\t",
                "CURRENT_TRANSFORM_GROUP_FOR_TYPE\t \t", "CURRENT_USER\t", "CURSOR\t", "CURSOR_NAME\t \t", "CYCLE\t",
                "DATA\t", "DATABASE\t", "DATALINK\t \t", "DATE\t \t", "DATETIME_INTERVAL_CODE\t \t",
                "DATETIME_INTERVAL_PRECISION\t \t", "DAY\t", "DB\t \t", "DEALLOCATE\t", "DEC\t", "DECIMAL\t",
                "DECLARE\t", "DEFAULT\t", "DEFAULTS\t", "DEFERRABLE\t", "DEFERRED\t", "DEFINED\t \t", "DEFINER\t",
                "DEGREE\t \t", "DELETE\t", "DELIMITER\t", "DELIMITERS\t", "DENSE_RANK\t \t", "DEPENDS\t", "DEPTH\t \t",
                "DEREF\t \t", "DERIVED\t \t", "DESC\t", "DESCRIBE\t \t", "DESCRIPTOR\t \t", "DETERMINISTIC\t \t",
                "DIAGNOSTICS\t \t", "DICTIONARY\t", "DISABLE\t", "DISCARD\t", "DISCONNECT\t \t", "DISPATCH\t \t",
                "DISTINCT\t", "DLNEWCOPY\t \t", "DLPREVIOUSCOPY\t \t", "DLURLCOMPLETE\t \t", "DLURLCOMPLETEONLY\t \t",
                "DLURLCOMPLETEWRITE\t \t", "DLURLPATH\t \t", "DLURLPATHONLY\t \t", "DLURLPATHWRITE\t \t",
                "DLURLSCHEME\t \t", "DLURLSERVER\t \t", "DLVALUE\t \t", "DO\t", "DOCUMENT\t", "DOMAIN\t", "DOUBLE\t",
                "DROP\t", "DYNAMIC\t \t", "DYNAMIC_FUNCTION\t \t", "DYNAMIC_FUNCTION_CODE\t \t", "EACH\t",
                "ELEMENT\t \t", "ELSE\t", "EMPTY\t \t", "ENABLE\t", "ENCODING\t", "ENCRYPTED\t", "END\t", "END",
                "END_FRAME\t \t", "END_PARTITION\t \t", "ENFORCED\t \t", "ENUM\t", "EQUALS\t \t", "ESCAPE\t", "EVENT\t",
                "EVERY\t \t", "EXCEPT\t", "EXCEPTION\t \t \t \t", "EXCLUDE\t", "EXCLUDING\t", "EXCLUSIVE\t",
                "EXEC\t \t", "EXECUTE\t", "EXISTS\t", "EXP\t \t", "EXPLAIN\t", "EXPRESSION\t \t", "EXTENSION\t",
                "EXTERNAL\t", "EXTRACT\t", "FALSE\t", "FAMILY\t", "FETCH\t", "FILE\t \t", "FILTER\t", "FINAL\t \t",
                "FIRST\t", "FIRST_VALUE\t \t", "FLAG\t \t", "FLOAT\t", "FLOOR\t \t", "FOLLOWING\t", "FOR\t", "FORCE\t",
                "FOREIGN\t", "FORTRAN\t \t", "FORWARD\t", "FOUND\t \t", "FRAME_ROW\t \t", "FREE\t \t", "FREEZE\t",
                "FROM\t", "FS\t \t", "FULL\t", "FUNCTION\t", "FUNCTIONS\t", "FUSION\t \t", "G\t \t", "GENERAL\t \t",
                "GENERATED\t \t", "GET\t \t", "GLOBAL\t", "GO\t \t", "GOTO\t \t", "GRANT\t", "GRANTED\t", "GREATEST\t",
                "GROUP\t", "GROUPING\t", "GROUPS\t \t", "HANDLER\t", "HAVING\t", "HEADER\t", "HEX\t \t",
                "HIERARCHY\t \t", "HOLD\t", "HOUR\t", "ID\t \t", "IDENTITY\t", "IF\t", "IGNORE\t \t", "ILIKE\t",
                "IMMEDIATE\t", "IMMEDIATELY\t \t", "IMMUTABLE\t", "IMPLEMENTATION\t \t", "IMPLICIT\t", "IMPORT\t",
                "IN\t", "INCLUDING\t", "INCREMENT\t", "INDENT\t \t", "INDEX\t", "INDEXES\t", "INDICATOR\t \t",
                "INHERIT\t", "INHERITS\t", "INITIALLY\t", "INLINE\t", "INNER\t", "INOUT\t", "INPUT\t", "INSENSITIVE\t",
                "INSERT\t", "INSTANCE\t \t", "INSTANTIABLE\t \t", "INSTEAD\t", "INT\t", "INTEGER\t", "INTEGRITY\t \t",
                "INTERSECT\t", "INTERSECTION\t \t", "INTERVAL\t", "INTO\t", "INVOKER\t", "IS\t", "ISNULL\t",
                "ISOLATION\t", "JOIN\t", "K\t \t", "KEY\t", "KEY_MEMBER\t \t", "KEY_TYPE\t \t", "LABEL\t", "LAG\t \t",
                "LANGUAGE\t", "LARGE\t", "LAST\t", "LAST_VALUE\t \t", "LATERAL\t", "LEAD\t \t", "LEADING\t",
                "LEAKPROOF\t", "LEAST\t", "LEFT\t", "LENGTH\t \t", "LEVEL\t", "LIBRARY\t \t", "LIKE\t",
                "LIKE_REGEX\t \t", "LIMIT\t", "LINK\t \t", "LISTEN\t", "LN\t \t", "LOAD\t", "LOCAL\t", "LOCALTIME\t",
                "LOCALTIMESTAMP\t", "LOCATION\t", "LOCATOR\t \t", "LOCK\t", "LOCKED\t", "LOGGED\t", "LOWER\t \t",
                "M\t \t", "MAP\t \t", "MAPPING\t", "MATCH\t", "MATCHED\t \t", "MATERIALIZED\t", "MAX\t \t",
                "MAXVALUE\t", "MAX_CARDINALITY\t \t \t", "MEMBER\t \t", "MERGE\t \t", "MESSAGE_LENGTH\t \t",
                "MESSAGE_OCTET_LENGTH\t \t", "MESSAGE_TEXT\t \t", "METHOD\t", "MIN\t \t", "MINUTE\t", "MINVALUE\t",
                "MOD\t \t", "MODE\t", "MODIFIES\t \t", "MODULE\t \t", "MONTH\t", "MORE\t \t", "MOVE\t", "MULTISET\t \t",
                "MUMPS\t \t", "NAME\t", "NAMES\t", "NAMESPACE\t \t", "NATIONAL\t", "NATURAL\t", "NCHAR\t", "NCLOB\t \t",
                "NESTING\t \t", "NEW\t \t", "NEXT\t", "NFC\t \t", "NFD\t \t", "NFKC\t \t", "NFKD\t \t", "NIL\t \t",
                "NO\t", "NONE\t", "NORMALIZE\t \t", "NORMALIZED\t \t", "NOT\t", "NOTHING\t", "NOTIFY\t", "NOTNULL\t",
                "NOWAIT\t", "NTH_VALUE\t \t", "NTILE\t \t", "NULL\t", "NULLABLE\t \t", "NULLIF\t", "NULLS\t",
                "NUMBER\t \t", "NUMERIC\t", "OBJECT\t", "OCCURRENCES_REGEX\t \t", "OCTETS\t \t", "OCTET_LENGTH\t \t",
                "OF\t", "OFF\t", "OFFSET\t", "OIDS\t", "OLD\t \t", "ON\t", "ONLY\t", "OPEN\t \t", "OPERATOR\t",
                "OPTION\t", "OPTIONS\t", "OR\t", "ORDER\t", "ORDERING\t \t", "ORDINALITY\t", "OTHERS\t \t", "OUT\t",
                "OUTER\t", "OUTPUT\t \t", "OVER\t", "OVERLAPS\t", "OVERLAY\t", "OVERRIDING\t \t", "OWNED\t", "OWNER\t",
                "P\t \t", "PAD\t \t", "PARALLEL\t", "PARAMETER\t \t", "PARAMETER_MODE\t \t", "PARAMETER_NAME\t \t",
                "PARAMETER_ORDINAL_POSITION\t \t", "PARAMETER_SPECIFIC_CATALOG\t \t", "PARAMETER_SPECIFIC_NAME\t \t",
                "PARAMETER_SPECIFIC_SCHEMA\t \t", "PARSER\t", "PARTIAL\t", "PARTITION\t", "PASCAL\t \t", "PASSING\t",
                "PASSTHROUGH\t \t", "PASSWORD\t", "PATH\t \t", "PERCENT\t \t", "PERCENTILE_CONT\t \t",
                "PERCENTILE_DISC\t \t", "PERCENT_RANK\t \t", "PERIOD\t \t", "PERMISSION\t \t", "PLACING\t", "PLANS\t",
                "PLI\t \t", "POLICY\t", "PORTION\t \t", "POSITION\t", "POSITION_REGEX\t \t", "POWER\t \t",
                "PRECEDES\t \t", "PRECEDING\t", "PRECISION\t", "PREPARE\t", "PREPARED\t", "PRESERVE\t", "PRIMARY\t",
                "PRIOR\t", "PRIVILEGES\t", "PROCEDURAL\t", "PROCEDURE\t", "PROGRAM\t", "PUBLIC\t \t", "QUOTE\t",
                "RANGE\t", "RANK\t \t", "READ\t", "READS\t \t", "REAL\t", "REASSIGN\t", "RECHECK\t", "RECOVERY\t \t",
                "RECURSIVE\t", "REF\t", "REFERENCES\t", "REFERENCING\t \t", "REFRESH\t", "REGR_AVGX\t \t",
                "REGR_AVGY\t \t", "REGR_COUNT\t \t", "REGR_INTERCEPT\t \t", "REGR_R2\t \t", "REGR_SLOPE\t \t",
                "REGR_SXX\t \t", "REGR_SXY\t \t", "REGR_SYY\t \t", "REINDEX\t", "RELATIVE\t", "RELEASE\t", "RENAME\t",
                "REPEATABLE\t", "REPLACE\t", "REPLICA\t", "REQUIRING\t \t", "RESET\t", "RESPECT\t \t", "RESTART\t",
                "RESTORE\t \t", "RESTRICT\t", "RESULT\t \t", "RETURN\t \t", "RETURNED_CARDINALITY\t \t",
                "RETURNED_LENGTH\t \t", "RETURNED_OCTET_LENGTH\t \t", "RETURNED_SQLSTATE\t \t", "RETURNING\t",
                "RETURNS\t", "REVOKE\t", "RIGHT\t", "ROLE\t", "ROLLBACK\t", "ROLLUP\t", "ROUTINE\t \t",
                "ROUTINE_CATALOG\t \t", "ROUTINE_NAME\t \t", "ROUTINE_SCHEMA\t \t", "ROW\t", "ROWS\t", "ROW_COUNT\t \t",
                "ROW_NUMBER\t \t", "RULE\t", "SAVEPOINT\t", "SCALE\t \t", "SCHEMA\t", "SCHEMA_NAME\t \t", "SCOPE\t \t",
                "SCOPE_CATALOG\t \t", "SCOPE_NAME\t \t", "SCOPE_SCHEMA\t \t", "SCROLL\t", "SEARCH\t", "SECOND\t",
                "SECTION\t \t", "SECURITY\t", "SELECT\t", "SELECTIVE\t \t", "SELF\t \t", "SENSITIVE\t \t", "SEQUENCE\t",
                "SEQUENCES\t", "SERIALIZABLE\t", "SERVER\t", "SERVER_NAME\t \t", "SESSION\t", "SESSION_USER\t", "SET\t",
                "SETOF\t", "SETS\t", "SHARE\t", "SHOW\t", "SIMILAR\t", "SIMPLE\t", "SIZE\t \t", "SKIP\t", "SMALLINT\t",
                "SNAPSHOT\t", "SOME\t", "SOURCE\t \t", "SPACE\t \t", "SPECIFIC\t \t", "SPECIFICTYPE\t \t",
                "SPECIFIC_NAME\t \t", "SQL\t", "SQLCODE\t \t \t \t", "SQLERROR\t \t \t \t", "SQLEXCEPTION\t \t",
                "SQLSTATE\t \t", "SQLWARNING\t \t", "SQRT\t \t", "STABLE\t", "STANDALONE\t", "START\t", "STATE\t \t",
                "STATEMENT\t", "STATIC\t \t", "STATISTICS\t", "STDDEV_POP\t \t", "STDDEV_SAMP\t \t", "STDIN\t",
                "STDOUT\t", "STORAGE\t", "STRICT\t", "STRIP\t", "STRUCTURE\t \t", "STYLE\t \t", "SUBCLASS_ORIGIN\t \t",
                "SUBMULTISET\t \t", "SUBSTRING\t", "SUBSTRING_REGEX\t \t", "SUCCEEDS\t \t", "SUM\t \t", "SYMMETRIC\t",
                "SYSID\t", "SYSTEM\t", "SYSTEM_TIME\t \t", "SYSTEM_USER\t \t", "T\t \t", "TABLE\t", "TABLES\t",
                "TABLESAMPLE\t", "TABLESPACE\t", "TABLE_NAME\t \t", "TEMP\t", "TEMPLATE\t", "TEMPORARY\t", "TEXT\t",
                "THEN\t", "TIES\t \t", "TIME\t", "TIMESTAMP\t", "TIMEZONE_HOUR\t \t", "TIMEZONE_MINUTE\t \t", "TO\t",
                "TOKEN\t \t", "TOP_LEVEL_COUNT\t \t", "TRAILING\t", "TRANSACTION\t", "TRANSACTIONS_COMMITTED\t \t",
                "TRANSACTIONS_ROLLED_BACK\t \t", "TRANSACTION_ACTIVE\t \t", "TRANSFORM\t", "TRANSFORMS\t \t",
                "TRANSLATE\t \t", "TRANSLATE_REGEX\t \t", "TRANSLATION\t \t", "TREAT\t", "TRIGGER\t",
                "TRIGGER_CATALOG\t \t", "TRIGGER_NAME\t \t", "TRIGGER_SCHEMA\t \t", "TRIM\t", "TRIM_ARRAY\t \t",
                "TRUE\t", "TRUNCATE\t", "TRUSTED\t", "TYPE\t", "TYPES\t", "UESCAPE\t \t", "UNBOUNDED\t",
                "UNCOMMITTED\t", "UNDER\t \t", "UNENCRYPTED\t", "UNION\t", "UNIQUE\t", "UNKNOWN\t", "UNLINK\t \t",
                "UNLISTEN\t", "UNLOGGED\t", "UNNAMED\t \t", "UNNEST\t \t", "UNTIL\t", "UNTYPED\t \t", "UPDATE\t",
                "UPPER\t \t", "URI\t \t", "USAGE\t \t", "USER\t", "USER_DEFINED_TYPE_CATALOG\t \t",
                "USER_DEFINED_TYPE_CODE\t \t", "USER_DEFINED_TYPE_NAME\t \t", "USER_DEFINED_TYPE_SCHEMA\t \t",
                "USING\t", "VACUUM\t", "VALID\t", "VALIDATE\t", "VALIDATOR\t", "VALUE\t", "VALUES\t", "VALUE_OF\t \t",
                "VARBINARY\t \t", "VARCHAR\t", "VARIADIC\t", "VARYING\t", "VAR_POP\t \t", "VAR_SAMP\t \t", "VERBOSE\t",
                "VERSION\t", "VERSIONING\t \t", "VIEW\t", "VIEWS\t", "VOLATILE\t", "WHEN\t", "WHENEVER\t \t", "WHERE\t",
                "WHITESPACE\t", "WIDTH_BUCKET\t \t", "WINDOW\t", "WITH\t", "WITHIN\t", "WITHOUT\t", "WORK\t",
                "WRAPPER\t", "WRITE\t", "XML\t", "XMLAGG\t \t", "XMLATTRIBUTES\t", "XMLBINARY\t \t", "XMLCAST\t \t",
                "XMLCOMMENT\t \t", "XMLCONCAT\t", "XMLDECLARATION\t \t", "XMLDOCUMENT\t \t", "XMLELEMENT\t",
                "XMLEXISTS\t", "XMLFOREST\t", "XMLITERATE\t \t", "XMLNAMESPACES\t \t", "XMLPARSE\t", "XMLPI\t",
                "XMLQUERY\t \t", "XMLROOT\t", "XMLSCHEMA\t \t", "XMLSERIALIZE\t", "XMLTABLE\t \t", "XMLTEXT\t \t",
                "XMLVALIDATE\t \t", "YEAR\t", "YES\t", "ZONE\t", "Prev\t", "History ", "sub_id ", "trans_id ",
                "form_id ", "int_id ", "vee_id ", "ev_id ", "prot_id ", "err_id ", "site_id ", "st_id ", "host_id ",
                "mv_id ", "user_id ", "role_id ", "ext_id ", "dde_id ", "nt_id ", "rec_id ", "nt_seq ", "sea_id ",
                "form_seq ", "rpt_id ", "fld_id ", "conf_id ", "map_id ", "dp_id ", "ss_id ", "Submit"};
    }

}
