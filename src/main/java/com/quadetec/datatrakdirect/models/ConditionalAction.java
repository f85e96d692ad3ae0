/*
 * Evaluates one conditional-action definition from a form's JSON and applies its effect to a
 * field. The effect can be hiding or disabling the field, hiding the page that holds it, writing a
 * pre-value into its view, or building a computed formula. builCA reads the definition and
 * registers trigger field IDs with the render fragment. Later, evaluateCA walks the nested
 * condition blocks against an array of current field values, and each public action method acts on
 * the boolean. Resolving each operand writes shared state (compType and the site-list,
 * multi-select and interval flags) that the comparison step reads right after, so operands are
 * resolved immediately before they are compared. builCA must run before the other public methods,
 * since they rely on the name, type and items it reads.
 */
package com.quadetec.datatrakdirect.models;

import android.util.Log;

import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.LabelView;
import com.quadetec.datatrakdirect.tools.NormTableView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.tools.TextFieldView;
import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per action entry. It holds the parsed definition plus scratch state that every
 * evaluation and formula build overwrites.
 */
public class ConditionalAction {

    /**
     * Read from "type" and compared against the Constants CATYPE values to choose which trigger
     * lists and formula the builder fills.
     */
    public int caType;
    /**
     * Read from "name". A name starting with "{tab" in any letter case makes addToHiddenList hide
     * or show the source field's whole page instead of the field.
     */
    private String caName;
    /**
     * Read from "pmsg" and kept for callers; nothing in this class reads it after builCA.
     */
    public String caPMsg;
    /**
     * Top-level condition list walked by parseCA. It is an empty array when the definition has no
     * "items".
     */
    public JSONArray items;
    /**
     * Supplies the date and time patterns used for the date strings parsed and formatted here.
     */
    private final Info info;
    /**
     * ID of the field that owns the action; this is the ID added to the fragment's hidden and
     * disabled lists.
     */
    private final int caSrcFldID;
    /**
     * External values, each an object with "ext_id", "ext_value" and "ext_type".
     */
    private final JSONArray externals;
    /**
     * caItem is the raw action object; constants maps constant IDs, as string keys, to their
     * values.
     */
    private final JSONObject caItem, constants;
    /**
     * Render fragment that owns the trigger, hidden, disabled and tab lists this class updates.
     */
    private final FormRenderFragment fr;
    /**
     * Source field whose view doPV writes and whose type decides how a formula value is scaled.
     */
    private final Field fld;
    /**
     * Its date granularity converts formula values and dates to numbers.
     */
    private final Form f;

    /**
     * bFirstBlock makes the first block met ignore its logic operator, and bFirstCompare does the
     * same for the first expression. Both are reset before each walk.
     */
    private boolean bFirstCompare, bFirstBlock;
    /**
     * Set when an interval constant is resolved, so text comparisons then compare interval names
     * instead of raw values. Cleared at the start of each expression.
     */
    public boolean bIntCompare;
    /**
     * Field IDs gathered by a trigger walk; each trigger method starts a new list.
     */
    private ArrayList<Integer> fldsUsed;
    /**
     * Type of the operand resolved last. It is set as a side effect of getCompValue, getConstant,
     * formatFieldValue and getExternalFieldValue, and read by compareExpressionValues,
     * getNumberValue, parseComputedField and doPV.
     */
    private FType compType;
    /**
     * Formula text made of bracketed field IDs, numbers, function names and operators. It is also
     * overwritten whenever an expression operand is a computed value.
     */
    String compFormula;
    /**
     * Interval name found by getIntervalNameFromConstant; it is left unchanged when the lookup
     * input is not an integer.
     */
    private String constant_int_name;
    /**
     * Current field values passed to evaluateCA, each with "fld_id" and "fld_value". The field
     * lookups read it, so they need evaluateCA to have run first.
     */
    private JSONArray fieldValueArray;

    /**
     * Set while resolving an operand to route the next comparison to compareMSField or
     * compareSiteList; each of those methods clears its own flag.
     */
    private boolean multi_select_compare, site_list_compare;

    /**
     * Copies the source field's ID and fetches constants and externals from the fragment once;
     * later lookups use these held references.
     */
    ConditionalAction(JSONObject ca_item, Field f, Form form, FormRenderFragment fr_class, Info app_info){
        caItem = ca_item;
        fld = f;
        caSrcFldID = fld.fldID;
        this.f = form;
        fr = fr_class;
        info = app_info;
        constants = fr.getConstants();
        externals = fr.getExternals();
    }

    /**
     * Reads name, type, message and items, then registers trigger fields and, for compute actions,
     * builds the formula. A JSONException from any step is logged and the remaining steps are
     * skipped.
     */
    void builCA(){
        try{
            caName = General.getStringFromObject(caItem, "name");
            caType = General.getIntFromObject(caItem, "type");
            caPMsg = General.getStringFromObject(caItem, "pmsg");
            items = caItem.has("items") ? caItem.getJSONArray("items") : new JSONArray();
            // Both trigger methods rebuild fldsUsed and walk the same items. A pre-value action
            // passes both type filters, so its fields land in both hideTriggers and pvTriggers.
            getHideTriggers();
            getPVTriggers();
            // Process computed fields items
            if(caType == Constants.CATYPE_COMPUTE){
                getComputedFormula();
            }
        }catch(JSONException ex){
            Log.e("ConditionalActions", ex.toString());
        }
    }

    /**
     * Runs only for pre-value actions. It collects every field ID named by a type 8 operand and
     * appends each one not already in the fragment's pvTriggers, so this path adds no duplicates.
     */
    private void getPVTriggers() throws JSONException{
        fldsUsed = new ArrayList<>();
        // Dynamic pre-value action
        if(caType == Constants.CATYPE_PV){
            bFirstBlock = true;
            bFirstCompare = true;
            parseCA(items, true, true);
            for(int fID : fldsUsed){
                if(!fr.pvTriggers.contains(fID)){
                    fr.pvTriggers.add(fID);
                }
            }
        }
    }

