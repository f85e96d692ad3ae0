/*
 * Parcelable holder for the identifiers of a form render: integer ids for site, form, transaction,
 * version, subject and related keys, plus three strings and a nested Info. It is built empty and
 * filled through setters, or rebuilt from a Parcel through CREATOR. writeToParcel and the private
 * Parcel constructor must use the same field order, which differs from the declaration order: ten
 * ints, then info, then cyID, the three strings, and finally stId, userID and hostID.
 */
package com.quadetec.datatrakdirect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FRModel implements Parcelable {
    /**
     * Android uses this factory to unparcel instances; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<FRModel> CREATOR = new Creator<FRModel>() {
        @Override
        public FRModel createFromParcel(Parcel in) {
            return new FRModel(in);
        }

        @Override
        public FRModel[] newArray(int size) {
            return new FRModel[size];
        }
    };
    private int intID;
    private int siteID;
    private int formID;
    private int fkID;
    private int transID;
    private int verID;
    private int subID;
    private int formType;
    private int veeID;
    private int level;
    private int cyID;
    private int stId;
    private int userID;
    private int hostID;
    private String adjUserId;
    private String spi;
    private String seq;
    private Info info;

    /**
     * Reads must follow writeToParcel exactly; a shifted or missing read misaligns every later
     * field, because Parcel values carry no names.
     */
    private FRModel(Parcel in) {
        intID = in.readInt();
        siteID = in.readInt();
        formID = in.readInt();
        fkID = in.readInt();
        transID = in.readInt();
        verID = in.readInt();
        subID = in.readInt();
        formType = in.readInt();
        veeID = in.readInt();
        level = in.readInt();
        // Info is read with its own class loader so the nested Parcelable can be found; it comes
        // back null if null was written.
        info = in.readParcelable(Info.class.getClassLoader());
        cyID = in.readInt();
        adjUserId = in.readString();
        spi = in.readString();
        seq = in.readString();
        stId = in.readInt();
        userID = in.readInt();
        hostID = in.readInt();
    }

    /**
     * Leaves every int at 0 and every reference null until setters are called.
     */
    public FRModel() {

    }

    public int getIntID() {
        return intID;
    }

    public void setIntID(int intID) {
        this.intID = intID;
    }

    public int getSiteID() {
        return siteID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public int getFormID() {
        return formID;
    }

    public void setFormID(int formID) {
        this.formID = formID;
    }

    public int getFkID() {
        return fkID;
    }

    public void setFkID(int fkID) {
        this.fkID = fkID;
    }

    public int getTransID() {
        return transID;
    }

    public void setTransID(int transID) {
        this.transID = transID;
    }

    public int getVerID() {
        return verID;
    }

    public void setVerID(int verID) {
        this.verID = verID;
    }

    public int getSubID() {
        return subID;
    }

    public void setSubID(int subID) {
        this.subID = subID;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public int getVeeID() {
        return veeID;
    }

    public void setVeeID(int veeID) {
        this.veeID = veeID;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public int getCyID() {
        return cyID;
    }

    public void setCyID(int cyID) {
        this.cyID = cyID;
    }

    public String getAdjUserId() {
        return adjUserId;
    }

    public void setAdjUserId(String adjUserId) {
        this.adjUserId = adjUserId;
    }

    public String getSpi() {
        return spi;
    }

    public void setSpi(String spi) {
        this.spi = spi;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getHostID() {
        return hostID;
    }

    public void setHostID(int hostID) {
        this.hostID = hostID;
    }

    public int getStId() {
        return stId;
    }

    public void setStId(int stId) {
        this.stId = stId;
    }

    /**
     * Writes in the order the Parcel constructor reads; adding a field means adding it at the same
     * position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(intID);
        dest.writeInt(siteID);
        dest.writeInt(formID);
        dest.writeInt(fkID);
        dest.writeInt(transID);
        dest.writeInt(verID);
        dest.writeInt(subID);
        dest.writeInt(formType);
        dest.writeInt(veeID);
        dest.writeInt(level);
        // writeParcelable records the Info's class name and contents, or a null marker, so a
        // missing info is carried through as null.
        dest.writeParcelable(info, flags);
        dest.writeInt(cyID);
        dest.writeString(adjUserId);
        dest.writeString(spi);
        dest.writeString(seq);
        dest.writeInt(stId);
        dest.writeInt(userID);
        dest.writeInt(hostID);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

}
