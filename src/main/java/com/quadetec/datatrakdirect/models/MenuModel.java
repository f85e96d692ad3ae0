/*
 * Plain holder for one menu entry; the constructor copies its names, id, drawable value and
 * group/children flags into public fields.
 */
package com.quadetec.datatrakdirect.models;

public class MenuModel {

    public String menuName, detailName;
    public boolean hasChildren, isGroup;
    public int id;
    public int drawable;
    public MenuModel(String menuName, String detailName, int id, int drawable, boolean isGroup, boolean hasChildren) {

        this.menuName = menuName;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.detailName = detailName;
        this.id = id;
        this.drawable = drawable;
    }
}