    /**
     * Same walk as getPVTriggers but feeding hideTriggers, and it also runs for disabled and
     * hidden actions.
     */
    private void getHideTriggers() throws JSONException{
        fldsUsed = new ArrayList<>();
        // Hide, disable and dynamic pre-value actions
        if((caType == Constants.CATYPE_DISABLED || caType == Constants.CATYPE_HIDDEN) || caType == Constants.CATYPE_PV){
            bFirstBlock = true;
            bFirstCompare = true;
            parseCA(items, true, true);
            for(int fID : fldsUsed){
                if(!fr.hideTriggers.contains(fID)){
                    fr.hideTriggers.add(fID);
                }
            }
        }
    }

    /**
     * Android's getJSONArray throws JSONException when "citems" is missing, and builCA catches it.
     * An empty array leaves compFormula as it was.
     */
    private void getComputedFormula() throws JSONException{
        JSONArray ca_items = caItem.getJSONArray("citems");
        if(ca_items != null && ca_items.length() > 0){
            // Starts from an empty string because parseComputedField appends to whatever text it
            // is given.
            compFormula = "";
            compFormula = parseComputedField(ca_items, compFormula);
        }
    }

    /**
     * Walks a condition list recursively: entries with "block" 1 hold nested "items", and other
     * entries are single expressions. With bUsedFields true nothing is evaluated and only operand
     * field IDs are collected. With it false, each expression folds into bResult, which is
     * threaded through every level, so a nested block continues from the outer result.
     */
    private boolean parseCA(JSONArray conditions, boolean bResult, boolean bUsedFields) throws JSONException{
        for(int i = 0; i < conditions.length(); i++){
            JSONObject loopedObject = conditions.getJSONObject(i);
            int blk = General.getIntFromObject(loopedObject, "block");
            if(blk == 1){
                int logop = General.getIntFromObject(loopedObject, "logop");
                if(bFirstBlock){
                    bFirstBlock = false;
                    // Forcing -1 means the first block met anywhere in a walk is never skipped,
                    // whatever logop it carries.
                    logop = -1;
                }
                // Skip the block when its logic operator (1 = AND, 2 = OR) already decides the result
                boolean bSkip = (!bUsedFields && logop == 2 && bResult) || (!bUsedFields && logop == 1 && !bResult);
                if(!bSkip){
                    JSONArray cond_items = loopedObject.has("items") ? loopedObject.getJSONArray("items") : new JSONArray();
                    bResult = parseCA(cond_items, bResult, bUsedFields);
                }else{
                    // Returning here leaves the remaining entries at this level unread. For
                    // example, an OR block reached with bResult true ends this level with true,
                    // and the outer level carries on with that result.
                    return bResult;
                }
            }else{
                if(!bUsedFields){
                    bResult = processExpression(loopedObject, bResult);
                }else{
                    // In trigger mode each expression only reports the field IDs it reads.
                    getExprFields(loopedObject);
                }
            }
        }
        return bResult;
    }

    /**
     * Folds one expression into the running result. After the first expression, an AND with a
     * false result or an OR with a true result returns at once without resolving operands, so
     * their field lookups never run. Otherwise both operands are resolved, which sets compType and
     * the routing flags, and then compared.
     */
    private boolean processExpression(JSONObject exprObject, boolean bResult) throws JSONException{
        // Stop processing if there is an empty expression
        if(exprObject.length() == 0){
            // An empty object makes the running result false regardless of earlier expressions.
            return false;
        }
        // Get logic operator
        int logop = General.getIntFromObject(exprObject, "logop");
        if(!bFirstCompare){
            if(logop == 1 && !bResult){
                return false;// else return bResult (should be false)
            }else if(logop == 2 && bResult){
                return true;// else return bResult (should be true)
            }
        }

        // From here on, every later expression in the walk honours its logop.
        bFirstCompare = false;
        // Reset site list compare
        site_list_compare = false;
        multi_select_compare = false;
        bIntCompare = false;
        // Get compare to value
        Object value = exprObject.has("value") ? getCompValue(exprObject.getJSONObject("value")) : null;
        Object cValue = exprObject.has("cvalue") ? getCompValue(exprObject.getJSONObject("cvalue")) : null;
        // Get compare operator
        int compOp = General.getIntFromObject(exprObject, "compop");
        return compareExpressionValues(compOp, value, cValue);
    }

    /**
     * cValue is a comma-separated list and value a single entry; operator 1 tests membership and
     * operator 2 tests non-membership. For example, value "4" against "2,4,9" gives true for 1 and
     * false for 2. If either side is empty, every operator gives false.
     */
    private boolean compareSiteList(Object oValue, Object oCValue, int compOp){
        boolean result = false;
        site_list_compare = false;
        String value = String.format("%s", oValue == null ? "" : oValue);
        String cValue = String.format("%s", oCValue == null ? "" : oCValue);

        if(!cValue.equals("") && !value.equals("")){
            // Entries match as exact strings, so "2, 4" yields " 4" with a leading space, which
            // does not equal "4".
            String[] cvalueArray = cValue.split(",");

            if(Arrays.asList(cvalueArray).contains(value) && compOp == 1){
                result = true;
            }else if(!Arrays.asList(cvalueArray).contains(value) && compOp == 2){
                result = true;
            }
        }
        return result;
    }

    /**
     * Both sides are comma-separated selections. Operator 7 is true for a value that is blank
     * after trimming. Operator 8 is true for any non-empty value, even one that is only spaces.
     */
    private boolean compareMSField(Object oValue, Object oCValue, int compOp){
        multi_select_compare = false;

        String value = String.format("%s", oValue == null ? "" : oValue);
        String cValue = String.format("%s", oCValue == null ? "" : oCValue);

        if(compOp == 7 && value.trim().isEmpty()){
            return true;
        }
        if(compOp == 8 && !value.isEmpty()){
            return true;
        }
        // Past the two emptiness operators, a blank side makes only operator 2 true.
        if(value.trim().isEmpty() || cValue.trim().isEmpty()){
            return (compOp == 2);
        }

        String[] value_array = value.split(",");
        String[] cvalue_array = cValue.split(",");
        // Assume all equal
        boolean eq_values = true;

        // First loop: the result stays true only if every value item is found in cValue; it stops
        // at the first item that is missing.
        for(String val : value_array){
            eq_values = false;// assume false
            for(String sval : cvalue_array){
                if(sval.equals(val)){
                    eq_values = true;
                    break;
                }
            }
            if(!eq_values){
                break;
            }
        }
        // Second loop: any cValue item present in value sets the result true. For example, "1,2"
        // against "2,3" fails the first loop on "1", but here "2" is found, so operator 1 gives
        // true.
        for(String cval : cvalue_array){
            if(Arrays.asList(value_array).contains(cval)){
                eq_values = true;
                break;
            }
        }

        // Operator 2 negates the outcome; every other operator returns it as is.
        if(compOp == 2){
            return !eq_values;
        }else{
            return eq_values;
        }
    }

