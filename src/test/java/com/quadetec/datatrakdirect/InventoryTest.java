/*
 * Drives the inventory menu and the site documents screens as the study administrator, from
 * sign-in through the home screen's left drawer. A @Before step turns both features on for study 1
 * and adds the Play services version key to the app's package metadata, which the barcode detector
 * checks. Each test opens its screen through openInventory, openMenuEntry or openDrawerEntry, sets
 * controls with pick, type and scan, then checks the screen, the newest alert and the records read
 * back. All lookups go through `current`, which turnThePhone replaces, so helpers read it on each
 * call instead of keeping an activity. Private fields such as arrChs, callBack, touchHelper and
 * activityIndicator are reached by reflection.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.barcode.Barcode;
import com.quadetec.datatrakdirect.barcodereader.BarcodeScanView;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.InventoryFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.ActivateSiteFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.AddInventoryFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InvToRandFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryFilterFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryItemFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryLevelsFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryTypeFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.InventoryWorkflowFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.LoadBarcodeFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.ScanInventoryFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu.ScanToPatientFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.sitedocs.EditSDFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.sitedocs.SiteDocFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.CAlert;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The inventory menu (jobs T22-T31) and the site documents (T32), each driven from
 * sign-in through the home screen's left drawer by the study administrator, whose study uses
 * inventory and site documents. A tall screen shows every row at once.
 */
@Config(qualifiers = "w411dp-h2000dp")
public class InventoryTest extends AppTestBase {

