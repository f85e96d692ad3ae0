/*
 * Builds the host, study and admin menus as JSONArray lists, each entry made by General.menu from
 * a title, a description, a numeric id and an icon resource. An entry is appended only when
 * Info.rightGranted confirms a right in the host, study or admin rights list, and many entries
 * also require the App_ID integer resource to equal 1. getStudyMenuArray reads a "prot_man" flag
 * from the config object and hands its last group of entries to addMenu. The bHost flag is shared
 * state: getHostMenuArray sets it and nothing clears it, so once it has run, later bEligible
 * checks in the study menu read the host rights list.
 */
package com.quadetec.datatrakdirect.models;

import android.content.Context;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each builder returns a fresh array, so an instance can be asked for several menus, subject to
 * the bHost ordering described on that field.
 */
public class StudyMenu {

    /**
     * Source of the rights lists and of the user email used by every eligibility check.
     */
    private final Info info;
    /**
     * Read only by getStudyMenuArray, which calls length() on it, so it must not be null when the
     * study menu is built.
     */
    private final JSONObject config;
    private final Context mContext;
    /**
     * Switches bEligible between the host list (true) and the study list (false); it is set only
     * in getHostMenuArray and stays true for the rest of this instance's life.
     */
    private boolean bHost = false;
    /**
     * The initial false is always replaced in the constructor, so after construction this reflects
     * App_ID alone.
     */
    private boolean bTrialKit = false;

    /**
     * App_ID is read once here; addMenu and getAdminMenu read the same resource again into bHK,
     * which therefore always equals bTrialKit.
     */
    public StudyMenu(Context context, Info info, JSONObject config) {
        this.info = info;
        this.config = config;
        this.mContext = context;
        // For example, an App_ID resource of 1 gives true and any other value gives false, which
        // hides every entry that is gated on bTrialKit.
        this.bTrialKit = this.mContext.getResources().getInteger(R.integer.App_ID) == 1;
    }

    /**
     * Resolves a string resource through the context, so titles and descriptions follow the app's
     * resource lookup.
     */
    private String getString(int id) {
        return this.mContext.getString(id);
    }