    /**
     * Routes to the site-list or multi-select comparison when a flag was set while resolving
     * operands, and otherwise picks a branch by compType. Operators 1 to 6 are equal, not equal,
     * greater, greater or equal, less, and less or equal; 7 and 8 test empty and non-empty; 9 and
     * 10 are the checkbox tests. An exception, such as an unparsable number or a null compType, is
     * logged and gives false, as does any operator a branch does not handle.
     */
    private boolean compareExpressionValues(int compOp, Object oValue, Object oCValue){
        if(site_list_compare){
            return compareSiteList(oValue, oCValue, compOp);
        }
        if(multi_select_compare){
            return compareMSField(oValue, oCValue, compOp);
        }

        String[] string_types = {"text", "email", "memo"};
        String[] number_types = {"radio", "select"};

        try{
            // //////// TEXT FIELD /////////////////
            if(Arrays.asList(string_types).contains(compType.toString().toLowerCase())){

                // value becomes the name already found for the interval constant. cValue, an
                // interval ID, is replaced by its own name, so both sides compare as names. If
                // cValue is not an integer, the lookup keeps the previous name and both sides end
                // up equal.
                if(bIntCompare){
                    oValue = constant_int_name;
                    getIntervalNameFromConstant(String.valueOf(oCValue));
                    oCValue = constant_int_name;
                }

                String value = String.format("%s", oValue == null ? "" : oValue);
                String cValue = String.format("%s", oCValue == null ? "" : oCValue);

                // Ordering uses String.compareTo, so it is lexical: "10" is less than "9" because
                // '1' sorts before '9'.
                if((compOp == 1 && value.equals(cValue)) || (compOp == 2 && !value.equals(cValue)) ||
                        (compOp == 3 && value.compareTo(cValue) > 0) || (compOp == 4 && value.compareTo(cValue) >= 0) ||
                        (compOp == 5 && value.compareTo(cValue) < 0) || (compOp == 6 && value.compareTo(cValue) <= 0) ||
                        (compOp == 7 && value.isEmpty()) || (compOp == 8 && !value.isEmpty())){
                    return true;
                }
                // //////// NUMBER FIELD /////////////////
            }else if(compType == FType.NUMBER){
                // checkNull turns empty strings into null, so operator 7 treats blank input as
                // empty.
                oValue = checkNull(oValue);
                oCValue = checkNull(oCValue);

                // NumberFormat.parse reads the longest valid leading number, so "12abc" parses as
                // 12. Text with no leading number throws, and the expression ends as false.
                Number value = oValue == null ? null : NumberFormat.getInstance(Locale.ENGLISH).parse(String.valueOf(oValue));
                Number cValue = oCValue == null ? null : NumberFormat.getInstance(Locale.ENGLISH).parse(String.valueOf(oCValue));

                // && binds tighter than ||, so each ordering test needs both operands, while 7 and
                // 8 look only at oValue. Parsing uses a dot as the decimal separator.
                if((oValue != null && oCValue != null) && (compOp == 1 && value.doubleValue() == cValue.doubleValue()) ||
                        (oValue != null && oCValue != null) && (compOp == 2 && value.doubleValue() != cValue.doubleValue()) ||
                        (oValue != null && oCValue != null) && (compOp == 3 && value.doubleValue() > cValue.doubleValue()) ||
                        (oValue != null && oCValue != null) && (compOp == 4 && value.doubleValue() >= cValue.doubleValue()) ||
                        (oValue != null && oCValue != null) && (compOp == 5 && value.doubleValue() < cValue.doubleValue()) ||
                        (oValue != null && oCValue != null) && (compOp == 6 && value.doubleValue() <= cValue.doubleValue()) ||
                        (compOp == 7 && oValue == null) || (compOp == 8 && oValue != null)){
                    return true;
                }
            }else if(Arrays.asList(number_types).contains(compType.toString().toLowerCase())){
                // //////// SELECT/RADIO FIELD /////////////////
                oValue = checkNull(oValue);
                oCValue = checkNull(oCValue);

                // Null becomes a fixed negative number, so the intValue tests below never meet
                // null. Parsing here uses the device locale, unlike the number branch. Comparison
                // is by intValue, so fractions are dropped, and only operators 1, 2, 7 and 8
                // apply; 7 also treats a stored -1 as empty.
                Number value = oValue == null ? -1111111 : NumberFormat.getInstance().parse(String.valueOf(oValue));
                Number cValue = oCValue == null ? -1111111 : NumberFormat.getInstance().parse(String.valueOf(oCValue));

                if((compOp == 1 && value.intValue() == cValue.intValue()) || (compOp == 2 && value.intValue() != cValue.intValue()) ||
                        (compOp == 7 && (oValue == null || value.intValue() == -1)) || (compOp == 8 && (oValue != null && value.intValue() != -1))){
                    return true;
                }
            }else if(compType == FType.DATETIME){
                // //////// DATETIME FIELD /////////////////
                Date value = (Date)oValue;
                Date cValue = (Date)oCValue;

                int result = compareDate(value, cValue);

                if((compOp == 1 && result == 0) || (compOp == 2 && result != 0) ||
                        (compOp == 3 && result == 1) || (compOp == 4 && ((result == 1) || (result == 0))) ||
                        (compOp == 5 && result == -1) || (compOp == 6 && ((result == -1) || (result == 0)))){
                    return true;
                }else if(compOp == 7){
                    if(oValue != null){
                        Calendar cal = new GregorianCalendar();
                        cal.setTime(value);
                        return cal.get(Calendar.YEAR) == 1;
                    }
                    return true;
                }else if(compOp == 8){
                    if(oValue != null){
                        Calendar cal = new GregorianCalendar();
                        cal.setTime(value);
                        return cal.get(Calendar.YEAR) > 1;
                    }
                }
            }else if(compType == FType.CHECK){
                // //////// CHECKBOX FIELD /////////////////
                Number value = -1;
                if(!(oValue == null || oValue.equals(""))){
                    value = NumberFormat.getInstance().parse(String.valueOf(oValue));
                }
                if((compOp == 9 && value.intValue() == 1)){
                    return true;
                }else if((compOp == 10) && (value.intValue() == 0)){
                    return true;
                }
            }
        }catch(Exception ex){
            Log.e("ConditionalActions", ex.toString());
        }
        return false;
    }

