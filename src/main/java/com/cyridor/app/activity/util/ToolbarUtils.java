/*
 * Tints a Toolbar's navigation button. It finds that button's view through its content
 * description: if none is set, it puts a temporary placeholder in, searches with
 * findViewsWithText, and then clears it again.
 */
package com.cyridor.app.activity.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

public class ToolbarUtils {
    public static void setNavigationIconColor(Toolbar toolbar, int color) {
        View navIconView = getToolbarNavigationIcon(toolbar);
        if(navIconView instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) navIconView;
            final Drawable upArrow = imageButton.getDrawable();
            if(upArrow != null) {
                // set color
                upArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }
    
    private static View getToolbarNavigationIcon(Toolbar toolbar){
        // Despite its name, this is true when the toolbar had no description.
        boolean hadContentDescription = TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        // The placeholder "navigationIcon" is used only when no description exists; an existing
        // description is searched for as it is.
        String contentDescription = !hadContentDescription ? (String) toolbar.getNavigationContentDescription() : "navigationIcon";
        toolbar.setNavigationContentDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<View>();
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        // The first match is taken. Another view in the toolbar with the same description could be
        // returned instead.
        if(potentialViews.size() > 0){
            navIcon = potentialViews.get(0);
        }
        // Clears the placeholder so it does not stay as the button's accessibility text; an
        // existing description is left alone.
        if(hadContentDescription) toolbar.setNavigationContentDescription(null);
        return navIcon;
    }
}
