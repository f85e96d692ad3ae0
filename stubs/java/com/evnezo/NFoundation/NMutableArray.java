package com.evnezo.NFoundation;

import java.util.ArrayList;

/**
 * Stand-in for NFoundation.NMutableArray of the NChart3D SDK (not served anywhere): a growable list.
 */
public class NMutableArray {
    private final ArrayList<Object> objects = new ArrayList<>();

    public static NMutableArray mutableArray() {
        return new NMutableArray();
    }

    public void addObject(Object o) {
        objects.add(o);
    }

    public int count() {
        return objects.size();
    }

    public Object objectAtIndex(int i) {
        return objects.get(i);
    }
}