    /**
     * Treats an empty string like null; any other object, including a string of spaces, passes
     * through unchanged.
     */
    private Object checkNull(Object oValue){
        if(oValue != null){
            return oValue.equals("") ? null : oValue;
        }else{
            return null;
        }
    }

    /**
     * Resolves one operand description ("type" plus "value") into a comparable object and sets
     * compType to match. Type -1, an empty value, or a type outside the switch gives null; an
     * unlisted type also leaves compType unchanged.
     */
    private Object getCompValue(JSONObject fieldObject) throws JSONException{
        Object result = null;
        // //////////////////////////////////////
        // Type -1 == No field selected values
        // //////////////////////////////////////
        int type = General.getIntFromObject(fieldObject, "type");
        if(type == -1){
            return null;
        }
        // /////////////////////////////
        // No empty values returned
        // /////////////////////////////
        String value = General.getStringFromObject(fieldObject, "value");
        if(value.equals("")){
            return null;
        }
        // /////////////////////
        // Return non-null value
        switch(type){
            // //////////////////////////////////////
            // Text value
            // //////////////////////////////////////
            case 1:
                result = value;
                compType = FType.TEXT;
                break;// Text Field
            // //////////////////////////////////////
            // Number value
            // //////////////////////////////////////
            case 2:
                result = value;
                compType = FType.NUMBER;
                break;// Number field
            // //////////////////////////////////////
            // Date value
            // //////////////////////////////////////
            case 3:
                compType = FType.DATETIME;
                // Slashes become dashes so both separators parse with the one pattern; a failed
                // parse gives null.
                value = value.replaceAll("/", "-");
                result = dateFormString("MM-dd-yyyy", value);
                break;// Datetime field
            // //////////////////////////////////////
            // Computed value
            // //////////////////////////////////////
            case 4:
                // Reuses the shared compFormula, replacing any formula getComputedFormula built
                // for this action. The result is truncated to an int and returned as a string, so
                // the number branch compares whole numbers.
                compFormula = "";
                compFormula = parseComputedField(General.getJsonArrayFormObject(fieldObject, "value"), compFormula);
                value = String.valueOf(doThisNumberCompute());
                compType = FType.NUMBER;
                result = value;
                break;// Computed field
            case 5:
                // Same reuse of compFormula; the evaluated number becomes a Date using the form's
                // granularity.
                compFormula = "";
                compFormula = parseComputedField(General.getJsonArrayFormObject(fieldObject, "value"), compFormula);
                compType = FType.DATETIME;
                result = doThisDateCompute();
                break;// Computed date field
            // //////////////////////////////////////
            // Normal select field value
            // //////////////////////////////////////
            case 6:
                // During an interval compare, compType stays TEXT. A select ID on the other side
                // is then mapped to an interval name instead of being compared as a number.
                if(!bIntCompare){
                    compType = FType.SELECT;
                }
                result = value;
                break; // Normal select field value
            // //////////////////////////////////////
            // Constant value
            // //////////////////////////////////////
            case 7:
                // Get constant value; constant 7 is the site ID
                Number id = Utilities.convertStringNumber(value);
                if(id.intValue() == 7){
                    // The flag is only set here; processExpression and compareSiteList clear it.
                    site_list_compare = true;
                }
                result = getConstant(id.intValue());
                break; // Constant value

            // //////////////////////////////////////
            // Field value
            // //////////////////////////////////////
            case 8:
                int field_id = Utilities.convertStringNumber(value);
                // Relies on fieldValueArray from evaluateCA. formatFieldValue also sets compType
                // and may set the multi-select flag.
                result = getFieldValue(field_id);
                break; // Field Value. Field ID

            // //////////////////////////////////////
            // External value
            // //////////////////////////////////////
            case 9:
                int external_id = Utilities.convertStringNumber(value);
                result = getExternalFieldValue(external_id);
                break; // External Value

            case 10:
                compType = FType.DATETIME;
                // A time-only value is given the date part "01-01-0001", so it parses to year 1.
                // Against another type 10 value, only the time differs.
                result = dateFormString("MM-dd-yyyy HH:mm", String.format("01-01-0001 %s", value));
                break;
            case 11:
                compType = FType.DATETIME;
                result = dateFormString("MM-dd-yyyy HH:mm", value);
                break;
        }
        return result;
    }

    /**
     * ComputeField substitutes current values for the bracketed field IDs in compFormula, then
     * EvalEx evaluates the text. intValue drops any fraction, so 7.9 becomes 7. Nothing here
     * catches an evaluation error.
     */
    private int doThisNumberCompute(){
        ComputeField cf = new ComputeField(fr, fld);
        String formula = cf.replaceFormula(fr.getDest_value_list(), compFormula);
        Expression exp = new Expression(formula);
        BigDecimal val = exp.eval();
        return val.intValue();
    }

    /**
     * Same substitution and evaluation; a non-null result is turned into a Date by the form's
     * granularity.
     */
    private Date doThisDateCompute(){
        ComputeField cf = new ComputeField(fr, fld);
        String formula = cf.replaceFormula(fr.getDest_value_list(), compFormula);
        Expression exp = new Expression(formula);
        BigDecimal val = exp.eval();
        return val != null ? General.convertNumberToDate(val.longValue(), fr.f.formDateGran) : null;
    }

