/*
 * Computes a form field's value from the field's conditional actions. For each compute action
 * whose conditions pass, or which has none, replaceFormula swaps every [id] token for that field's
 * current value, taken from the fragment's value list through getValue. The formula is then
 * evaluated with EvalEx at 18-digit precision and formatted to the field's decimal places. A
 * DATETIME result becomes a date string, and a NUMBER result is rescaled by granularity once
 * bUseDate is set. getValue sets bUseDate while converting date inputs, so state flows from the
 * substitution step back into formatting. Later actions overwrite earlier results, and the final
 * string is written into the EditText.
 */
package com.quadetec.datatrakdirect.models;

import android.util.Log;
import android.widget.EditText;

import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComputeField {
    private final Field fld;
    private final FormRenderFragment frvc;
    private final Info info;
    /**
     * Set to true by getValue when a substituted input is a DATETIME field; it switches NUMBER
     * results to the granularity rescaling branch.
     */
    private boolean bUseDate;

    public ComputeField(FormRenderFragment _frvc, Field _fld) {
        frvc = _frvc;
        fld = _fld;
        info = frvc.info;
    }

    /**
     * Returns the computed text, or null when no action produced one or a referenced field is
     * blank; when edit is given and the result is non-null, it also writes the result into edit.
     */
    public String computeThisField(EditText edit) {
        boolean doComputation = true;
        String strRet = null;
        int iMaxLen = fld.fldMaxLength;
        long decimalLen = 0;
        if (fld.fldDecimalPlaces != null)
            decimalLen = fld.fldDecimalPlaces;

        try {
            for (int i = 0; i < fld.fldCAs.length(); i++) {
                Object obj = fld.fldCAs.get(i);
                if (obj instanceof ConditionalAction) {
                    ConditionalAction ca = (ConditionalAction) obj;
                    // Only compute actions with a non-empty formula are evaluated; PV actions take
                    // the branch further down, and every other type is ignored.
                    if (ca.caType == Constants.CATYPE_COMPUTE && ca.compFormula != null && !ca.compFormula.equals("")) {
                        String formula = ca.compFormula;
                        if (ca.items.length() > 0) {
                            doComputation = ca.evaluateCA(frvc.getDest_value_list());
                            // keep the original formula after evaluating the conditions
                            ca.compFormula = formula;
                        } else
                            doComputation = true;
                        // Actions with condition items run only when evaluateCA returned true;
                        // actions with no items always compute.
                        if (doComputation) {
                            //First replace formula with current value
                            formula = replaceFormula(frvc.getDest_value_list(), formula);
                            // A null formula means some referenced field holds a blank value, so
                            // the whole method returns null at once, skips any remaining actions
                            // and leaves the edit unchanged.
                            if (formula == null)
                                return null;
                            // Set decimal places
                            String numfmt = "%." + String.format("%s", decimalLen) + "f";
                            Expression expression = new Expression(formula).setPrecision(18);
                            BigDecimal bigDecimal = expression.eval();
                            if (bigDecimal != null) {
                                // Locale.ENGLISH keeps a '.' decimal separator regardless of
                                // device locale, e.g. 3.14159 with two places becomes "3.14".
                                strRet = String.format(Locale.ENGLISH, numfmt, bigDecimal);
                                if (!strRet.equals("")) {
                                    if (fld.fType == FType.DATETIME) {
                                        //Apply form table type, field date type and date granularity
                                        strRet = General.dateToString(General.dateFromSeconds(bigDecimal.longValue(), frvc.dategran), fld.fldTimeType.intValue(), info.dateFmtX, info.timeFmtX);
                                    } else if (bUseDate && fld.fType == FType.NUMBER) {
                                        double retVal = bigDecimal.doubleValue();
                                        // Granularity 4 divides by 86400 (60*60*24), 3 by 3600 and
                                        // 2 by 60; any other value leaves the number as is, e.g.
                                        // 172800 at granularity 4 gives 2.0, formatted as "2.00"
                                        // with two places.
                                        switch (frvc.f.formDateGran) {
                                            case 4:
                                                retVal = (retVal / (60 * 60 * 24));
                                                break;
                                            case 3:
                                                retVal = (retVal / (60 * 60));
                                                break;
                                            case 2:
                                                retVal = (retVal / 60);
                                                break;
                                            default:
                                                break;
                                        }
                                        numfmt = "%." + String.format("%s", decimalLen) + "f";
                                        strRet = String.format(Locale.ENGLISH, numfmt, retVal);
                                        // Truncation keeps the leading characters, so digits can
                                        // be lost, e.g. "12345.67" with max length 5 becomes
                                        // "12345".
                                        if (strRet.length() > iMaxLen)
                                            strRet = strRet.substring(0, iMaxLen);
                                    } else if (strRet.length() > iMaxLen)
                                        strRet = strRet.substring(0, iMaxLen);
                                }
                            } else
                                strRet = "";
                        }
                    } else if (ca.caType == Constants.CATYPE_PV) {
                        // When doPV is true, the result becomes the edit's current text, or ""
                        // when there is no edit; when false, strRet keeps whatever an earlier
                        // action set.
                        String val = ca.doPV(frvc.getDest_value_list()) ? (edit != null ? edit.getText().toString() : "") : null;
                        if (val != null)
                            strRet = val;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; strRet keeps the value it had before the exception, and
            // that value is still applied to the edit below.
            Log.e("ComputeField", e.toString());
        }
        if (edit != null && strRet != null)
            edit.setText(strRet);

        return strRet;
    }

    /**
     * Returns the formula with EvalEx function names and field values substituted, null if any
     * referenced field is blank, and "" for a null formula.
     */
    String replaceFormula(JSONArray values, String formula) {
        if (formula != null) {
            String newFormula = formula;
            // Renames SQR( to SQRT( and LOG( to LOG10( so the formula uses EvalEx function names.
            if (newFormula.contains("SQR("))
                newFormula = newFormula.replace("SQR(", "SQRT(");
            if (newFormula.contains("LOG("))
                newFormula = newFormula.replace("LOG(", "LOG10(");
            // find all matches in the form of [field_number]
            ArrayList<String> toreplace = new ArrayList<>();
            // The lazy match collects the text inside each bracket pair of the original formula,
            // e.g. "[12]*2+[7]" yields "12" and "7"; a repeated id is collected twice, but the
            // first replace already substitutes every occurrence.
            Pattern regex = Pattern.compile("\\[(.*?)\\]");
            Matcher matcher = regex.matcher(formula);
            while (matcher.find()) {
                String fldNumber = matcher.group(1);
                toreplace.add(fldNumber);
            }
            // go through and replace each field_number with a matching value.
            for (int i = 0; i < toreplace.size(); i++) {
                String fid = toreplace.get(i);
                int id = Utilities.convertStringToInt(fid);
                Field field = General.getFieldFromID(frvc.masterFields, id);
                String value = getValue(id, values, field);
                // The key is rebuilt from the parsed integer, so the match must be written exactly
                // as "[id]" in the formula for substitution to happen.
                String key = String.format(Locale.ENGLISH, "[%s]", id);
                if (value == null)
                    return null;
                // allow formulas like SQR(field)
                if (newFormula.contains("SQR([" + id + ")"))
                    // calculate the power of a number
                    newFormula = newFormula.replace("SQR([" + id + ")", "(" + value + "^2)");
                else
                    newFormula = newFormula.replace(key, value);
            }
            return newFormula;

        } else {
            return "";
        }
    }

    /**
     * Scans values for the first entry whose fld_id matches; returns null for a blank value, and
     * "0" when no entry matches or when reading throws.
     */
    private String getValue(int fieldID, JSONArray values, Field field) {
        String strVal;
        try {
            for (int i = 0; i < values.length(); i++) {
                JSONObject element = values.getJSONObject(i);
                if (General.getIntFromObject(element, "fld_id") == fieldID) {
                    strVal = General.getStringFromObject(element, "fld_value");
                    if (strVal.trim().isEmpty()) {
                        return null;
                    } else {
                        if (field.fType == FType.DATETIME) {
                            String fmt = General.returnFieldDateMask(field, info);
                            bUseDate = true;
                            // A date value is parsed with the field's date mask and converted to a
                            // number at the form's granularity before it goes into the formula.
                            strVal = General.convertDateToNumber(General.dateFromStirng(fmt, strVal), frvc.f.formDateGran).toString();
                        } else if ((field.fType == FType.RADIO || field.fType == FType.SELECT) && strVal.equals("-1")) {
                            // "leave blank" (-1) counts as zero when there is no decoded value
                            String valueDecode = General.getStringFromObject(element, "fld_value_decode");
                            // A RADIO or SELECT value of "-1" becomes "0" only when its decoded
                            // text is null or empty; otherwise "-1" itself is substituted.
                            if (valueDecode == null || valueDecode.equals("")) {
                                strVal = "0";
                            }
                        } else if (field.fType == FType.NUMBER && field.fType == FType.DATETIME) {
                            // Number converted from Date
                            strVal = General.getStringFromObject(element, "fld_value_decode");
                            strVal = Long.parseLong(strVal) * 24 * 60 * 60 * 1000 + "";
                        }
                        return strVal;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ComputeField", e.toString());
        }
        // Reached when no entry has the requested id, so an absent field counts as zero in the
        // formula.
        return "0";
    }
}
