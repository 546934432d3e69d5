/*
 * Extends the sliding-up panel layout, keeping its three constructors, and writes the x and y of
 * every touch event that reaches dispatchTouchEvent to standard output before handing the event to
 * the base layout unchanged. Two private helpers walk a view hierarchy by recursion: one flattens
 * it into a list, and the other looks for a leaf view under a screen point.
 */
package hu.welvirel.onlineradioapplication.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class RadioSlidingUpPanel extends SlidingUpPanelLayout {

    public RadioSlidingUpPanel(Context context) {
        super(context);
    }

    public RadioSlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioSlidingUpPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both coordinates are relative to this view, and the return value is exactly the base
        // layout's, so logging changes nothing about how touches are handled.
        System.out.println(String.format("%s,%s", ev.getX(), ev.getY()));
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns v followed by all of its descendants in depth-first pre-order, and a view that is
     * not a ViewGroup yields a one-element list; for example, a group with two leaf children gives
     * three entries, with the group first.
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();
        result.add(v);

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * x and y must be screen coordinates, since they are matched against getLocationOnScreen. Only
     * leaf views are hit-tested, and the first match in child-index order wins. A match found
     * inside a nested group is returned only if isShown holds for it. Returns null when no leaf
     * contains the point.
     */
    private View findViewAt(ViewGroup viewGroup, int x, int y) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof  ViewGroup) {
                View foundView = findViewAt((ViewGroup) child, x , y);
                if (foundView != null && foundView.isShown()) {
                    return foundView;
                }
            } else {
                int location[] = new int[2];
                child.getLocationOnScreen(location);
                Rect rect = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
                if (rect.contains(x, y)) {
                    return child;
                }
            }

        }
        return null;
    }

}
