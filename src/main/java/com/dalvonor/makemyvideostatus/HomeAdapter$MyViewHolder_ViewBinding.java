/*
 * Binds the four views of a category row to HomeAdapter.MyViewHolder. The constructor reads each
 * view from the row by id with a type check, and unbind drops the references again, refusing a
 * second call. The "$" in the class name follows the nested class's binary name, which is how
 * ButterKnife.bind in the holder's constructor finds this class.
 */
package com.dalvonor.makemyvideostatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private HomeAdapter.MyViewHolder target;

    public HomeAdapter$MyViewHolder_ViewBinding(HomeAdapter.MyViewHolder myViewHolder, View view) {
        target = myViewHolder;
        myViewHolder.selector_cat = Utils.findRequiredViewAsType(view, R.id.selector_cat, "field 'selector_cat'", ImageView.class);
        myViewHolder.img_cat = Utils.findRequiredViewAsType(view, R.id.img_cat, "field 'img_cat'", ImageView.class);
        myViewHolder.cat_tital = Utils.findRequiredViewAsType(view, R.id.cat_tital, "field 'cat_tital'", TextView_Bold.class);
        myViewHolder.r_lay = Utils.findRequiredViewAsType(view, R.id.r_lay, "field 'r_lay'", RelativeLayout.class);
    }

    public void unbind() {
        HomeAdapter.MyViewHolder myViewHolder = target;
        if (myViewHolder != null) {
            target = null;
            myViewHolder.selector_cat = null;
            myViewHolder.img_cat = null;
            myViewHolder.cat_tital = null;
            myViewHolder.r_lay = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
