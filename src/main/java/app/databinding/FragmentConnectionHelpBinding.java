/*
 * Holds the views a generated subclass finds in the inflated layout, together with the header
 * include and the helpText field. The constructor only stores them. setHelpText is left to the
 * subclass, which records the text and schedules a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract base for the help screen: a header include above an expandable list placed between two
 * guidelines. FragmentConnectionHelpBindingImpl writes helpText into the header's primary text.
 */
public abstract class FragmentConnectionHelpBinding extends ViewDataBinding {

    public final ExpandableListView helpList;
    public final Guideline guidelineStart;
    public final Guideline guidelineEnd;
    public final LayoutHeaderBinding headerLayout;
    /**
     * setHelpText writes this field, and executeBindings reads it.
     */
    protected String helpText;

    protected FragmentConnectionHelpBinding(Object obj, View view, int localFieldCount, ExpandableListView helpList, Guideline guidelineStart,
            Guideline guidelineEnd, LayoutHeaderBinding headerLayout) {
        super(obj, view, localFieldCount);
        this.helpList = helpList;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.headerLayout = headerLayout;
    }

    public abstract void setHelpText(String helpText);
}