    /**
     * Looks up a constant by ID and sets compType to match. The site ID (7) leaves compType as it
     * was. IDs above 10000 are found by scanning the keys, and any other unhandled ID returns
     * null.
     */
    private Object getConstant(int id) throws JSONException{
        Object result = null;
        switch(id){
            case 1:
                // //////////////////////////////////////
                // Get today's date/time == result
                // //////////////////////////////////////
                String today = constants != null && constants.has(String.valueOf(id)) ? constants.getString(String.valueOf(id)) : "";
                String pattern = String.format("%s %s", info.dateFmtX, info.timeFmtX);
                compType = FType.DATETIME;
                result = dateFormString(pattern, today);
                break; // Today's date/time
            case 3:
                // Text constant
                if(constants != null && constants.has(String.valueOf(id))){
                    result = constants.get(String.valueOf(id));
                }
                compType = FType.TEXT;
                break;
            case 7:
                // Site ID is held in fr.site_id
                result = fr.site_id;
                break; // Site ID
            case 6:
                // Interval ID is in constants
                result = constants.get(String.valueOf(id));
                compType = FType.TEXT;
                // Stores the interval's name in constant_int_name, and the flag below makes
                // compareExpressionValues compare names.
                getIntervalNameFromConstant(String.valueOf(result));
                bIntCompare = true;
                break;
            case 5:
                // ////////////////////////////////
                // Get Program begin date/time
                // ////////////////////////////////
                String prog_beg = General.getStringFromObject(constants, String.valueOf(id));
                if(prog_beg.equals("")){
                    compType = FType.TEXT;
                    result = "";
                }else{
                    result = dateFormString(String.format("%s %s", info.dateFmtX, info.timeFmtX), prog_beg);
                    compType = FType.DATETIME;
                }
                break; // Program beg date/time
            default:
                // Get any alterate constant values
                if(id > 10000){
                    compType = FType.NUMBER;
                    Iterator<String> keysIter = constants.keys();
                    while(keysIter.hasNext()){
                        String key = keysIter.next();
                        Object valObj = constants.get(key);
                        if(Utilities.convertStringNumber(key) == id){
                            result = valObj;
                        }
                    }
                }
        }
        return result;
    }

    /**
     * Finds the entry for f_id in the current value array and converts it to a typed object;
     * returns null when the ID is absent.
     */
    private Object getFieldValue(int f_id) throws JSONException{
        Object result = null;
        for(int i = 0; i < fieldValueArray.length(); i++){
            JSONObject value_obj = fieldValueArray.getJSONObject(i);
            int field_id = General.getIntFromObject(value_obj, "fld_id");
            if(field_id == f_id){
                result = formatFieldValue(value_obj);
                break;// No need to continue - fd id is unique
            }
        }
        return result;
    }

    /**
     * Same lookup, but it returns the raw "fld_value" string with no type conversion and no
     * compType change; doPV uses it to copy a value as text.
     */
    private Object getFieldValueNormal(int f_id) throws JSONException{
        Object result = null;
        for(int i = 0; i < fieldValueArray.length(); i++){
            JSONObject value_obj = fieldValueArray.getJSONObject(i);
            int field_id = General.getIntFromObject(value_obj, "fld_id");
            if(field_id == f_id){
                result = General.getStringFromObject(value_obj, "fld_value");
                break;// No need to continue - fd id is unique
            }
        }
        return result;
    }