    /**
     * Host entries carry ids 201 to 208 in array order, and these do not overlap with the study or
     * admin ids. Calling this sets bHost, which changes how bEligible behaves in any later
     * getStudyMenuArray call on the same object.
     */
    public JSONArray getHostMenuArray() {

        // Must be set before the first bEligible call below, otherwise these host checks would
        // read the study rights list.
        bHost = true;

        JSONArray menuArray = new JSONArray();

        // bEligible passes level 1, so this asks whether right 4 at level 1 is in the host rights
        // list.
        if (bEligible(4)) {                    // Host Role Based Security

            menuArray.put(
                    General.menu(
                            getString(R.string.host_role_based_security),
                            getString(R.string.host_role_based_security_desc),
                            201,
                            R.drawable.rbs_new
                    )
            );
        }

        if (bEligible(12)) {                   // Host User Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.host_user_manager),
                            getString(R.string.host_user_manager_desc),
                            202,
                            R.drawable.usermanager_new
                    )
            );
        }

        if (bEligible(11)) {                   // Host Site Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.site_manager),
                            getString(R.string.site_manager_desc),
                            203,
                            R.drawable.sitemanager_new
                    )
            );
        }

        if (bEligible(13)) {                   // Host Study Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.study_manager),
                            getString(R.string.study_manager_desc),
                            204,
                            R.drawable.studymanager_new
                    )
            );
        }

        // Form Manager needs both the host right and an App_ID of 1; on other apps it is left out
        // even when the right is held.
        if (bEligible(6) && bTrialKit) {       // Host Form Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.host_form_manager),
                            getString(R.string.host_form_manager_desc),
                            205,
                            R.drawable.formbuilder_new
                    )
            );
        }

        // Right 97 also gates the User Sign In Audit entry further down, so these two entries are
        // either both present or both absent.
        if (bEligible(97) && bTrialKit) {    // Reporting Objects

            menuArray.put(
                    General.menu(
                            getString(R.string.reporting_objects),
                            getString(R.string.reporting_objects_conf),
                            206,
                            R.drawable.versiondiff
                    )
            );
        }

        // Right 100 at level 1 plus App_ID 1 gives id 207.
        if (bEligible(100) && bTrialKit) {      // Device Dictionary

            menuArray.put(
                    General.menu(
                            getString(R.string.device_dictionary),
                            getString(R.string.device_dictionary_conf),
                            207,
                            R.drawable.devicedictionary
                    )
            );
        }

        // Same test as Reporting Objects, so a user who sees one of them also sees the other.
        if (bEligible(97) && bTrialKit) {   // User Sign In Audit

            menuArray.put(
                    General.menu(
                            getString(R.string.user_signin_audit),
                            getString(R.string.user_signin_audit_desc),
                            208,
                            R.drawable.sireport
                    )
            );
        }

        // When no test passes, the result is an empty array rather than null.
        return menuArray;
    }

    /**
     * Checks a right at level 1; the list chosen depends on bHost, so the same number can mean a
     * host right or a study right depending on which builder ran first.
     */
    private boolean bEligible(@SuppressWarnings("SameParameterValue") int right) {
        return this.info.rightGranted(right, 1, bHost ? info.host_rights_list : info.study_rights_list);
    }

    //--------------------------------------------------------------------------

    private boolean bEligibleSeq(@SuppressWarnings("SameParameterValue") int seq) {
        // Checks right 14 with a varying second argument, always in the study list, so bHost has
        // no effect here; for example bEligibleSeq(30) is rightGranted(14, 30, study_rights_list).
        return this.info.rightGranted(14, seq, info.study_rights_list);
    }

    /**
     * Entries come out in the order of the checks, not by id: for example Informed Consent (id 22)
     * follows Workflows (id 4). The bEligible checks here and in addMenu read the host list if
     * getHostMenuArray has already run on this instance.
     */
    public JSONArray getStudyMenuArray() {

        JSONArray menuArray = new JSONArray();

        // Stored in a variable but used only by the next test.
        boolean bSetup = bEligibleSeq(20);                          // Setup
        if (bSetup && bTrialKit) {                                  // Study Configuration

            menuArray.put(
                    General.menu(
                            getString(R.string.study_func_conf),
                            getString(R.string.study_func_conf_desc),
                            1,
                            R.drawable.studyconfiguration_new
                    )
            );
        }

        // Role Based Security needs only right 14 at level 30, with no App_ID condition.
        if (bEligibleSeq(30)) {               // Role Based Security

            menuArray.put(
                    General.menu(
                            getString(R.string.study_role_based_security),
                            getString(R.string.study_role_based_security_desc),
                            2,
                            R.drawable.rbs_new
                    )
            );
        }

        // Site User Manager, like Role Based Security, shows on any App_ID.
        if (bEligibleSeq(40)) {                 // Site User Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.siteuser_manager),
                            getString(R.string.siteuser_manager_desc),
                            3,
                            R.drawable.usermanager_new
                    )
            );
        }

        if (bEligibleSeq(50) && bTrialKit) {         // Workflows

            menuArray.put(
                    General.menu(
                            getString(R.string.study_workflow),
                            getString(R.string.study_workflow_desc),
                            4,
                            R.drawable.workflow_new
                    )
            );
        }

        // Calls rightGranted directly on the study list with level 10, so unlike bEligible this
        // check ignores bHost.
        if (info.rightGranted(105, 10, info.study_rights_list)
                && bTrialKit) {        // Informed Consent

            menuArray.put(
                    General.menu(
                            getString(R.string.informed_consent),
                            getString(R.string.informed_consent_desc),
                            22,
                            R.drawable.consent
                    )
            );
        }

        if (bEligibleSeq(60) && bTrialKit) {         // Query Management

            menuArray.put(
                    General.menu(
                            getString(R.string.query_management),
                            getString(R.string.query_management_desc),
                            5,
                            R.drawable.query_new
                    )
            );
        }

        // Starts as true so that an empty config leaves Version Control gated only by rights and
        // App_ID.
        boolean bWeb = true;                                                // Enable Web Features

        // With an empty config, such as new JSONObject(), this block is skipped; with any key
        // present, the flag is taken from "prot_man" instead.
        if (config.length() > 0) {

            // Whatever General.getBooleanFromObject returns for "prot_man" replaces the default,
            // even when the config holds only other keys.
            bWeb = General.getBooleanFromObject(config, "prot_man");

        }

        // Version Control needs three conditions: right 14 at level 70, the web flag, and App_ID
        // 1.
        if (bEligibleSeq(70) && bWeb && bTrialKit) {          // Version Control

            menuArray.put(
                    General.menu(
                            getString(R.string.version_control),
                            getString(R.string.version_control_desc),
                            8,
                            R.drawable.version_new
                    )
            );
        }

        // Right 6 through bEligible gates two entries, each with its own extra condition.
        if (bEligible(6)) {

            // External Variables additionally needs App_ID 1.
            if (bTrialKit) {                    //External Variables (web feature)

                menuArray.put(
                        General.menu(
                                getString(R.string.external_variables),
                                getString(R.string.external_variables_desc),
                                6,
                                R.drawable.externals_new
                        )
                );
            }


            // Form Builder does not depend on App_ID; it needs right 6 and an email containing the
            // given domain text in any letter case. userEmail must not be null, because
            // toLowerCase is called on it.
            if (info.userEmail.toLowerCase().contains("@vendor.example")) { //Super Form Builder (internal users only)

                menuArray.put(
                        General.menu(
                                getString(R.string.study_form_builder),
                                getString(R.string.study_form_builder_desc),
                                7,
                                R.drawable.formbuilder_new
                        )
                );

            }
        }

        // Randomization checks right 24 through bEligible, while the ePRO notification entry in
        // addMenu checks the same right directly on the study list; the two tests agree only while
        // bHost is false.
        if (bEligible(24) && bTrialKit) {

            menuArray.put(
                    General.menu(
                            getString(R.string.randomization),
                            getString(R.string.randomization_desc),
                            9,
                            R.drawable.randomization_new
                    )
            );
        }

        // addMenu appends to this same array, so its entries always follow the ones added above.
        addMenu(menuArray, info);

        return menuArray;
    }

    //--------------------------------------------------------------------------

    private void addMenu(JSONArray menuArray, Info info) {
        // Users
        if (bEligible(15) && bTrialKit) {     // Scheduled Visits

            // Right 15 with App_ID 1 adds four entries at once, with ids 10, 11, 12 and 18.
            menuArray.put(
                    General.menu(
                            getString(R.string.sch_visit),
                            getString(R.string.sch_visit_desc),
                            10,
                            R.drawable.schvisits_new
                    )
            );
            menuArray.put(
                    General.menu(
                            getString(R.string.unsch_visit),
                            getString(R.string.unsch_visit_desc),
                            11,
                            R.drawable.unschvisits
                    )
            );
            menuArray.put(
                    General.menu(
                            getString(R.string.ediary),
                            getString(R.string.ediary_desc),
                            12,
                            R.drawable.ic_diary
                    )
            );
            menuArray.put(
                    General.menu(
                            getString(R.string.rebuild_missed_visits),
                            getString(R.string.rebuild_missed_visits_desc),
                            18,
                            R.drawable.mv
                    )
            );
        }

        // Right 14 at level 1 through bEligible, not through bEligibleSeq; Device Manager and the
        // HealthKit entry below use the same right.
        if (bEligible(14) && bTrialKit) {    // Device Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.device_manager),
                            getString(R.string.device_manager_desc),
                            13,
                            R.drawable.ic_device
                    )
            );
        }

        // Administration
        boolean bHK = mContext.getResources().getInteger(R.integer.App_ID) == 1;

        // bHK comes from the same App_ID test as bTrialKit, so this is gated exactly like the
        // bTrialKit entries.
        if (bEligible(40) && bHK) {        // File Repository

            menuArray.put(
                    General.menu(
                            getString(R.string.file_repository),
                            getString(R.string.file_repository_desc),
                            25,
                            R.drawable.repo
                    )
            );
        }

        // Reads the study list directly, so this entry is unaffected by bHost.
        if (info.rightGranted(24, 1, info.study_rights_list) && bTrialKit) {
            menuArray.put(
                    General.menu(
                            getString(R.string.epro_notification),
                            getString(R.string.epro_notification_desc),
                            14,
                            R.drawable.notify
                    )
            );
        }

        // Wipe Subject needs right 7 at level 58 in the study list, plus App_ID 1.
        if (info.rightGranted(7, 58, info.study_rights_list) && bTrialKit) {
            menuArray.put(
                    General.menu(
                            getString(R.string.wipe_subject),
                            getString(R.string.wipe_subject_desc),
                            19,
                            R.drawable.wipe
                    )
            );
        }

        // User Map right 104 goes through bEligible, so it follows the bHost switch.
        if (bEligible(104) && bTrialKit) { // User Map

            menuArray.put(
                    General.menu(
                            getString(R.string.plot_users),
                            getString(R.string.plot_users_desc),
                            20,
                            R.drawable.usermap
                    )
            );
        }

        // Adjudication needs right 99 at level 30 in the study list and has no App_ID condition,
        // so it can appear on any App_ID.
        if (info.rightGranted(99, 30, info.study_rights_list)) {

            menuArray.put(
                    General.menu(
                            getString(R.string.adjudication),
                            getString(R.string.adjudication_desc),
                            21,
                            R.drawable.gavel
                    )
            );
        }

        // Medical coding configuration: the coding screen's own rights are 81 (20 deletes a
        // configuration).
        if (bEligible(81) && bTrialKit) {

            // The title and description are literal strings, not resources looked up through
            // getString.
            menuArray.put(
                    General.menu(
                            "Medical Coding",
                            "Configure the coding dictionaries, forms and review roles.",
                            24,
                            R.drawable.medicalcoding
                    )
            );
        }

        // Apple HealthKit link, only when App_ID is 1
        if (bEligible(14) && bHK) {

            // Because bHK equals bTrialKit, this test is the same as the one for Device Manager,
            // so the two entries appear together.
            menuArray.put(
                    General.menu(
                            getString(R.string.healthkit_integration),
                            getString(R.string.healthkit_integration_desc),
                            23,
                            R.drawable.healthkit
                    )
            );
        }
    }

    //--------------------------------------------------------------------------

    public JSONArray getAdminMenu() {

        // Every check here uses the admin rights list, through bNeed or directly, so bHost does
        // not affect this menu. Ids start again at 1 and so overlap with the study menu's ids.
        JSONArray menuArray = new JSONArray();

        // bNeed asks for the right at level 1 in the admin rights list.
        if (bNeed(4)) {                                                     // Admin Role Based Security

            menuArray.put(
                    General.menu(
                            getString(R.string.admin_role_based_security),
                            getString(R.string.create_grant_admin_user_roles),
                            1,
                            R.drawable.rbs_new
                    )
            );
        }

        if (bNeed(5)) {                                                   // User Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.user_manager),
                            getString(R.string.add_or_edit_user_info),
                            2,
                            R.drawable.usermanager_new
                    )
            );
        }

        if (bNeed(10)) {                                                   // Host Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.host_manager),
                            getString(R.string.create_and_edit_hosts),
                            3,
                            R.drawable.hostmanagement_new
                    )
            );
        }

        if (bNeed(6)) {                                                   // Form Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.admin_form_manager),
                            getString(R.string.create_and_edit_user_host),
                            4,
                            R.drawable.formbuilder_new
                    )
            );
        }
        // Right 85 gates Therapeutic Areas with id 5.
        if (bNeed(85)) {                                // Therapeutic Areas

            menuArray.put(
                    General.menu(
                            getString(R.string.define_or_edit_therapeutic_areas),
                            getString(R.string.create_and_edit_therapeutic_areas),
                            5,
                            R.drawable.studymanager_new
                    )
            );
        }

        // Recomputed from the same resource as bTrialKit, so the two values always match.
        boolean bHK = mContext.getResources().getInteger(R.integer.App_ID) == 1;

        // Shares right 31 with the Join/Remove block below; with App_ID 1 it adds id 27 ahead of
        // ids 6 and 7.
        if (bNeed(31) && bHK) {                                           // Add Admin Site

            menuArray.put(
                    General.menu(
                            getString(R.string.add_admin_site),
                            getString(R.string.add_admin_site_desc),
                            27,
                            R.drawable.sitemanager_new
                    )
            );
        }

        // Right 31 adds both the join entry (6) and the removal entry (7) on any App_ID.
        if (bNeed(31)) {                                                    // Join Host

            menuArray.put(
                    General.menu(
                            getString(R.string.join_host_or_study),
                            getString(R.string.join_host_or_study_any_rule),
                            6,
                            R.drawable.appadmin_new
                    )
            );

            // Remove Host
            menuArray.put(
                    General.menu(
                            getString(R.string.remove_yourself_from_host_or_study),
                            getString(R.string.remove_yourself_from_host_or_study),
                            7,
                            R.drawable.signout_new
                    )
            );


        }

        // Right 89 adds the billing manager entry, which uses the same string for title and
        // description.
        if (bNeed(89)) {                  // TrialKit Billing Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.trialkit_billing_manager),
                            getString(R.string.trialkit_billing_manager),
                            8,
                            R.drawable.workflow_new
                    )
            );
        }

        // Right 90 adds five entries (ids 9, 10, 11, 12, 17); the Devices by user entry is added
        // under the same right further down, after the server entry.
        if (bNeed(90)) {                      // ePRO E-Mail Manager

            menuArray.put(
                    General.menu(
                            getString(R.string.ePRO_email_Manager),
                            getString(R.string.ePRO_email_Manager),
                            9,
                            R.drawable.regaudit_new
                    )
            );

            menuArray.put(
                    General.menu(
                            getString(R.string.medical_coding_permission),
                            getString(R.string.medical_coding_permission),
                            10,
                            R.drawable.medicalcoding
                    )
            );

            menuArray.put(
                    General.menu(
                            getString(R.string.clean_up_hosts),
                            getString(R.string.clean_up_hosts),
                            11,
                            R.drawable.hostmanagement_new
                    )
            );


            //Prepackaged report
            menuArray.put(
                    General.menu(
                            getString(R.string.register_packaged_report),
                            getString(R.string.developer_register_prepackaged_report),
                            12,
                            R.drawable.versiondiff
                    )
            );

            // Device Manager
            menuArray.put(
                    General.menu(
                            getString(R.string.device_manager),
                            getString(R.string.device_manager_desc),
                            17,
                            R.drawable.ic_device
                    )
            );
        }

        // Checks right 101 at level 10 directly, because bNeed always passes level 1.
        if (info.rightGranted(101, 10, info.admin_rights_list)) {            // Server/Menu

            menuArray.put(
                    General.menu(
                            getString(R.string.server_config_menu),
                            getString(R.string.config_server_table),
                            14,
                            R.drawable.server
                    )
            );
        }

        // A second test of right 90, kept apart so that id 20 lands after the server configuration
        // entry (14) in the array.
        if (bNeed(90)) {                      //Devices by user

            menuArray.put(
                    General.menu(
                            getString(R.string.device_by_user),
                            getString(R.string.display_devices_by_user),
                            20,
                            R.drawable.devicedictionary
                    )
            );
        }

        // Right 2 adds six entries in this block and six more in the API block below, so a user
        // holding it gets twelve.
        if (bNeed(2)){
            menuArray.put(
                    General.menu(
                            getString(R.string.add_or_edit_timezone),
                            getString(R.string.add_or_edit_timezone_GMT),
                            15,
                            R.drawable.timezone
                    )
            );

            menuArray.put(
                    General.menu(
                            getString(R.string.wipe_subject_log),
                            getString(R.string.display_subject_log),
                            13,
                            R.drawable.wipe
                    )
            );

            menuArray.put(
                    General.menu(
                            getString(R.string.display_damaged_ePRO_users),
                            getString(R.string.display_damaged_sign_in_ePRO_users),
                            18,
                            R.drawable.studyforms
                    )
            );

            menuArray.put(
                    General.menu(
                            getString(R.string.study_status_host),
                            getString(R.string.view_study_status_all_hosts),
                            19,
                            R.drawable.hostmanagement_new
                    )
            );
            menuArray.put(
                    General.menu(
                            getString(R.string.help_assistant),
                            getString(R.string.help_assistant_detail),
                            21,
                            R.drawable.ic_help2
                    )
            );

            menuArray.put(
                    General.menu(
                            getString(R.string.send_epro_notifications),
                            getString(R.string.send_epro_notifications_desc),
                            22,
                            R.drawable.notify
                    )
            );
        }

        // User Map here checks right 104 in the admin list, whereas the study menu's User Map uses
        // bEligible.
        if (bNeed(104)){   //User Map
            menuArray.put(
                    General.menu(
                            getString(R.string.plot_users),
                            getString(R.string.plot_users_desc),
                            16,
                            R.drawable.usermap
                    )
            );
        }

        // Same right as the timezone block; the ids are out of order (23, 28, 24, 26, 29, 30)
        // because the array follows the put order.
        if (bNeed(2)) {      // API Configuration
            menuArray.put(
                    General.menu(
                            getString(R.string.api_configuration),
                            getString(R.string.api_controllers_desc),
                            23,
                            R.drawable.api
                    )
            );

            menuArray.put(      //Policy Manager
                    General.menu(
                            getString(R.string.policy_docs),
                            getString(R.string.policy_docs_desc),
                            28,
                            R.drawable.vic_document
                    )
            );

            menuArray.put(      // Language Tools
                    General.menu(
                            getString(R.string.language_tools),
                            getString(R.string.language_tools_desc),
                            24,
                            R.drawable.language
                    )
            );

            menuArray.put(      //Note Manager
                    General.menu(
                            getString(R.string.note_manager),
                            getString(R.string.note_manager_desc),
                            26,
                            R.drawable.notify
                    )
            );

            menuArray.put(
                    General.menu(
                            getString(R.string.view_delete_log),
                            getString(R.string.view_delete_log_desc),
                            29,
                            R.drawable.deletelog
                    )
            );

            menuArray.put(              // User Sign In Audit
                    General.menu(
                            getString(R.string.user_signin_audit),
                            getString(R.string.user_signin_audit_desc),
                            30,
                            R.drawable.sireport
                    )
            );
        }

        // Added with no rights check, so these last two entries appear for every user.
        menuArray.put(              // Send Message
                General.menu(
                        "Send Message",
                        "Send Message to Me",
                        31,
                        R.drawable.ic_sendmail
                )
        );

        // Also unconditional, with literal title and description text.
        menuArray.put(              // View/Remove E-Mail Do Not Send List
                General.menu(
                        "View/Remove E-Mail Do Not Send List",
                        "View the Do Not Send E-Mail and optionally delete emails from that list.",
                        32,
                        R.drawable.sireport
                )
        );

        // Never empty: it always holds at least the two unconditional entries, ids 31 and 32.
        return menuArray;
    }

    /**
     * Like bEligible but fixed to the admin rights list at level 1; for example bNeed(90) is
     * rightGranted(90, 1, admin_rights_list).
     */
    private boolean bNeed(@SuppressWarnings("SameParameterValue") int right) {
        return this.info.rightGranted(right, 1, this.info.admin_rights_list);
    }
}