    /**
     * Runs before every test, so each starts with inventory and site documents on and the version
     * key present.
     */
    @Before
    public void studyUsesInventoryAndSiteDocuments() throws Exception {
        JSONObject cfg = ws.find("study_configs", "st_id", 1);
        cfg.put("use_inventory", true).put("usesitedoc", true);
        // The Play services version entry that the merged manifest takes from play-services-basement
        // (Robolectric reads the app's manifest alone); the barcode detector checks it.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package info may carry no metadata Bundle, so one is created before the key is
        // written.
        if (pi.applicationInfo.metaData == null) pi.applicationInfo.metaData = new android.os.Bundle();
        pi.applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    // ------------------------------------------------------------------ the way in

    private void signIn() {
        // Every test here signs in as the same administrator.
        signIn("admin@standin.test", "Admin#2026");
    }

    private void openDrawerEntry(String text) {
        // The drawer is built after sign-in, so the entry is polled for before the list is
        // clicked.
        waitFor("the drawer's " + text, () -> drawerRow(text) >= 0);
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        int row = drawerRow(text);
        // The adapter's group view is built on the spot and passed as the clicked view; the row
        // index doubles as the id.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(row, false, null, list), row, row);
        idle();
    }

    private int drawerRow(String text) {
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        // Returns -1 while the drawer list or its adapter does not exist yet, which lets waitFor
        // poll instead of throwing.
        if (list == null || list.getExpandableListAdapter() == null) return -1;
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            if (find(list.getExpandableListAdapter().getGroupView(i, false, null, list), text) != null) return i;
        return -1;
    }

    /** Signs in, opens the drawer's inventory menu and the entry with this text. */
    private <T extends Fragment> T openInventory(int entry, Class<T> screen) {
        // `entry` is a string resource id, resolved against the current activity.
        signIn();
        return openMenuEntry(entry, screen);
    }

    /** Opens the drawer's inventory menu and the entry with this text. */
    private <T extends Fragment> T openMenuEntry(int entry, Class<T> screen) {
        openDrawerEntry(current.getString(R.string.inventory_menu));
        // Waits for the entry's text as well as the menu fragment, so the tap below finds its row.
        waitFor("the inventory menu", () -> fragment() instanceof InventoryFragment && hasText(current.getString(entry)));
        tapText(current.getString(entry));
        waitFor(screen.getSimpleName(), () -> screen.isInstance(fragment()));
        // The cast cannot fail, because the wait above already checked the type with isInstance.
        return screen.cast(fragment());
    }

    // ------------------------------------------------------------------ helpers

    private Fragment fragment() {
        // Reads `current` on each call, so after a rotation it sees the new activity's container.
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private boolean hasText(String text) {
        return find(current.getWindow().getDecorView(), text) != null;
    }

    private boolean hasTextStarting(String prefix) {
        // Prefix match over texts, for rows whose text goes on past a known start.
        for (String s : texts()) if (s.startsWith(prefix)) return true;
        return false;
    }

    /** Taps the row (the nearest clickable parent) showing the text. */
    private void tapText(String text) {
        View v = find(current.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        assertNotNull("no clickable row " + text, v);
        v.performClick();
        idle();
    }


    /** Picks a choice as a user would: opens the drop-down and selects the entry with this value. */
    private void pick(int ddId, int value) {
        CustomDD dd = view(ddId);
        // Choices can arrive after the screen opens, so the wait lasts until one with this value
        // exists.
        waitFor("the choice " + value, () -> position(dd, value) >= 0);
        // The drop-down is opened first as a user would, then its inner Spinner is set to that
        // choice's index.
        dd.performClickSpinner();
        first(dd, Spinner.class).setSelection(position(dd, value));
        idle();
    }

    private static int position(CustomDD dd, int value) {
        // arrChs is the drop-down's private choice array; a null array counts as no choices.
        JSONArray choices = ReflectionHelpers.getField(dd, "arrChs");
        for (int i = 0; choices != null && i < choices.length(); i++)
            if (choices.optJSONObject(i).optInt("value", Integer.MIN_VALUE) == value) return i;
        return -1;
    }

    private CAlert alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans the shown dialogs newest first and returns the most recent CAlert still showing;
        // alerts already closed are skipped.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof CAlert && shown.get(i).isShowing()) return (CAlert) shown.get(i);
        return null;
    }

    private String alertText() {
        CAlert a = alert();
        // With no alert "" comes back, so startsWith and contains checks fail instead of throwing;
        // otherwise title and message are joined as "title: message".
        return a == null ? "" : ((TextView) a.findViewById(R.id.lblTitle)).getText() + ": " + ((TextView) a.findViewById(R.id.lblMsg)).getText();
    }

    /** Closes the alert with its OK button. */
    private void alertOk() {
        CAlert a = alert();
        assertNotNull("no alert", a);
        a.findViewById(R.id.lblOk).performClick();
        idle();
    }

    /** The camera reads the barcode: the scanner on screen hands it to its callback. */
    private void scan(String barcode) {
        BarcodeScanView scanner = first(view(R.id.ll_scanner), BarcodeScanView.class);
        assertNotNull("no scanner on screen", scanner);
        // The scanner's private callBack gets a Barcode carrying only displayValue, so no camera
        // frame is involved.
        BarcodeScanView.BarcodeReceived callBack = ReflectionHelpers.getField(scanner, "callBack");
        Barcode read = new Barcode();
        read.displayValue = barcode;
        callBack.barcodeReceived(read);
        idle();
    }

    /** The checkbox of the inventory row showing the text. */
    private SvCheckBox rowCheck(String text) {
        View v = find(current.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        // Climbs from the text to its row, either the view with id layoutRow or the child directly
        // under the RecyclerView, and takes the row's first SvCheckBox.
        while (v != null && v.getId() != R.id.layoutRow && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            v = (View) v.getParent();
        return first(v, SvCheckBox.class);
    }

    private JSONObject item(int id) {
        return ws.find("inventory_items", "item_id", id);
    }

    // ------------------------------------------------------------------ T22

    @Test
    public void t22_productsOpenTheirDefinitionFormAndResetEmptiesTheInventory() throws Exception {
        // Add New and an existing product both open the definition form, leaving the existing one
        // rebuilds its inventory, and Reset clears the items while keeping the products.
        openInventory(R.string.add_or_edit_inventory, AddInventoryFragment.class);
        waitFor("the products", () -> hasText("Study Drug Kit"));

        click(R.id.lblAddNew);
        waitFor("the definition form", () -> fragment() instanceof FormRenderFragment);
        // Add New passes formID 150, formType 5 and seq "-1"; the product tapped below passes seq
        // "1" instead.
        assertEquals(150, fragment().getArguments().getInt("formID"));
        assertEquals(5, fragment().getArguments().getInt("formType"));
        assertEquals("-1", fragment().getArguments().getString("seq"));
        ((FragmentActivity) current).getSupportFragmentManager().popBackStack();
        waitFor("the products again", () -> fragment() instanceof AddInventoryFragment && hasText("Study Drug Kit"));

        // Editing a product passes it to the form; back from it, the product's inventory is rebuilt.
        tapText("Study Drug Kit");
        waitFor("the product's form", () -> fragment() instanceof FormRenderFragment);
        assertEquals("1", fragment().getArguments().getString("seq"));
        ((FragmentActivity) current).getSupportFragmentManager().popBackStack();
        // The rebuild shows as exactly one POST /inventory/12 with the products list back on
        // screen.
        waitFor("the rebuild", () -> served("POST /inventory/12") == 1 && fragment() instanceof AddInventoryFragment && hasText("Study Drug Kit"));

        click(R.id.lblReset);
        // The first OK confirms the reset; the alert that follows, starting with reset_complete,
        // reports it done.
        alertOk();
        waitFor("the reset", () -> alertText().startsWith(current.getString(R.string.reset_complete)));
        assertEquals(0, ws.table("inventory_items").length());
        assertNotNull(ws.find("inventory_products", "inv_id", 1));
    }

    // ------------------------------------------------------------------ T23

    @Test
    public void t23_itemTypesAreAddedToTheChosenProduct() throws Exception {
        openInventory(R.string.define_item_type, InventoryTypeFragment.class);
        pick(R.id.ddProduct, 1);
        waitFor("the product's types", () -> hasText("1: Active") && hasText("2: Placebo"));

        // Both fields are required.
        type(R.id.txtItemType, "3");
        click(R.id.lblSave);
        assertTrue(alertText().contains(current.getString(R.string.type_description_required)));
        alertOk();
        assertEquals(0, served("POST /inventory/28"));

        type(R.id.txtDesc, "Return kit");
        click(R.id.lblSave);
        waitFor("the new type", () -> hasText("3: Return kit"));
        // Product 1 now has three types: the two listed plus "3: Return kit".
        assertEquals(3, ws.findAll("inventory_types", "inv_id", 1).size());
    }

    @Test
    public void t23_aTypeListErrorTakesTheSpinnerDown() throws Exception {
        // The type list reply for any product is set to an error before the screen opens.
        ws.on("GET", "/inventory/9/{inv}", r -> standin.WebService.error("Types are not available"));
        InventoryTypeFragment screen = openInventory(R.string.define_item_type, InventoryTypeFragment.class);
        pick(R.id.ddProduct, 1);
        waitFor("the error", () -> alertText().startsWith(current.getString(R.string.error_getting_types)));
        // After the error alert the screen's private progress indicator must be closed.
        assertFalse(ReflectionHelpers.<Dialog>getField(screen, "activityIndicator").isShowing());
    }

    // ------------------------------------------------------------------ T24

    @Test
    public void t24_aWorkflowLevelNeedsARoleAndIsAddedLast() throws Exception {
        openInventory(R.string.define_or_edit_product_tracking_workflow, InventoryWorkflowFragment.class);
        pick(R.id.ddProduct, 1);
        waitFor("the workflow", () -> hasText("1: Central depot") && hasTextStarting("2: Site pharmacy"));

        // A description without a role raises provide_role_for_workflow_level and sends nothing to
        // POST /inventory/2.
        type(R.id.txtDesc, "Returns");
        click(R.id.lblSave);
        assertTrue(alertText().contains(current.getString(R.string.provide_role_for_workflow_level)));
        alertOk();
        assertEquals(0, served("POST /inventory/2"));

        pick(R.id.ddRole, 3);
        click(R.id.lblSave);
        waitFor("the new level", () -> hasText("3: Returns"));
        JSONObject saved = ws.find("inventory_workflows", "wf_desc", "Returns");
        // The new level follows the two existing ones, so wf_seq is 3; its role is the 3 picked.
        assertEquals(3, saved.getInt("wf_seq"));
        assertEquals(3, saved.getInt("wf_role_id"));
    }

    // Fault: InventoryWorkflowFragment, a refused sequence post never lowered the count of posts
    // still waiting, so the table was never rebuilt and the check ran every 500 ms for good.
    @Test
    public void t24_aRefusedSequenceStillRebuildsTheTable() throws Exception {
        openInventory(R.string.define_or_edit_product_tracking_workflow, InventoryWorkflowFragment.class);
        pick(R.id.ddProduct, 1);
        waitFor("the workflow", () -> hasText("1: Central depot") && hasTextStarting("2: Site pharmacy"));
        // Another user removes the central depot's level meanwhile, so its new place is refused.
        ws.remove("inventory_workflows", "wf_desc", "Central depot");
        RecyclerView table = first(view(R.id.ll_table), RecyclerView.class);
        dragFirstRowDown(table);
        waitFor("the refusal", () -> alertText().contains("No such workflow level"));
        // A rebuild replaces the table's RecyclerView, so the wait compares instances with the one
        // captured before the drag; afterwards Site pharmacy is first.
        waitFor("the rebuilt table", () -> first(view(R.id.ll_table), RecyclerView.class) != table);
        assertTrue(hasTextStarting("1: Site pharmacy"));
    }

    /** Drags the table's first row below the second: a long press, then the move and the drop as the touch helper reports them. */
    private void dragFirstRowDown(RecyclerView table) {
        ((CardViewHolder) table.findViewHolderForAdapterPosition(0)).row.performLongClick();
        // The long press starts the drag; the wait lets the second row's holder lay out before it
        // serves as the move target.
        waitFor("the rows laid out again", () -> table.findViewHolderForAdapterPosition(1) != null);
        // ItemTouchHelper's private mCallback is reached through the fragment's touchHelper, and
        // onMove then clearView are called in the order the helper calls them during a drag and on
        // the drop.
        ItemTouchHelper.Callback helper = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment(), "touchHelper"), "mCallback");
        // The top holder is captured once so onMove and clearView receive the same holder.
        RecyclerView.ViewHolder top = table.findViewHolderForAdapterPosition(0);
        helper.onMove(table, top, table.findViewHolderForAdapterPosition(1));
        helper.clearView(table, top);
        idle();
    }

    // ------------------------------------------------------------------ T25

    @Test
    public void t25_aProductIsLinkedToARandomizationField() throws Exception {
        // Randomization 1 of study 1 is added so ddRand has a choice to pick.
        ws.table("randomizations").put(new JSONObject().put("rand_id", 1).put("st_id", 1).put("rand_name", "Treatment arm"));
        openInventory(R.string.inv_to_rand, InvToRandFragment.class);
        waitFor("the link", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);

        // Randomization and form are picked but no field, so Save raises field_required and
        // nothing goes to POST /inventory/30.
        pick(R.id.ddRand, 1);
        pick(R.id.ddForm, 102);
        click(R.id.lblSave);
        assertTrue(alertText().startsWith(current.getString(R.string.field_required)));
        alertOk();
        assertEquals(0, served("POST /inventory/30"));

        pick(R.id.ddField, 21);
        click(R.id.lblSave);
        // The wait needs rand_field 21 on product 1 and the newest dialog closed.
        waitFor("the saved link", () -> ws.find("inventory_products", "inv_id", 1).optInt("rand_field") == 21 && !ShadowDialog.getLatestDialog().isShowing());

        // Opened again, the saved field is chosen.
        ((FragmentActivity) current).getSupportFragmentManager().popBackStack();
        waitFor("the menu", () -> fragment() instanceof InventoryFragment);
        tapText(current.getString(R.string.inv_to_rand));
        // Reopening reads the stored link back: ddField's current value is 21.
        waitFor("the saved field", () -> fragment() instanceof InvToRandFragment && ((CustomDD) view(R.id.ddField)).getCurrentValue() == 21);
    }

    // ------------------------------------------------------------------ T26

    @Test
    public void t26_aTapActivatesTheSiteForTheProduct() throws Exception {
        openInventory(R.string.activate_site, ActivateSiteFragment.class);
        // The not-activated label joins two strings with " - ", as the row of a site without
        // activation shows it.
        String notActivated = current.getString(R.string.not_activated) + " - " + current.getString(R.string.provider);
        waitFor("the sites", () -> hasText("South Clinic") && hasText(notActivated));
        // The product's information: its name, floor, ceiling, items and activated sites.
        int sites = 0;
        // Counts product 1's activated sites before the tap; with one activated site, before is
        // "1" and after must be "2".
        for (JSONObject a : ws.findAll("inventory_sites", "inv_id", 1)) if (a.optBoolean("site_activated")) sites++;
        String before = String.valueOf(sites), after = String.valueOf(sites + 1);
        // Cell 4 of the value row holds the activated-site count, cell 0 the product name.
        waitFor("the product's information", () -> productInfo(4).equals(before));
        assertEquals(ws.find("inventory_products", "inv_id", 1).getString("inv_name"), productInfo(0));

        tapText("South Clinic");
        // One POST /inventory/20, no not-activated label left and a count one higher together mark
        // the activation.
        waitFor("the activation", () -> served("POST /inventory/20") == 1 && !hasText(notActivated) && productInfo(4).equals(after));
        boolean activated = false;
        // Site 2 must now have an activated entry for product 1.
        for (JSONObject a : ws.findAll("inventory_sites", "site_id", 2)) activated |= a.optInt("inv_id") == 1 && a.optBoolean("site_activated");
        assertTrue(activated);
    }

    /** A cell of the product information's value row (below its caption row), or "". */
    private String productInfo(int cell) {
        ViewGroup info = view(R.id.ll_prodInfo);
        // Fewer than three children means the value row is not there yet, so "" keeps waits
        // polling.
        if (info.getChildCount() < 3) return "";
        // Child 2 is the value row; `cell` picks its column.
        return ((TextView) ((ViewGroup) info.getChildAt(2)).getChildAt(cell)).getText().toString();
    }

    // ------------------------------------------------------------------ T27

    @Test
    public void t27_itemsAreScannedIntoInventory() throws Exception {
        openInventory(R.string.scan_items_to_inventory, LoadBarcodeFragment.class);
        waitFor("the items", () -> hasTextStarting("Kit: 1001"));
        assertEquals("Study Drug Kit", ((CustomDD) view(R.id.ddProduct)).getCurrentText());

        // The barcode and every column are required.
        click(R.id.lblSave);
        assertTrue(alertText().contains(current.getString(R.string.barcode_required)));
        alertOk();
        assertEquals(0, served("POST /inventory/8"));

        type(R.id.txtBarCode, "KIT-1004");
        ViewGroup cols = view(R.id.ll_colList);
        // Product 1 has three column fields, filled in order with the id, the lot and "1".
        assertEquals(3, cols.getChildCount());
        ((EditText) cols.getChildAt(0)).setText("1004");
        ((EditText) cols.getChildAt(1)).setText("L-19");
        ((EditText) cols.getChildAt(2)).setText("1");
        click(R.id.lblSave);
        waitFor("the new item", () -> hasTextStarting("Kit: 1004"));
        JSONObject added = ws.find("inventory_items", "barcode", "KIT-1004");
        // The lot column is stored under values.lot; the newly loaded item has disposition 2 and
        // status 1.
        assertEquals("L-19", added.getJSONObject("values").getString("lot"));
        assertEquals(2, added.getInt("item_disposition"));
        assertEquals(1, added.getInt("item_status"));

        // A row's Scan reads a new barcode into the form.
        tapText(rowText("Kit: 1004"));
        click(R.id.lblAddNew);
        // A scan after Add New fills txtBarCode with the read value.
        scan("KIT-1005");
        assertEquals("KIT-1005", ((EditText) view(R.id.txtBarCode)).getText().toString());
    }

    @Test
    public void t27_saveShowsAgainAfterASingleColumnProduct() throws Exception {
        // Product 2 with empty other_cols has only its id column.
        ws.table("inventory_products").put(new JSONObject().put("inv_id", 2).put("st_id", 1)
                .put("inv_name", "Return Kit").put("id_col", "Kit").put("other_cols", ""));
        openInventory(R.string.scan_items_to_inventory, LoadBarcodeFragment.class);
        waitFor("the items", () -> hasTextStarting("Kit: 1001"));

        // A single column: the scan saves, so Save is hidden.
        pick(R.id.ddProduct, 2);
        // Choosing product 2 requests GET /inventory/1/2 once and hides Save, since with one
        // column the scan itself saves.
        waitFor("the single column", () -> served("GET /inventory/1/2") == 1 && view(R.id.lblSave).getVisibility() == View.GONE);
        // Back on three columns, the item is saved with Save.
        pick(R.id.ddProduct, 1);
        // Back on product 1 the column list is rebuilt with three fields and Save shows again.
        waitFor("the three columns", () -> ((ViewGroup) view(R.id.ll_colList)).getChildCount() == 3);
        assertEquals(View.VISIBLE, view(R.id.lblSave).getVisibility());
        type(R.id.txtBarCode, "KIT-1006");
        ViewGroup cols = view(R.id.ll_colList);
        ((EditText) cols.getChildAt(0)).setText("1006");
        ((EditText) cols.getChildAt(1)).setText("L-20");
        ((EditText) cols.getChildAt(2)).setText("2");
        click(R.id.lblSave);
        waitFor("the new item", () -> ws.find("inventory_items", "barcode", "KIT-1006") != null);
    }

    /**
     * Returns the first screen text with this prefix; a missing row fails the test.
     */
    private String rowText(String prefix) {
        for (String s : texts()) if (s.startsWith(prefix)) return s;
        throw new AssertionError("no row " + prefix);
    }

    // ------------------------------------------------------------------ T28

    @Test
    public void t28_itemsAreAcceptedReleasedAndScannedOut() throws Exception {
        openInventory(R.string.manage_inventory, InventoryManagerFragment.class);
        waitFor("the items", () -> hasText("1002"));

        // Direction 1 with item 1002 checked: Accept sets its disposition to 2 and clears the
        // awaiting acceptance label.
        pick(R.id.ddDirection, 1);
        rowCheck("1002").performClick();
        click(R.id.lblAccept);
        waitFor("the acceptance", () -> item(2).optInt("item_disposition") == 2 && hasText("1002")
                && !hasText(current.getString(R.string.awaiting_incoming_acceptance)));

        waitFor("the reloaded items", () -> hasText("1001"));
        // Direction 2 and destination 2 release item 1001: status 2, disposition 1, and the
        // awaiting label appears.
        pick(R.id.ddDirection, 2);
        pick(R.id.ddDest, 2);
        rowCheck("1001").performClick();
        click(R.id.lblAccept);
        waitFor("the release", () -> item(1).optInt("item_status") == 2 && item(1).optInt("item_disposition") == 1
                && hasText(current.getString(R.string.awaiting_incoming_acceptance)));

        // Scanning an item of the user's local inventory sends it on to the next level.
        waitFor("the scan button", () -> view(R.id.lblScan).getVisibility() == View.VISIBLE);
        click(R.id.lblScan);
        waitFor("the scanner", () -> fragment() instanceof ScanInventoryFragment && first(view(R.id.ll_scanner), BarcodeScanView.class) != null);
        // Scanning KIT-1002 from the local inventory sets item 2's status to 2.
        scan("KIT-1002");
        waitFor("the scan", () -> hasText(current.getString(R.string.item_scanned_out_of_inventory)));
        assertEquals(2, item(2).optInt("item_status"));

        // An item that is not at the user's level is refused with the service's reason.
        click(R.id.lblScanNew);
        scan("KIT-1003");
        waitFor("the refusal", () -> alertText().contains("is not at your level"));
        // The refusal of KIT-1003 leaves item 3's disposition at 2.
        assertEquals(2, item(3).optInt("item_disposition"));
    }

    // Fault: ScanInventoryFragment, after a failed post the scanner was gone and no button brought
    // it back.
    @Test
    public void t28_aFailedScanOffersANewScan() throws Exception {
        openInventory(R.string.manage_inventory, InventoryManagerFragment.class);
        waitFor("the scan button", () -> view(R.id.lblScan).getVisibility() == View.VISIBLE);
        click(R.id.lblScan);
        waitFor("the scanner", () -> fragment() instanceof ScanInventoryFragment && first(view(R.id.ll_scanner), BarcodeScanView.class) != null);
        // POST /inventory/10 answers 500, so the scan's post fails.
        ws.on("POST", "/inventory/10", r -> standin.WebService.reply(500, standin.WebService.error("500 down")));
        scan("KIT-1002");
        // One failed post is counted, and the New Scan button shows so another scan can start.
        waitFor("the failed post", () -> served("POST /inventory/10") == 1 && view(R.id.lblScanNew).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ T29

    @Test
    public void t29_aScannedItemIsAssignedToTheSubject() throws Exception {
        openInventory(R.string.scan_items_to_patient, ScanToPatientFragment.class);
        waitFor("the scanner", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE
                && first(view(R.id.ll_scanner), BarcodeScanView.class) != null);
        // With subject 1 chosen, KIT-1003 gets disposition 3 and item_sub_id 1.
        pick(R.id.ddSubject, 1);
        scan("KIT-1003");
        waitFor("the assignment", () -> hasText("KIT-1003") && hasText("Study Drug Kit"));
        assertEquals(3, item(3).optInt("item_disposition"));
        assertEquals(1, item(3).optInt("item_sub_id"));

        // Items of the central depot's level are not assigned to subjects.
        click(R.id.lblScan);
        // KIT-1001 sits at the central depot's level, so it is refused and keeps item_sub_id 0.
        scan("KIT-1001");
        waitFor("the refusal", () -> alertText().contains("are not assigned to subjects"));
        assertEquals(0, item(1).optInt("item_sub_id"));

        // Fault: ScanToPatientFragment, after a refusal or a failed post the scanner was gone and
        // no button brought it back.
        alertOk();
        assertEquals(View.VISIBLE, view(R.id.lblScan).getVisibility());
        ws.on("POST", "/inventory/15", r -> standin.WebService.reply(500, standin.WebService.error("500 down")));
        click(R.id.lblScan);
        scan("KIT-1002");
        // Three POST /inventory/15 are counted: the assignment, the refusal and this failed post,
        // 1 + 1 + 1 = 3.
        waitFor("the failed post", () -> served("POST /inventory/15") == 3 && view(R.id.lblScan).getVisibility() == View.VISIBLE);
    }

    // Fault: ScanToPatientFragment, with no product the item's workflow was never found, so
    // reading it threw and the scanner never started.
    @Test
    public void t29_theScannerStartsWhenTheStudyHasNoProduct() throws Exception {
        // With product 1 removed the screen requests GET /inventory/1/-1 once, and the scanner
        // must still appear.
        ws.remove("inventory_products", "inv_id", 1);
        openInventory(R.string.scan_items_to_patient, ScanToPatientFragment.class);
        waitFor("the scanner", () -> served("GET /inventory/1/-1") == 1
                && first(view(R.id.ll_scanner), BarcodeScanView.class) != null);
    }

    // ------------------------------------------------------------------ a reply after the screen is gone

    // Fault: InventoryWorkflowFragment, InventoryReportFragment, InventoryItemFragment,
    // ScanToPatientFragment and SiteDocFragment, a reply that came after the screen was gone ran on
    // the detached screen and crashed the app (requireContext, getString). While the progress
    // indicator shows, back is blocked, so there the device turns, which makes the home screen anew.
    @Test
    public void aReplyAfterTheScreenIsGone() throws Exception {
        // Each step opens a screen and turns the phone before its reply arrives; every late reply
        // must leave the rebuilt home screen working.
        signIn();
        // Back before the new order of the levels is saved.
        openMenuEntry(R.string.define_or_edit_product_tracking_workflow, InventoryWorkflowFragment.class);
        pick(R.id.ddProduct, 1);
        waitFor("the workflow", () -> hasText("1: Central depot"));
        // Drag and back run while holding the lock on ws, as in turnBeforeReply, so the back press
        // comes before the new order's posts are answered.
        synchronized (ws) {
            dragFirstRowDown(first(view(R.id.ll_table), RecyclerView.class));
            click(R.id.layoutBack);
        }
        // Two sequence posts are counted and the menu is back.
        waitFor("the new order", () -> served("POST /inventory/3") == 2 && fragment() instanceof InventoryFragment);
        // The check that waits for the posts runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // Each call names the request whose reply must reach the screen that was, and the action
        // that sends it.
        turnBeforeReply("GET /role/1", () -> tapText(current.getString(R.string.define_or_edit_product_tracking_workflow)));

        turnBeforeReply("GET /inventory/2", () -> openMenuEntry(R.string.inventory_report, InventoryReportFragment.class));
        // The rotation left the menu, so the report is opened again on the new activity before its
        // row is tapped.
        openMenuEntry(R.string.inventory_report, InventoryReportFragment.class);
        waitFor("the report", () -> hasText("1003"));
        turnBeforeReply("GET /barcode/1003/200/100", () -> tapText("1003"));

        openMenuEntry(R.string.scan_items_to_patient, ScanToPatientFragment.class);
        waitFor("the scanner", () -> first(view(R.id.ll_scanner), BarcodeScanView.class) != null);
        pick(R.id.ddSubject, 1);
        turnBeforeReply("POST /inventory/15", () -> scan("KIT-1001"));
        // The scan screen's site list is refused.
        ws.on("GET", "/site/2", r -> standin.WebService.error("The sites are not available"));
        turnBeforeReply("GET /site/2", () -> openMenuEntry(R.string.scan_items_to_patient, ScanToPatientFragment.class));

        turnBeforeReply("GET /site/9", () -> openDrawerEntry(current.getString(R.string.sitedocs)));
    }

    /** Opens a screen and turns the device before the reply; the reply then reaches the screen that was. */
    private void turnBeforeReply(String reply, Runnable open) {
        // The count taken first lets the wait detect this reply even when the same request was
        // served earlier.
        int n = served(reply);
        synchronized (ws) {
            open.run();
            turnThePhone();
        }
        // Done when the reply has been served and the rebuilt home screen's drawer shows its
        // inventory entry.
        waitFor(reply, () -> served(reply) > n && drawerRow(current.getString(R.string.inventory_menu)) >= 0);
    }

    // ------------------------------------------------------------------ T30

    @Test
    public void t30_theReportIsFilteredAndShowsAnItemsHistory() throws Exception {
        openInventory(R.string.inventory_report, InventoryReportFragment.class);
        waitFor("the report", () -> hasText("1001") && hasText("1002") && hasText("1003"));

        click(R.id.layoutInfo);
        // The filter screen is open and has requested GET /inventory/4 once.
        waitFor("the filter", () -> fragment() instanceof InventoryFilterFragment && served("GET /inventory/4") == 1);
        pick(R.id.ddDisposition, 2);
        click(R.id.layoutBack);
        waitFor("the filtered report", () -> fragment() instanceof InventoryReportFragment && hasText("1001") && !hasText("1002"));
        // The chosen disposition is stored as filt_disp 2 for user 2.
        assertEquals(2, ws.find("inventory_prefs", "user_id", 2).getInt("filt_disp"));

        click(R.id.btnExport);
        // Export requests GET /image/-9/-1/-1 once and starts another activity.
        waitFor("the export", () -> served("GET /image/-9/-1/-1") == 1 && shadowOf(current).peekNextStartedActivity() != null);

        tapText("1003");
        // The item screen counts as open only once its content is visible.
        waitFor("the item", () -> fragment() instanceof InventoryItemFragment && view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        assertTrue(hasText("Site pharmacy: " + current.getString(R.string.local_inventory)));
        assertTrue(hasText(current.getString(R.string.released_from_inventory)));
        assertTrue(hasText(current.getString(R.string.accepted_in_to_inventory)));
        assertTrue(hasText("L-18"));
        // The item's barcode is drawn and shown.
        waitFor("the barcode image", () -> ((android.widget.ImageView) view(R.id.imgBarCode)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view(R.id.imgBarCode)).getDrawable()).getBitmap() != null);
        // The barcode image came from one GET /temp/KIT-1003.gif.
        assertEquals(1, served("GET /temp/KIT-1003.gif"));
    }

    // ------------------------------------------------------------------ T31

    @Test
    public void t31_levelsAreCountedBySiteAndType() throws Exception {
        openInventory(R.string.site_inventory_levels, InventoryLevelsFragment.class);
        waitFor("the levels", () -> hasText("North Clinic") && hasText("South Clinic"));
        // With all sites the header row has 7 cells, and the floor label reads 2.
        assertEquals(7, header().getChildCount());
        assertEquals("2", ((TextView) view(R.id.labFloor)).getText().toString());
        assertTrue(hasText("Below floor"));

        pick(R.id.ddSite, 1);
        waitFor("one site", () -> served("POST /inventory/22") == 1 && !hasText("South Clinic") && hasText("Active"));
        // Limiting to site 1 posts /inventory/22 once, drops South Clinic, and the header has one
        // cell fewer, 6; the choice is stored as curr_site_id 1.
        assertEquals(6, header().getChildCount());
        assertEquals(1, ws.find("inventory_prefs", "user_id", 2).getInt("curr_site_id"));
    }

    /** The levels table's header row. */
    private ViewGroup header() {
        // Row 0 of ll_table is the header.
        return (ViewGroup) ((ViewGroup) view(R.id.ll_table)).getChildAt(0);
    }

    // ------------------------------------------------------------------ T32

    @Test
    public void t32_enrolmentSettingsAndASitesDocuments() throws Exception {
        // Form 160 at level 3 holds a check field with _uid_ 61 and a datetime field with _uid_
        // 63, the values later picked in ddCB and ddDate.
        JSONObject check = new JSONObject().put("type", "check").put("_uid_", 61).put("fname", "ENROLLED");
        JSONObject date = new JSONObject().put("type", "datetime").put("_uid_", 63).put("fname", "ENRDATE");
        ws.table("forms").put(new JSONObject().put("form_id", 160).put("level", 3).put("st_id", 1).put("form_name", "Enrolment")
                .put("form_type", 3).put("form_data", new JSONObject().put("pages", new JSONArray()
                        .put(new JSONObject().put("_uid_", 1).put("objects", new JSONArray().put(check).put(date))))));
        signIn();
        openDrawerEntry(current.getString(R.string.sitedocs));
        waitFor("the sites", () -> fragment() instanceof SiteDocFragment && hasText("1: North Clinic"));

        click(R.id.lblSave);
        // Save without a form raises ate_form_req and posts nothing to /site/11.
        assertTrue(alertText().startsWith(current.getString(R.string.ate_form_req)));
        alertOk();
        assertEquals(0, served("POST /site/11"));

        pick(R.id.ddForm, 160);
        pick(R.id.ddCB, 61);
        pick(R.id.ddDate, 63);
        click(R.id.lblSave);
        // The stored date field must be 63 and Save enabled again, which marks the save as
        // finished.
        waitFor("the saved settings", () -> ws.find("site_doc_config", "st_id", 1) != null
                && ws.find("site_doc_config", "st_id", 1).optInt("ate_date_fld_id") == 63 && view(R.id.lblSave).isEnabled());

        // The rule switch saves on its own: ate_rule becomes 1 and the switch is enabled again.
        click(R.id.swRule1);
        waitFor("the saved rule", () -> ws.find("site_doc_config", "st_id", 1).optInt("ate_rule") == 1 && view(R.id.swRule1).isEnabled());

        tapText("2: South Clinic");
        waitFor("the site's documents", () -> fragment() instanceof EditSDFragment && hasTextStarting("Ethics approval letter"));

        // Back on the list, the saved settings are chosen.
        click(R.id.layoutBack);
        // Back on the list the saved settings read back: date 63, check 61, rule checked, and
        // North Clinic at 10.00%.
        waitFor("the settings", () -> fragment() instanceof SiteDocFragment && ((CustomDD) view(R.id.ddDate)).getCurrentValue() == 63);
        assertEquals(61, ((CustomDD) view(R.id.ddCB)).getCurrentValue());
        assertTrue(((SvCheckBox) view(R.id.swRule1)).isChecked());
        assertTrue(hasTextStarting("1: North Clinic - 10.00%"));
    }
}