    /**
     * Finds the field definition for the value by walking the fragment's master fields. For a
     * table field, the column fields of its first row are searched instead of the table's own ID.
     * The first match sets compType and returns the converted value, or the raw comma list for a
     * multi-select, which also sets the multi-select flag.
     */
    private Object formatFieldValue(JSONObject value_obj){
        int f_id = General.getIntFromObject(value_obj, "fld_id");
        String value = General.getStringFromObject(value_obj, "fld_value");
        for(Field field : fr.masterFields){
            int fID = field.fldID;
            if(field.fType == FType.TABLE){
                NormTableView rtv = (NormTableView)field.fldView;
                try{
                    ArrayList<JSONObject> tValArray = rtv.tableDataArray;
                    // A table with no rows throws IndexOutOfBoundsException here; it is logged and
                    // the search moves on to the next field.
                    JSONObject jCol = tValArray.get(0);
                    if(jCol != null && jCol.length() > 0){
                        JSONArray colArray = jCol.getJSONArray("colArray");
                        for(int c = 0; c < colArray.length(); c++){
                            JSONObject colVal = colArray.getJSONObject(c);
                            Field tField = (Field)colVal.get("field");
                            if(tField.fldID == f_id){
                                compType = tField.fType;
                                if(tField.fType == FType.MULTISELECT){
                                    multi_select_compare = true;
                                    return value;
                                }else{
                                    return formatValue(value, tField);
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    Log.e("ConditionalActions", ex.toString());
                }
            }else{
                if(fID == f_id){
                    compType = field.fType;
                    if(field.fType == FType.MULTISELECT){
                        multi_select_compare = true;
                        return value;
                    }else{
                        return formatValue(value, field);
                    }
                }
            }
        }
        // No match leaves compType as earlier resolution set it.
        return null;
    }

    /**
     * Text types stay strings; check, select and radio become integers; number becomes a Double,
     * or null when empty. Date types become Date objects, with PARTDATE passed through
     * normalizePartialDate before the same parse. Any other type gives null.
     */
    private Object formatValue(String value, Field field){
        Object result = null;
        switch(field.fType){
            // //////////////////////////////////////
            // Text
            // //////////////////////////////////////
            case TEXT:
            case MEMO:
            case EMAIL:
                result = value;
                break;
            // //////////////////////////////////////
            // Select
            // //////////////////////////////////////
            case CHECK:
            case SELECT:
            case RADIO:
                result = Utilities.convertStringNumber(value);
                break;
            // //////////////////////////////////////
            // Datetime
            // //////////////////////////////////////
            case DATETIME:
                result = convertToDate(info, field, value);
                break;
            case PARTDATE:
                value = General.normalizePartialDate(value);
                result = convertToDate(info, field, value);
                break;
            // //////////////////////////////////////
            // Float
            // //////////////////////////////////////
            case NUMBER:
                if(value.equals("")){
                    result = null;
                }else{
                    result = Utilities.convertStringToDouble(value);
                }
                break;
        }
        return result;
    }

    /**
     * Picks the pattern from the field's time type: 1 and 2 use date plus time, 3 and 4 use time
     * only, and anything else uses date only. A value that does not parse with that pattern gives
     * null.
     */
    private Object convertToDate(Info info, Field fld, String value){
        int time_type = fld.fldTimeType.intValue();
        String dateFmtString;
        switch(time_type){
            // Date and time
            case 1:
            case 2:
                dateFmtString = String.format("%s %s", info.dateFmtX, info.timeFmtX);
                break;
            // Time only
            case 3:
            case 4:
                dateFmtString = info.timeFmtX;
                break;
            default:
                dateFmtString = info.dateFmtX;
                break;
        }
        return dateFormString(dateFmtString, value);
    }

    /**
     * Scans every external entry without stopping, so a repeated ext_id ends with the last match.
     * Each listed type sets compType, and an unlisted ext_type is skipped.
     */
    private Object getExternalFieldValue(int id) throws JSONException{
        Object result = null;
        for(int i = 0; i < externals.length(); i++){
            JSONObject exObj = externals.getJSONObject(i);
            if(id == General.getIntFromObject(exObj, "ext_id")){
                String value = General.getStringFromObject(exObj, "ext_value");
                String type = General.getStringFromObject(exObj, "ext_type");
                switch(type){
                    case "text":
                    case "email":
                    case "memo":
                        result = value;
                        compType = Common.getType(type);
                        break;
                    case "number":
                        result = Utilities.convertStringToDouble(value);
                        compType = FType.NUMBER;
                        break;
                    case "datetime":
                        String pattern = String.format("%s %s", info.dateFmtX, info.timeFmtX);
                        compType = FType.DATETIME;
                        result = dateFormString(pattern, value);
                        break;
                    case "select":
                    case "radio":
                        result = Utilities.convertStringNumber(value);
                        compType = Common.getType(type);
                        break;
                    case "check":
                        result = Utilities.convertStringNumber(value);
                        compType = Common.getType(type);
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Collects field IDs from type 8 operands for trigger registration. "value" is required, since
     * getJSONObject throws when it is missing, while a missing "cvalue" counts as an empty object.
     * Duplicates may be collected; the trigger methods skip IDs already listed.
     */
    private void getExprFields(JSONObject exprObject) throws JSONException{
        if(exprObject == null || exprObject.length() == 0){
            return;
        }

        // Value type 8 refers to a field ID
        JSONObject valObj = exprObject.getJSONObject("value");
        if(General.getIntFromObject(valObj, "type") == 8){
            int fid = General.getIntFromObject(valObj, "value");
            fldsUsed.add(fid);
        }
        valObj = exprObject.has("cvalue") ? exprObject.getJSONObject("cvalue") : new JSONObject();
        if(General.getIntFromObject(valObj, "type") == 8){
            int fid = General.getIntFromObject(valObj, "value");
            fldsUsed.add(fid);
        }
    }

    // Dynamic Disable & Hide Operations
    public void addToDisabledList(JSONArray fArray){
        for(int fID : fr.disabledFields){
            if(fID == caSrcFldID){
                return;
            }
        }
        if(evaluateCA(fArray)){
            fr.disabledFields.add(caSrcFldID);
        }
    }

    /**
     * Hides the source field when it is statically hidden or its conditions hold, and marks it
     * dynamically hidden. An already-hidden field returns early, and like the disabled path this
     * only adds.
     */
    public void addToHiddenList(JSONArray fArray){
        // Check if is hide tab command
        if((caName.length() >= 4 && caName.toLowerCase().startsWith("{tab"))){
            addToHiddenTabList(fArray);
            return;
        }

        for(int fID : fr.hiddenFields){
            if(fID == caSrcFldID){
                return;
            }
        }

        // A field flagged hidden in its definition is added without evaluating the conditions.
        boolean isHidden = General.boolWithNumber(fld.fldHidden);

        if(!isHidden){
            isHidden = evaluateCA(fArray);
        }
        if(isHidden){
            fr.hiddenFields.add(caSrcFldID);
            fld.fldDynaHidden = General.numberWithBool(true);
        }
    }

    /**
     * Unlike field hiding, this both adds and removes: a true result adds the page index of the
     * source field to hiddenTabs, and a false result removes it. Either change sets bNewHiddenTab.
     * Entries are compared through their string form, so stored numbers of any boxed type match.
     */
    private void addToHiddenTabList(JSONArray fArray){
        int t = getFieldPage(caSrcFldID);

        if(evaluateCA(fArray)){
            for(Object oTab : fr.hiddenTabs){
                int tID = Utilities.convertStringNumber(String.valueOf(oTab));
                if(tID == t){
                    return;
                }
            }
            fr.hiddenTabs.add(t);
            fr.bNewHiddenTab = true;
        }else{
            // -1 means not found and stays so unless the page is listed.
            Object oTab = -1;
            for(Object obj : fr.hiddenTabs){
                int tID = Utilities.convertStringNumber(String.valueOf(obj));
                if(tID == t){
                    oTab = obj;
                    break;
                }
            }
            if(Utilities.convertStringNumber(String.valueOf(oTab)) != -1){
                fr.bNewHiddenTab = true;
                // oTab is typed Object, so List.remove(Object) runs and removes the matching
                // element, not the element at that index.
                fr.hiddenTabs.remove(oTab);
            }
        }
    }

    /**
     * Returns the zero-based index of the first page whose fields include fID, or -1 when none
     * does; a field on the third page gives 2.
     */
    private int getFieldPage(int fID){
        int pgNo = 0;
        for(Page pg : fr.f.pages){
            for(Field fld : pg.pFields){
                if(fld.fldID == fID){
                    return pgNo;
                }
            }
            pgNo++;
        }
        return -1;
    }

    /**
     * Writes a pre-value into the source field's view when the conditions hold. Only the first
     * "citems" entry is read, and its "type" picks where the value comes from; with no entries, an
     * empty string is written. Returns false when the conditions fail or the definition is empty,
     * and true otherwise, including after a logged exception that stopped the write.
     */
    public boolean doPV(JSONArray fArray){// Visit Pre-Value Dynamic Instructions
        try{
            if(!evaluateCA(fArray)){
                return false;// expression not true - no action should be performed
            }
            // Execute action
            if(caItem != null && caItem.length() > 0){
                String value = "";
                // ////////////////////////////////////////////
                // Get value result
                // ////////////////////////////////////////////
                JSONArray valArray = caItem.has("citems") ? caItem.getJSONArray("citems") : null;
                String type = "value";// default to a 'normal' constant value
                if(valArray != null && valArray.length() > 0){
                    JSONObject valObj = valArray.getJSONObject(0);// Only need first index to get value
                    type = General.getStringFromObject(valObj, "type");
                    int t;
                    // Maps the type name to a code for the second switch; an unknown name gives -1
                    // and leaves the value empty.
                    switch(type){
                        case "value":
                            t = 0;
                            break;
                        case "type_value":
                            t = 1;
                            break;
                        case "field":
                            t = 2;
                            break;
                        case "const":
                            t = 3;
                            break;
                        case "extern":
                            t = 4;
                            break;
                        default:
                            t = -1;
                    }
                    switch(t){
                        case 0:// Normal value
                            value = General.getStringFromObject(valObj, "value");
                            break;
                        case 1:// Different value types - Datetime
                            value = General.getStringFromObject(valObj, "type_value");
                            break;
                        case 2:// Field Value
                            int fldID = General.getIntFromObject(valObj, "field");
                            // Raw text, not converted, so it is written as stored in the value
                            // array.
                            Object fldVal = getFieldValueNormal(fldID);
                            if(fldVal != null){
                                value = String.valueOf(fldVal);
                            }
                            break;
                        case 3:// Constant
                            int cid = General.getIntFromObject(valObj, "const");
                            Object cObj = getConstant(cid);
                            // getConstant has just set compType, so a date constant is formatted
                            // with the field's time type and the app patterns. Anything else goes
                            // through %s, which writes "null" for a missing constant.
                            if(compType != null && compType == FType.DATETIME){
                                value = General.dateToString((Date)cObj, fld.fldTimeType.intValue(), info.dateFmtX, info.timeFmtX);
                            }else{
                                value = String.format("%s", cObj);
                            }
                            break;
                        case 4:// External
                            int eid = General.getIntFromObject(valObj, "extern");
                            Object extObj = getExternalFieldValue(eid);
                            if(compType != null && compType == FType.DATETIME){
                                value = General.dateToString((Date)extObj, fld.fldTimeType.intValue(), info.dateFmtX, info.timeFmtX);
                            }else{
                                value = String.format("%s", extObj);
                            }
                            break;
                    }
                }
                // ////////////////////////////////////////////
                // Set value to destination field
                // ////////////////////////////////////////////
                switch(fld.fType){
                    // //////////////////////////////////////
                    // Text
                    // //////////////////////////////////////
                    case TEXT:
                    case MEMO:
                    case NUMBER:
                        TextFieldView tfv = (TextFieldView)fld.fldView;
                        tfv.setText(value);
                        break;

                    // //////////////////////////////////////
                    // Select
                    // //////////////////////////////////////
                    case SELECT:
                    case RADIO:
                        // For a const source, the selection is read from constant key "6" instead
                        // of the computed text; a missing key gives null, which becomes "-1"
                        // below.
                        if(type.equals("const")){
                            value = constants.has("6") ? constants.getString("6") : null;
                        }
                        // A blank value becomes "-1", which is passed on as the selection number.
                        value = (value == null || value.trim().isEmpty()) ? "-1" : value;
                        if(fld.fType == FType.RADIO){
                            RadioView rv = (RadioView)fld.fldView;
                            rv.setSelection(Utilities.convertStringNumber(value));
                        }else if(fld.fType == FType.SELECT){
                            SelectView sv = (SelectView)fld.fldView;
                            sv.displayCurrentValue(Utilities.convertStringNumber(value));
                        }
                        break;
                    // //////////////////////////////////////
                    // Datetime
                    // //////////////////////////////////////
                    case DATETIME:
                        DateTimeView dtv = (DateTimeView)fld.fldView;
                        dtv.setDate(value);
                        break;
                    // //////////////////////////////////////
                    // Label
                    // //////////////////////////////////////
                    case LABEL:
                        // Even multi-lines strings are
                        // fed to a single line textview.
                        // ///////////////////////////////
                        LabelView lv = (LabelView)fld.fldView;
                        // Turns the two characters backslash and n into a real line break.
                        value = value.replace("\\n", "\n");// Unescape newlines
                        lv.lblText.setText(value);
                        // Set the base field text as well
                        lv.fld.fldText = value;
                        // Fit as-is, or by the wrap text property
                        if(General.boolWithNumber(lv.fld.fldAsIs)){
                            lv.fitAsIs();
                        }else{
                            lv.fitLabelField(General.boolWithNumber(lv.fld.fldLabelWrapText));
                        }
                        break;
                    // //////////////////////////////////////
                    // Checkbox
                    // //////////////////////////////////////
                    case CHECK:
                        CheckBoxView cb = (CheckBoxView)fld.fldView;
                        // "9" and "10" are the checkbox operator codes compareExpressionValues
                        // uses for checked and unchecked; any other value leaves the box
                        // unchanged.
                        if(value.equals("9")){
                            cb.setCheck(true);
                        }else if(value.equals("10")){
                            cb.setCheck(false);
                        }
                        break;
                }
            }else{
                return false;
            }
        }catch(Exception ex){
            Log.e("ConditionalActions", ex.toString());
        }
        return true;
    }

    /**
     * Evaluates the whole condition tree against fArray, which also becomes the source for the
     * later field lookups. The walk starts from true, so an action with no conditions evaluates
     * true; a JSONException is logged and gives false.
     */
    public boolean evaluateCA(JSONArray fArray){
        fieldValueArray = fArray;
        bFirstBlock = true;
        bFirstCompare = true;
        boolean bResult = false;
        try{
            bResult = parseCA(items, true, false);
        }catch(JSONException ex){
            Log.e("ConditionalActions", ex.toString());
        }
        return bResult;
    }

    /**
     * Appends formula tokens to formulaString and returns the longer text. For example, entries
     * field "12", operator "+" and value "3" give "[12]+3", and a "()" entry wrapping them gives
     * "([12]+3)".
     */
    private String parseComputedField(JSONArray formulaArray, String formulaString) throws JSONException{
        for(int i = 0; i < formulaArray.length(); i++){
            JSONObject formulaObj = formulaArray.getJSONObject(i);
            String type = General.getStringFromObject(formulaObj, "type");

            // ////////////////////////////
            // Field Replacement
            // ////////////////////////////
            int t;
            switch(type){
                case "field":
                    t = 0;
                    break;
                case "const":
                    t = 1;
                    break;
                case "func":
                    t = 2;
                    break;
                case "value":
                    t = 3;
                    break;
                case "extern":
                    t = 4;
                    break;
                case "()":
                    t = 5;
                    break;
                default:
                    t = -1;
            }
            switch(t){
                case 0:// Field
                    String fID = General.getStringFromObject(formulaObj, "field");
                    if(!fID.equals("")){
                        formulaString = String.format("%s[%s]", formulaString, fID);
                    }else{
                        // An entry with no field ID contributes 0, so the operators around it
                        // still have an operand.
                        formulaString = String.format("%s0", formulaString);
                    }
                    break;
                case 1:// Constant
                    int cid = General.getIntFromObject(formulaObj, "const");
                    // getNumberValue reads the compType that getConstant set; a constant that is
                    // neither a date nor a number contributes 0.
                    String cNumber = getNumberValue(getConstant(cid));
                    formulaString = String.format("%s%s", formulaString, cNumber);
                    break;// Constant
                case 2:// Function
                    String fname = General.getStringFromObject(formulaObj, "func");
                    if(!fname.equals("")){
                        formulaString = String.format("%s%s", formulaString, fname);
                    }else{
                        formulaString = String.format("%s0", formulaString);
                    }
                    break;// Function
                case 3:// Value
                    String value = General.getStringFromObject(formulaObj, "value");
                    // The value must be an integer string here, since Long.parseLong throws on
                    // anything else, including an empty value. With granularity 4, "2" becomes
                    // 172800; granularities other than 2, 3 and 4 leave it unchanged.
                    if(fld.fType == FType.DATETIME){
                        // Convert the value to seconds by the form's date granularity
                        Long seconds = Long.parseLong(value);
                        switch(f.formDateGran){
                            case 4:
                                seconds = seconds * 60 * 60 * 24;
                                break;
                            case 3:
                                seconds = seconds * 60 * 60;
                                break;
                            case 2:
                                seconds = seconds * 60;
                                break;
                        }
                        value = String.format("%s", seconds);
                    }
                    if(!value.equals("")){
                        formulaString = String.format("%s%s", formulaString, value);
                    }else{
                        formulaString = String.format("%s0", formulaString);
                    }
                    break;// Value
                case 4:// External Value
                    int ex_id = General.getIntFromObject(formulaObj, "extern");
                    Object oObj = getExternalFieldValue(ex_id);
                    // A date becomes a number by the form's granularity. Any other external must
                    // already be a Number or the cast throws, and a null prints as "null".
                    Number nValue = compType == FType.DATETIME ? General.convertDateToNumber((Date)oObj, f.formDateGran) : (Number) oObj;
                    formulaString = String.format("%s%s", formulaString, nValue);
                    break;
                case 5:// ()
                    String formula = String.format("%s(", formulaString);
                    JSONArray parenArray = formulaObj.getJSONArray("items");
                    // Android's getJSONArray throws when "items" is missing; an empty list becomes
                    // "(0)".
                    if(parenArray == null || parenArray.length() == 0){
                        formula = String.format("%s0", formula);
                    }else{
                        formula = parseComputedField(parenArray, formula);
                    }
                    formulaString = String.format("%s)", formula);
                    break;
                default: // Operator case
                    // Unknown type strings are treated as operators and appended exactly as given,
                    // such as "+" or "*".
                    formulaString = String.format("%s%s", formulaString, type);
                    break;
            }
        }
        return formulaString;
    }

    /**
     * Reduces Date.compareTo to 1, -1 or 0. It returns 100 when the comparison throws, for example
     * with a null date, and no ordering operator accepts 100.
     */
    private int compareDate(Date value, Date cValue){
        try{
            if(value.compareTo(cValue) > 0){
                return 1;
            }else if(value.compareTo(cValue) < 0){
                return -1;
            }else if(value.compareTo(cValue) == 0){
                return 0;
            }
        }catch(Exception ex){
            Log.e("ConditionalActions", ex.toString());
            return 100;
        }
        return 100;
    }

    /**
     * Parses with English month and day names in the device's default time zone. A ParseException
     * is logged and gives null, which the date branch counts as empty for operator 7.
     */
    private Date dateFormString(String format, String dateStr){
        Date parsed;
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        try{
            parsed = sdf.parse(dateStr);
        }catch(ParseException ex){
            Log.e("ConditionalActions", ex.toString());
            return null;
        }
        return parsed;
    }

    /**
     * Turns a resolved constant into formula text using the compType it set: dates become numbers
     * by granularity, numbers print as they are, and anything else is "0". A null date or number
     * prints as an empty string.
     */
    private String getNumberValue(Object oValue){
        String result;
        if(compType == FType.DATETIME){
            Object number = General.convertDateToNumber((Date) oValue, f.formDateGran);
            result = String.format(Locale.ENGLISH, "%s", number == null ? "" : number);
        }else if(compType == FType.NUMBER){
            result = String.format(Locale.ENGLISH, "%s", oValue == null ? "" : oValue);
        }else{
            result = "0";
        }
        return result;
    }

    /**
     * Finds the name for an interval ID in the fragment's full interval list. constant_int_name is
     * cleared only after the ID parses, so a non-integer input keeps the previous name, while an
     * unknown ID leaves it empty.
     */
    private void getIntervalNameFromConstant(String value){
        try{
            int id;
            id = Integer.parseInt(value);
            constant_int_name = "";
            JSONObject intObj;
            for(int i = 0; i < fr.complete_interval_list.length(); i++){
                intObj = fr.complete_interval_list.getJSONObject(i);
                if(General.getIntFromObject(intObj, "int_id") == id){
                    constant_int_name = General.getStringFromObject(intObj, "int_name");
                    break;
                }
            }

        }catch(Exception ex){
            Log.e("", ex.toString());
        }
    }

}
