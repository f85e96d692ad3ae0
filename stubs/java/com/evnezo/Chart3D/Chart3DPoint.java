package com.evnezo.Chart3D;

import com.evnezo.NChart.NChartTooltip;
import com.evnezo.NFoundation.NMutableArray;

/**
 * Stand-in for Chart3D.Chart3DPoint of the NChart3D SDK (not served anywhere): a point's states with
 * its tooltip, label and highlight. An NNull slot of the states array becomes a null state.
 */
public class Chart3DPoint {
    private final Chart3DPointState[] states;
    private NChartTooltip tooltip;
    private NChartTooltip label;
    private int highlightColor;
    private float highlightShift;
    private int highlightedState = -1;

    private Chart3DPoint(Chart3DPointState[] states) {
        this.states = states;
    }

    public static Chart3DPoint pointWithStates(NMutableArray statesArray) {
        Chart3DPointState[] states = new Chart3DPointState[statesArray.count()];
        for (int i = 0; i < states.length; i++) {
            Object o = statesArray.objectAtIndex(i);
            states[i] = o instanceof Chart3DPointState ? (Chart3DPointState) o : null;
        }
        return new Chart3DPoint(states);
    }

    public static Chart3DPoint pointWithSingleState(Chart3DPointState state) {
        return new Chart3DPoint(new Chart3DPointState[]{state});
    }

    public int statesCount() {
        return states.length;
    }

    public Chart3DPointState defaultState() {
        return states.length > 0 ? states[0] : null;
    }

    public Chart3DPointState state(int i) {
        return states[i];
    }

    public void setTooltip(NChartTooltip t) {
        tooltip = t;
    }

    public void setLabel(NChartTooltip l) {
        label = l;
    }

    public void setHighlightColor(int c) {
        highlightColor = c;
    }

    public float highlightShift() {
        return highlightShift;
    }

    public void setHighlightShift(float s) {
        highlightShift = s;
    }

    /**
     * Nothing is animated in the stand-in: the state is marked as highlighted at once.
     */
    public void highlight(int stateIndex, float shift, float duration) {
        highlightedState = stateIndex;
        highlightShift = shift;
    }
}
